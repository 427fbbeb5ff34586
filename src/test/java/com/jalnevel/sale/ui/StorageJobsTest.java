/*
 * Runs StorageActivity's stocktake and transfer pages end to end under Robolectric and checks what
 * they upload by querying the ERP tables through TestSession.sql. BillJobs.open takes a page
 * index: 0 gives the stocktake fragment and 1 the transfer fragment. Each upload test picks a
 * batch or target branch, reads the generated bill number, scans goods and saves. It then waits
 * for the upload and looks up the bills_master and bills_detail rows by that number. Stocktake
 * rows carry type 5 and transfer rows type 6. Two further tests cover refusing the same store and
 * counting goods chosen in GoodsSelectActivity.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.fragment.GoodsAllotFragment;
import com.jalnevel.sale.fragment.GoodsCheckFragment;
import com.jalnevel.tianmei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stocktake and transfer bills of StorageActivity, uploaded to the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {
    @Rule
    public final TestRule session = BillJobs.session();

    @Test
    public void stocktakeOfThreeGoodsIsUploaded() throws Exception {
        GoodsCheckFragment check = BillJobs.open(StorageActivity.class, 0, GoodsCheckFragment.class);
        check.getView().findViewById(R.id.ll_batch).performClick();
        // Clicks the batch-list row whose Master has the expected sheet number. That number later
        // reappears as the uploaded voucher_no.
        TestSession.pick(check.getActivity(), R.id.lv_data, m -> "PC20240501001".equals(((Master) m).getSheet_no()));
        // Reads the bill number the page generated in et_itemno, with the PD prefix. It is the
        // sheet_no key for both queries below.
        String no = BillJobs.number(check, R.id.et_itemno, "PD");
        for (int i = 1; i <= 3; i++) {
            // Builds barcodes ending 001 to 003. The detail query expects their item ids 100001 to
            // 100003.
            BillJobs.scan(check, "690123456700" + i, check.getGoodsList(), i);
        }
        check.getView().findViewById(R.id.btn_save).performClick();
        TestSession.uploaded(check.getActivity());
        // CONCAT_WS joins voucher, target branch and pda_end with '|'. The detail query shows that
        // several rows also come back joined by '|'.
        assertEquals("PC20240501001|01|1", TestSession.sql(
                "SELECT CONCAT_WS('|', voucher_no, branch_no_in, pda_end) FROM bills_master WHERE type = 5 AND sheet_no = ?", no));
        assertEquals("100001|100002|100003", TestSession.sql(
                "SELECT item_id FROM bills_detail WHERE type = 5 AND sheet_no = ? ORDER BY item_id", no));
    }

    @Test
    public void transferOfTwoGoodsIsUploaded() throws Exception {
        GoodsAllotFragment allot = BillJobs.open(StorageActivity.class, 1, GoodsAllotFragment.class);
        allot.getView().findViewById(R.id.ll_instorage).performClick();
        // Target branch 02 with out-branch 01 gives the expected "01>02".
        TestSession.pick(allot.getActivity(), R.id.lv_data, b -> "02".equals(((Branch) b).getBranch_no()));
        String no = BillJobs.number(allot, R.id.et_itemno, "DB");
        BillJobs.scan(allot, "6901234567001", allot.getGoodsList(), 1);
        BillJobs.scan(allot, "6901234567003", allot.getGoodsList(), 2);
        allot.getView().findViewById(R.id.btn_save).performClick();
        TestSession.uploaded(allot.getActivity());
        assertEquals("01>02", TestSession.sql(
                "SELECT CONCAT(branch_no_out, '>', branch_no_in) FROM bills_master WHERE type = 6 AND pda_end = 1 AND sheet_no = ?", no));
        assertEquals("100001|100003", TestSession.sql(
                "SELECT item_id FROM bills_detail WHERE type = 6 AND sheet_no = ? ORDER BY item_id", no));
    }

    @Test
    public void sameStoreAsSourceAndTargetIsRefused() throws Exception {
        GoodsAllotFragment allot = BillJobs.open(StorageActivity.class, 1, GoodsAllotFragment.class);
        allot.getView().findViewById(R.id.ll_instorage).performClick();
        // Choosing 01, the same store as the out-branch, is refused with a toast and leaves
        // tv_instorage empty. Saving then asks for a target store instead of uploading.
        TestSession.pick(allot.getActivity(), R.id.lv_data, b -> "01".equals(((Branch) b).getBranch_no()));
        assertEquals("出库仓库和入库仓库不能相同", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) allot.getView().findViewById(R.id.tv_instorage)).getText().toString());
        allot.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("请选择入库仓库", ShadowToast.getTextOfLatestToast());
    }

    /** Enters the count in the picker's count dialog once it opens. */
    private static void count(String count) throws Exception {
        // A one-element array lets the lambda pass back the dialog it finds, since captured locals
        // must be effectively final.
        final Dialog[] dialog = new Dialog[1];
        TestSession.waitFor(() -> {
            // Looks through every shown dialog and keeps one that is showing and has a count
            // field, so other dialogs are passed over.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.et_count) != null) dialog[0] = d;
            return dialog[0] != null;
        });
        ((EditText) dialog[0].findViewById(R.id.et_count)).setText(count);
        dialog[0].findViewById(R.id.btn_left).performClick();
    }

    @Test
    public void goodsTappedInThePickerAreCounted() throws Exception {
        GoodsAllotFragment allot = BillJobs.open(StorageActivity.class, 1, GoodsAllotFragment.class);
        ((StorageActivity) allot.getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        GoodsSelectActivity select = TestSession.picker(allot.getActivity());
        TestSession.connected(select);
        // Tapping the goods with barcode ending 002 opens the count dialog. After entering 2 and
        // going back, the fragment's first line must be that barcode with count 2.0.
        TestSession.tap((ListView) select.findViewById(R.id.lv_goods), g -> "6901234567002".equals(((Goods) g).getBarcode()));
        count("2");
        select.getSupportActionBar().getCustomView().findViewById(R.id.btn_back).performClick();
        TestSession.back(allot.getActivity(), select);
        assertEquals("6901234567002", allot.getGoodsList().get(0).getBarcode());
        assertEquals(2.0, allot.getGoodsList().get(0).getCount(), 0);
    }
}
