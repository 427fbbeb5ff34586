/*
 * Tests BillsActivity and BillsDetailActivity against the ERP database. Local ScanInfo rows are
 * uploaded from the local tab, and the server tab lists the ERP's bills and is narrowed by
 * BillsFilterActivity. A server bill opens with its lines, and its number survives the detail
 * screen being rebuilt. serverBills and sheets give the other steps the server list and its sheet
 * numbers as text. openBill builds on them: it clicks a bill's row and opens the detail screen
 * from the Intent that the click started. line builds the local rows that the upload test inserts.
 * Bills this class writes are numbered "TBL…" and are removed before each test.
 */
package com.jalnevel.sale.ui;

import static com.jalnevel.sale.TestSession.connected;
import static com.jalnevel.sale.TestSession.page;
import static com.jalnevel.sale.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.fragment.DataBaseBillsFragment;
import com.jalnevel.sale.fragment.LocalBillsFragment;
import com.jalnevel.sale.fragment.PurchaseBillsFragment;
import com.jalnevel.tianmei.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The bills screen: local bills uploaded to the ERP stand-in, the server's bills, the filter and one bill's lines. */
@RunWith(RobolectricTestRunner.class)
public class BillsScreenTest {
    /**
     * Unlike the job tests, the session here is opened without a user number.
     */
    @Rule
    public final TestRule session = TestSession.erpSession();

    @Before
    public void login() throws Exception {
        // Removes the "TBL" bills of earlier uploads, so only the ERP's seeded bills and this
        // run's rows are in the tables.
        TestSession.sql("DELETE FROM bills_detail WHERE sheet_no LIKE 'TBL%'");
        TestSession.sql("DELETE FROM bills_master WHERE sheet_no LIKE 'TBL%'");
    }

    /** Opens the bills screen (the ERP answering before its tabs exist) and returns its server tab once it lists the ERP's bills. */
    static StickyListHeadersListView serverBills() throws Exception {
        BillsActivity bills = TestSession.openAnswered(BillsActivity.class, null);
        final StickyListHeadersListView list = (StickyListHeadersListView) page(bills, DataBaseBillsFragment.class).getView().findViewById(R.id.list);
        // At least three rows, the number of seeded bills checked in
        // serverTabListsTheErpBillsAndTheFilterNarrowsThem.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        return list;
    }

    static String sheets(StickyListHeadersListView list) {
        StringBuilder out = new StringBuilder();
        // Sheet numbers joined with a space after each, so a single bill gives "PO20240501001 ".
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(((Master) list.getAdapter().getItem(i)).getSheet_no()).append(' ');
        return out.toString();
    }

