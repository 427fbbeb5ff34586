/*
 * Creates a supplier through InformationActivity's supplier page and SupcustAddActivity. It then
 * checks the row in the ERP's supplier view and the refreshed page list. The @Before step deletes
 * any row with the test name so each run starts without it, and the new supplier can be expected
 * last on the page.
 */
package com.jalnevel.sale.ui;

import static com.jalnevel.sale.TestSession.connected;
import static com.jalnevel.sale.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.tianmei.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new supplier through InformationActivity's supplier page and SupcustAddActivity, into the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupcustAddTest {
    @Rule
    public final TestRule session = TestSession.erpSession();

    /**
     * One name serves for cleanup, for the ERP lookup and for the final list check.
     */
    private static final String NAME = "信息测试供应商";

    @Before
    public void session() throws Exception {
        TestSession.sql("DELETE FROM v_ZJJ_supcust WHERE supcust_name = ?", NAME);
    }

    @Test
    public void newSupplierIsAddedToTheErpAndTheSupplierPage() throws Exception {
        InformationActivity info = TestSession.open(InformationActivity.class, null);
        connected(info);
        ((ViewPager) info.findViewById(R.id.viewpager)).setCurrentItem(2);
        info.onSubmit(null);
        SupcustAddActivity add = TestSession.picker(info);
        connected(add);
        ((EditText) add.findViewById(R.id.et_name)).setText(NAME);
        ((EditText) add.findViewById(R.id.et_linkman)).setText("孙经理");
        ((EditText) add.findViewById(R.id.et_phone)).setText("021-61119999");
        add.onAddSure(null);
        // The add screen finishes only after the save, so waiting for that makes the toast and the
        // result intent available.
        waitFor(add::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());

        Supcust saved = shadowOf(add).getResultIntent().getParcelableExtra("supcust");
        // The supplier number comes from the "supcust" result extra. The row must also carry type
        // S and the entered contact and phone.
        assertEquals(saved.getSupcust_no() + "|S|孙经理|021-61119999", TestSession.sql("SELECT CONCAT_WS('|', supcust_no, type, supcust_linkman,"
                + " supcus_phone) FROM v_ZJJ_supcust WHERE supcust_name = ?", NAME));
        TestSession.back(info, add);
        ListAdapter suppliers = GoodsListTest.list(info, 2).getAdapter();
        // The new supplier is expected as the last item of the page's adapter.
        assertEquals(NAME, ((Supcust) suppliers.getItem(suppliers.getCount() - 1)).getSupcust_name());
    }
}
