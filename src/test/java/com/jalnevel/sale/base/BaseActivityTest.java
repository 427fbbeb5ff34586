package com.jalnevel.sale.base;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.tianmei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Test
    public void topBarShowsTheTitleTheScreenSets() {
        // The store saved at setup (SQLConnectActivity), from which the application makes its branch.
        PrefStore settings = BaseApplication.getInstance().getSettings();
        settings.putString("SP_DEFAULT_STORAGE_NO", "00");
        settings.putString("SP_DEFAULT_STORAGE_NAME", "公司仓库");
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);

        activity.setTopBarTitle("编辑店名");

        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
        assertEquals("编辑店名", title.getText().toString());
    }
}
