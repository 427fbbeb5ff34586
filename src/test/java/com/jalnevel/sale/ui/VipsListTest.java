/*
 * Hosts a RevenueFragment in a plain FragmentActivity and opens its member picker,
 * VipsListActivity. The test searches by part of a phone number, picks the single match and checks
 * that the member's name reaches the sale page.
 */
package com.jalnevel.sale.ui;

import static com.jalnevel.sale.TestSession.connected;
import static com.jalnevel.sale.TestSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Vips;
import com.jalnevel.sale.fragment.RevenueFragment;
import com.jalnevel.tianmei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RevenueFragment's member picker, VipsListActivity, over the ERP stand-in's members. */
@RunWith(RobolectricTestRunner.class)
public class VipsListTest {
    @Rule
    public final TestRule session = TestSession.erpSession();

    @Test
    public void memberFoundByPhoneGoesBackToTheSale() throws Exception {
        // No screen of the program hosts a new sale yet, so a plain host holds the page.
        FragmentActivity host = TestSession.open(FragmentActivity.class, null);
        RevenueFragment sale = new RevenueFragment();
        // commitNow attaches the fragment synchronously, so getView is already non-null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sale).commitNow();
        sale.getView().findViewById(R.id.ll_vips).performClick();
        VipsListActivity vips = TestSession.picker(host);
        connected(vips);
        final ListView lv = (ListView) vips.findViewById(R.id.lv_data);
        // Waits for at least two members to load first, so narrowing to one can only come from the
        // search.
        waitFor(() -> lv.getAdapter().getCount() >= 2);

        ((EditText) vips.findViewById(R.id.et_text)).setText("13900");
        vips.findViewById(R.id.btn_search).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("V0002", ((Vips) lv.getAdapter().getItem(0)).getVips_no());
        // Tapping the single row returns the member and finishes the picker. After going back,
        // tv_vips shows the member's name.
        lv.performItemClick(null, 0, 0);
        waitFor(vips::isFinishing);
        TestSession.back(host, vips);
        assertEquals("李强", ((TextView) sale.getView().findViewById(R.id.tv_vips)).getText().toString());
    }
}
