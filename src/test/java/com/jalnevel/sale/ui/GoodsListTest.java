/*
 * Checks InformationActivity's goods page and the goods detail screen against goods synced from
 * the ERP. Before each test, DataSyncTask runs for store 01 until it finishes, and the
 * connectivity shadow is then set to report no active network. list() reaches a page's ListView
 * through the pager's adapter, and row() finds a goods by its name. The tests check the shown
 * stock, that a search narrows the list, and the four prices on the detail screen.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.task.DataSyncTask;
import com.jalnevel.tianmei.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The goods page of InformationActivity over goods synced from the ERP stand-in, and a goods' detail. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {
    @Rule
    public final TestRule session = TestSession.erpSession();

    static ListView list(InformationActivity info, int page) {
        ViewPager pager = (ViewPager) info.findViewById(R.id.viewpager);
        // Reaches the page's fragment through the pager's adapter; page 0 is the goods page in
        // these tests.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return (ListView) f.getView().findViewById(R.id.lv_goods);
    }

    static void synced() throws Exception {
        // Syncs store 01 from the ERP connection that TestSession supplies.
        final DataSyncTask sync = new DataSyncTask(TestSession.erp(), "01");
        sync.execute();
        // execute() runs in the background, so the wait polls until the task reports FINISHED.
        TestSession.waitFor(() -> sync.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Before
    public void syncedOffline() throws Exception {
        synced();
        // A null active network makes the device appear offline to the screens once the sync is
        // done.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private static int row(ListView lv, String name) {
        // A linear scan over the adapter that returns the first row with an exact name match, or
        // -1 if there is none.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((Goods) lv.getAdapter().getItem(i)).getGoodsname())) return i;
        }
        return -1;
    }

    @Test
    public void goodsListShowsSyncedStockAndSearchNarrowsIt() throws Exception {
        InformationActivity info = TestSession.open(InformationActivity.class, null);
        final ListView lv = list(info, 0);
        // The list loads asynchronously, so the test waits for at least the 10 synced goods.
        TestSession.waitFor(() -> lv.getAdapter().getCount() >= 10);
        int cola = row(lv, "可口可乐330ml");
        // The stock column shows 120.0 for 可口可乐330ml.
        assertEquals("120.0", ((TextView) lv.getAdapter().getView(cola, null, lv).findViewById(R.id.tv_qty)).getText().toString());

        ((EditText) ((View) lv.getParent()).findViewById(R.id.et_text)).setText("T恤");
        ((View) lv.getParent()).findViewById(R.id.btn_search).performClick();
        // The search for T恤 must leave exactly two rows, the white medium and the black large
        // shirt.
        TestSession.waitFor(() -> lv.getAdapter().getCount() == 2);
        assertTrue(row(lv, "纯棉T恤 白色 中号") >= 0 && row(lv, "纯棉T恤 黑色 大号") >= 0);
    }

    @Test
    public void goodsDetailShowsItsPrices() throws Exception {
        InformationActivity info = TestSession.open(InformationActivity.class, null);
        final ListView lv = list(info, 0);
        TestSession.waitFor(() -> lv.getAdapter().getCount() >= 10);
        int cola = row(lv, "可口可乐330ml");
        // Clicking the row opens the detail screen, which TestSession.picker returns as started
        // from the information screen.
        lv.performItemClick(null, cola, cola);
        GoodsDetailActivity detail = TestSession.picker(info);
        // The four detail fields are sell 3.5, cost 3.0, VIP 3.2 and in-price 2.2.
        assertEquals("3.5", ((TextView) detail.findViewById(R.id.tv_sell_money)).getText().toString());
        assertEquals("3.0", ((TextView) detail.findViewById(R.id.tv_cost_money)).getText().toString());
        assertEquals("3.2", ((TextView) detail.findViewById(R.id.tv_vip_money)).getText().toString());
        assertEquals("2.2", ((TextView) detail.findViewById(R.id.tv_input_money)).getText().toString());
    }
}