    /** Opens the server bill numbered sheetNo in BillsDetailActivity and waits until its lines are shown. */
    static BillsDetailActivity openBill(String sheetNo, int lines) throws Exception {
        StickyListHeadersListView list = serverBills();
        BillsActivity bills = (BillsActivity) list.getContext();
        // at starts at the row count, one past the last index, and is replaced only by a row whose
        // sheet number matches.
        int at = sheets(list).split(" ").length;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (sheetNo.equals(((Master) list.getAdapter().getItem(i)).getSheet_no())) at = i;
        }
        // The click goes to the list that StickyListHeadersListView wraps, where the item click
        // listener runs.
        list.getWrappedList().performItemClick(null, at, 0);
        // The detail screen is opened from the Intent that the click started, with the ERP
        // answering before its pages exist.
        BillsDetailActivity detail = TestSession.openAnswered(BillsDetailActivity.class, shadowOf(bills).getNextStartedActivity());
        final PurchaseBillsFragment page = page(detail, PurchaseBillsFragment.class);
        waitFor(() -> page.getGoodsList().size() == lines);
        return detail;
    }

    private static ScanInfo line(String sheetNo, String itemId, String barcode) {
        // One local line of a type-2 bill at branch 01 from supplier S001, with qty 6 at price 2;
        // each call makes one bill with one line.
        ScanInfo s = new ScanInfo();
        s.setType(2);
        s.setSheet_no(sheetNo);
        s.setBranch_no_in("01");
        s.setSupcust_no("S001");
        s.setOper_id("1001");
        s.setUser_no("1001");
        s.setItem_id(itemId);
        s.setBarcode(barcode);
        s.setUnit("瓶");
        s.setUnit_factor(1.0);
        s.setQty(6.0);
        s.setPrice(2.0);
        s.setOptime("2024-06-03 10:00:00");
        return s;
    }

    @Test
    public void uploadAllSendsTheLocalBillsAndEmptiesTheTab() throws Exception {
        // The millisecond stamp keeps this run's numbers apart from earlier runs, and the "TBL"
        // prefix lets login() delete them.
        String stamp = "TBL" + System.currentTimeMillis();
        // Empties the local store, so the local tab lists exactly the two bills inserted here.
        BaseApplication.getInstance().getDaoSession().getScanInfoDao().deleteAll();
        BaseApplication.getInstance().getDaoSession().getScanInfoDao().insert(line(stamp + "A", "100001", "6901234567001"));
        BaseApplication.getInstance().getDaoSession().getScanInfoDao().insert(line(stamp + "B", "100003", "6901234567003"));
        final BillsActivity bills = TestSession.open(BillsActivity.class, null);
        final ListAdapter local = ((ListView) page(bills, LocalBillsFragment.class).getView().findViewById(R.id.list)).getAdapter();
        assertEquals(2, local.getCount());
        assertTrue(local.getItem(0).toString().startsWith(stamp + "A"));
        connected(bills);

        // With the pager on its first page, submit uploads every local bill.
        bills.getSupportActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();

        // The local tab empties once both bills are uploaded and removed locally.
        waitFor(() -> local.getCount() == 0);
        // Both master rows carry pda_end 1, in sheet order A then B, and their lines carry items
        // 100001 and 100003.
        assertEquals("1|1", TestSession.sql("SELECT pda_end FROM bills_master WHERE sheet_no LIKE ? ORDER BY sheet_no", stamp + "%"));
        assertEquals("100001|100003", TestSession.sql("SELECT item_id FROM bills_detail WHERE sheet_no LIKE ? ORDER BY sheet_no", stamp + "%"));
    }

    @Test
    public void serverTabListsTheErpBillsAndTheFilterNarrowsThem() throws Exception {
        final StickyListHeadersListView list = serverBills();
        BillsActivity bills = (BillsActivity) list.getContext();
        String all = sheets(list);
        assertTrue(all, all.contains("PO20240501001") && all.contains("PI20240415001") && all.contains("WO20240420001"));
        // PC20240501001 is a bill in the ERP data that the server tab does not list.
        assertFalse(all, all.contains("PC20240501001"));

        ((ViewPager) bills.findViewById(R.id.viewpager)).setCurrentItem(1);
        // On the pager's second page the same submit button opens BillsFilterActivity rather than
        // uploading.
        bills.getSupportActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        BillsFilterActivity filter = TestSession.picker(bills);
        filter.findViewById(R.id.ll_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content)).performItemClick(null, 0, 0);
        filter.findViewById(R.id.ll_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a zero-based month, so 4 selects the fifth month.
        picker.updateDate(2024, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        filter.onAddSure(null);
        // Returns to the bills screen with the filter result, which narrows the server list to one
        // bill.
        TestSession.back(bills, filter);

        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("PO20240501001 ", sheets(list));
    }

    @Test
    public void openingAServerBillShowsItsLines() throws Exception {
        BillsDetailActivity detail = openBill("PO20240501001", 3);
        List<String> barcodes = new ArrayList<>();
        for (Goods g : page(detail, PurchaseBillsFragment.class).getGoodsList()) barcodes.add(g.getBarcode());
        // Sorted so the comparison does not depend on the order the ERP returns the lines.
        java.util.Collections.sort(barcodes);
        assertEquals("[6901234567001, 6901234567002, 6901234567003]", barcodes.toString());
        for (Goods g : page(detail, PurchaseBillsFragment.class).getGoodsList()) {
            if ("6901234567001".equals(g.getBarcode())) assertEquals(3.0, g.getOutprice2(), 0); // the ERP's wholesale price
        }
    }

    @Test
    public void aServerBillStaysOpenWhenItsScreenIsRebuilt() throws Exception {
        BillsDetailActivity detail = openBill("PO20240501001", 3);
        Bundle state = new Bundle(); // as on a rotation
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(detail, state);
        // The rebuilt screen gets the same Intent and the saved state, as the system would hand
        // them after a rotation.
        ActivityController<BillsDetailActivity> rebuilt = Robolectric.buildActivity(BillsDetailActivity.class, detail.getIntent()).setup(state);
        TextView number = page(rebuilt.get(), PurchaseBillsFragment.class).getView().findViewById(R.id.et_itemno);
        assertEquals("PO20240501001", number.getText().toString());
        // The number field is disabled, so a bill opened from the server keeps its number.
        assertFalse(number.isEnabled());
        // Runs the rebuilt screen through its teardown so it does not outlive the test.
        rebuilt.pause().stop().destroy();
    }
}
