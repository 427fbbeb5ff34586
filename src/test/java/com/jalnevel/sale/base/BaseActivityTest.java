/*
 * Checks that a title set on a bare BaseActivity, created and resumed by Robolectric, reaches the
 * tv_title view inside the support action bar's custom view.
 */
package com.jalnevel.sale.base;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalnevel.tianmei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Test
    public void topBarShowsTheTitleTheScreenSets() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);

        activity.setTopBarTitle("编辑店名");

        // The title is found only through the action bar's custom view, so the screen must have
        // installed one by the time setup returns.
        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
        assertEquals("编辑店名", title.getText().toString());
    }
}
