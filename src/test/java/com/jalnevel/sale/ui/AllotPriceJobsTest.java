/*
 * Tests the price-change page of InformationActivity, from scanning a goods through the price
 * dialog to the bill that reaches the ERP. The scanned helper runs the dialog and returns it, so a
 * test can see whether the entered price was accepted, in which case the dialog closed, or
 * refused, in which case it stays open. The first test also puts a second local bill in place
 * whose number begins with this bill's number. It then checks that the upload removes only the
 * saved bill's own local rows. BillJobs supplies the session, the page, the bill number and the
 * scan wait.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.fragment.AllotPriceFragment;
import com.jalnevel.tianmei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Price-change bills of AllotPriceFragment (InformationActivity's last tab), uploaded through PriceTask. */
@RunWith(RobolectricTestRunner.class)
public class AllotPriceJobsTest {
    /**
     * BillJobs.session deletes all ERP bills numbered with the "TST" prefix before each test, so
     * the rows read below are this run's.
     */
    @Rule
    public final TestRule session = BillJobs.session();

    /** Scans the goods; the price dialog opens with its new retail price in place of the old. */
    private Dialog scanned(AllotPriceFragment price, String newOutprice) throws Exception {
        // Waits until the page's list holds the one scanned goods.
        BillJobs.scan(price, "6901234567002", price.getGoodsList(), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_outprice)).setText(newOutprice);
        // The same dialog is returned after the button press so callers can test isShowing():
        // false once a price is taken, true when it is refused.
        dialog.findViewById(R.id.btn_left).performClick();
        return dialog;
    }

    @Test
    public void priceChangeOfOneGoodsIsUploaded() throws Exception {
        AllotPriceFragment price = BillJobs.open(InformationActivity.class, 3, AllotPriceFragment.class);
        // Gives a number such as "TSTTJ" followed by the current milliseconds, which
        // BillJobs.session clears on the next run.
        String no = BillJobs.number(price, R.id.et_allotno, "TJ");
        ScanInfo other = new ScanInfo(); // a price bill saved earlier whose number holds this one's
        other.setType(12);
        other.setSheet_no(no + "1");
        ScanInfoDao stored = BaseApplication.getInstance().getDaoSession().getScanInfoDao();
        stored.insert(other);
        // The dialog is closed, so 3.80 was taken as the new price.
        assertFalse(scanned(price, "3.80").isShowing());
        price.getView().findViewById(R.id.btn_save).performClick();
        TestSession.uploaded(price.getActivity());
        // The other bill's row is still stored, so the upload removed rows of exactly this number
        // and not of every number starting with it.
        assertEquals(1, stored.queryBuilder().where(ScanInfoDao.Properties.Sheet_no.eq(no + "1")).count());
        // Reads branch_no_in and pda_end of the uploaded master row, "01" and 1.
        assertEquals("01 1", TestSession.sql("SELECT CONCAT(branch_no_in, ' ', pda_end) FROM bills_master WHERE type = 12 AND sheet_no = ?", no));
        // The line keeps the old price 3.50 and carries the new retail price 3.80.
        assertEquals("100002 3.50>3.80", TestSession.sql("SELECT CONCAT(item_id, ' ', price, '>', new_outprice) FROM bills_detail"
                + " WHERE type = 12 AND sheet_no = ?", no));
    }

    @Test
    public void malformedPriceIsRefused() throws Exception {
        AllotPriceFragment price = BillJobs.open(InformationActivity.class, 3, AllotPriceFragment.class);
        // "3." is refused: the dialog stays open and a toast asks for a number.
        assertTrue(scanned(price, "3.").isShowing());
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
        // The refused entry leaves the line's new_outprice at the old price of 3.5, which the
        // dialog showed on opening.
        assertEquals(3.5, price.getGoodsList().get(0).getNew_outprice(), 0.001);
    }
}
