/*
 * Drives the purchase receipt page of GoodsOutInActivity under Robolectric and checks what it
 * writes to the ERP database on MariaDB and to the local ScanInfo store. The static helpers form
 * one pipeline. openTab clears the bill number's old ERP rows and opens the page with a payment
 * set. pick and scan fill the page, and save uploads the bill. uploaded and localRows then read
 * back the ERP rows and the local rows. The helpers are package-visible so that
 * WholeSaleDeliveryTest can run the same steps on the delivery page. Each test uses its own sheet
 * number, so tests do not see each other's rows.
 */
package com.jalnevel.sale.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.base.BillBaseFragment;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.GoodsOutInActivity;
import com.jalnevel.sale.ui.GoodsSelectActivity;
import com.jalnevel.sale.ui.GoodsTypeActivity;
import com.jalnevel.sale.ui.SettingActivity;
import com.jalnevel.tianmei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Purchase receipts (tab 1 of GoodsOutInActivity "in_type") against the ERP stand-in on MariaDB, set up on store 01 and
 * worked by user 1002 (whose own store in the ERP is 02).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseReceiptTest {
    /**
     * JUnit applies this rule around every test, and the logged-in user appears as oper_id in
     * every uploaded() summary (the fourth field, 1002).
     */
    @Rule
    public final TestRule session = TestSession.erpSession("1002", "456");

    /** Without this test's bill of an earlier run, the receipt screen on tab 1 with its connection. */
    static <T extends BillBaseFragment> T openTab(String sheetNo, String outInType, Class<T> cls) throws Exception {
        // Deleting this sheet number's detail rows, then its master rows, leaves uploaded() with
        // only the rows this run writes.
        TestSession.sql("DELETE FROM bills_detail WHERE sheet_no = ?", sheetNo);
        TestSession.sql("DELETE FROM bills_master WHERE sheet_no = ?", sheetNo);
        // outInType is "in_type" for purchase receipts and "out_type" in WholeSaleDeliveryTest,
        // and cls must be the fragment class that tab holds.
        T page = TestSession.tab(GoodsOutInActivity.class, new Intent().putExtra("out_in_type", outInType).putExtra("type", 1), cls);
        // The payment is answered before any test step, so every bill opened here already carries
        // payment "01" when the test fills the rest.
        pick(page, R.id.ll_payment, R.id.lv_data, "01"); // 现金
        return page;
    }

    /** Taps the field that opens the picker and picks the row whose number is key. */
    static void pick(BillBaseFragment f, int clickId, int listId, String key) throws Exception {
        // The click opens the picker screen that TestSession.pick then works on.
        f.getView().findViewById(clickId).performClick();
        // Each row is matched by its own key: Supcust by supcust_no, User by user_no, Other by
        // remark. Any other row is cast to Master and compared by sheet_no, so a row of a further
        // class would fail with a ClassCastException.
        TestSession.pick(f.getActivity(), listId, row -> key.equals(row instanceof Supcust ? ((Supcust) row).getSupcust_no()
                : row instanceof User ? ((User) row).getUser_no() : row instanceof Other ? ((Other) row).getRemark()
                : ((Master) row).getSheet_no()));
    }

    /**
     * Waits until the page has exactly rows lines and the line with this barcode has exactly
     * count.
     */
    static void scan(BillBaseFragment f, String code, int rows, double count) throws Exception {
        TestSession.scan(f, code, () -> {
            // Starting at -1 keeps a barcode that is not yet on the page from matching any count
            // of 0 or more.
            double n = -1;
            // If several lines carried the barcode, the last one's count would be the one
            // compared.
            for (Goods g : f.getGoodsList()) if (code.equals(g.getBarcode())) n = g.getCount();
            return f.getGoodsList().size() == rows && n == count;
        });
    }

    /** Sets the bill number, saves, and waits until the screen moves on to the upload result. */
    static Intent save(BillBaseFragment f, String sheetNo) throws Exception {
        ((EditText) f.getView().findViewById(R.id.et_itemno)).setText(sheetNo);
        f.getView().findViewById(R.id.btn_save).performClick();
        // Returns the Intent that TestSession.uploaded hands back once the screen has moved on;
        // receiptWithoutConnectionStaysLocal reads its "message" extra.
        return TestSession.uploaded(f.getActivity());
    }

    /** "type supcust_no user_no oper_id branch_no_in>branch_no_out voucher_no pda_end | item_id qty price; ..." of an uploaded bill. */
    static String uploaded(String sheetNo) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Connection c = TestSession.erp(); Statement st = c.createStatement()) {
            // CONCAT joins the two branches into one column, such as "01>01", so a master row
            // gives exactly seven columns.
            ResultSet rs = st.executeQuery("SELECT type, supcust_no, user_no, oper_id, CONCAT(branch_no_in, '>', branch_no_out), voucher_no, pda_end"
                    + " FROM bills_master WHERE sheet_no='" + sheetNo + "'");
            while (rs.next()) {
                // JDBC returns null for a SQL NULL, and StringBuilder appends it as the text
                // "null", which is how an empty voucher_no shows in the expected strings.
                for (int i = 1; i <= 7; i++) sb.append(i > 1 ? " " : "").append(rs.getString(i));
            }
            // The separator is added even with no master row, so a bill that never arrived reads
            // as just " |".
            sb.append(" |");
            // Lines are ordered by item_id so the text does not depend on insert order. qty and
            // price are read as doubles, so a quantity of 2 prints as "2.0" and a price of 2.20 as
            // "2.2".
            rs = st.executeQuery("SELECT item_id, qty, price FROM bills_detail WHERE sheet_no='" + sheetNo + "' ORDER BY item_id");
            while (rs.next()) sb.append(' ').append(rs.getString(1)).append(' ').append(rs.getDouble(2)).append(' ').append(rs.getDouble(3)).append(';');
        }
        return sb.toString();
    }

    /**
     * Counts the bill's rows still in the local ScanInfo table; 0 after a save means the upload
     * removed the local copy.
     */
    static long localRows(String sheetNo) {
        return BaseApplication.getInstance().getDaoSession().getScanInfoDao().queryBuilder()
                .where(ScanInfoDao.Properties.Sheet_no.eq(sheetNo)).count();
    }

    @Test
    public void receiptOfTwoScannedGoodsIsUploadedAndClearedLocally() throws Exception {
        PurchaseReceiverFragment f = openTab("TPR0001", "in_type", PurchaseReceiverFragment.class);
        // The supplier picker lists its rows in lv_goods, not lv_data.
        pick(f, R.id.ll_supply, R.id.lv_goods, "S001");
        assertEquals("华东饮料供应公司", ((TextView) f.getView().findViewById(R.id.tv_supply)).getText().toString());
        pick(f, R.id.ll_user, R.id.lv_data, "1003");
        assertEquals("王五", ((TextView) f.getView().findViewById(R.id.tv_user)).getText().toString());

        // No barcode has been entered yet, so the search only raises a toast and adds no line.
        f.getView().findViewById(R.id.btn_search).performClick();
        assertEquals("条码必须输入", ShadowToast.getTextOfLatestToast());

        // The first scan adds a line with count 1. The same code again raises that line to 2
        // without a new row, and a new code adds a second row.
        scan(f, "6901234567001", 1, 1);
        scan(f, "6901234567001", 1, 2);
        scan(f, "6901234567002", 2, 1);
        save(f, "TPR0001");

        // Fields: type 2, picked supplier S001, picked user 1003, operator 1002, branches 01>01,
        // no voucher, pda_end 1. Then item 100001 with qty 2 and item 100002 with qty 1, both at
        // price 2.2.
        assertEquals("2 S001 1003 1002 01>01 null 1 | 100001 2.0 2.2; 100002 1.0 2.2;", uploaded("TPR0001"));
        // A successful upload leaves no local rows for this number.
        assertEquals(0, localRows("TPR0001"));
    }

    @Test
    public void receiptFromAnErpOrderTakesItsLinesAndNeedsCounts() throws Exception {
        PurchaseReceiverFragment f = openTab("TPR0002", "in_type", PurchaseReceiverFragment.class);
        // The bill picker's rows are Masters, so pick matches the ERP order by its sheet_no.
        pick(f, R.id.ll_no, R.id.lv_data, "PO20240501001");
        TestSession.waitFor(() -> f.getGoodsList().size() == 3);
        assertEquals("PO20240501001", ((TextView) f.getView().findViewById(R.id.tv_otherno)).getText().toString());
        // The order's lines come with their ordered quantity (24 on the first line), while the
        // counted quantities start at 0.
        assertEquals(24, f.getGoodsList().get(0).getBillCount(), 0);

        f.getView().findViewById(R.id.btn_save).performClick();
        // With every counted quantity still 0, the save is refused with a toast and nothing is
        // uploaded.
        assertEquals("数量都为0，无法保存", ShadowToast.getTextOfLatestToast());

        // Scanning a code that is already one of the order's lines counts it there, so the page
        // stays at 3 rows.
        scan(f, "6901234567002", 3, 1);
        save(f, "TPR0002");
        assertEquals("2 S001 1001 1002 01>01 PO20240501001 1 | 100002 1.0 2.2;", uploaded("TPR0002"));
    }

    @Test
    public void goodsPickedInGoodsSelectAreOnThePageOnceEach() throws Exception {
        PurchaseReceiverFragment f = openTab("TPR0004", "in_type", PurchaseReceiverFragment.class);
        scan(f, "6901234567001", 1, 1);
        ((GoodsOutInActivity) f.getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        // The action bar's submit button opens GoodsSelectActivity, which TestSession.picker
        // returns.
        final GoodsSelectActivity select = TestSession.picker(f.getActivity());
        TestSession.connected(select);
        ((EditText) select.findViewById(R.id.et_text)).setText("6901234567002");
        select.findViewById(R.id.btn_search).performClick();
        final ListView found = (ListView) select.findViewById(R.id.lv_goods);
        TestSession.waitFor(() -> found.getAdapter().getCount() == 1); // the search's result, after the list the screen opened with
        TestSession.tap(found, g -> "6901234567002".equals(((Goods) g).getBarcode()));
        final Dialog[] count = new Dialog[1];
        // Searches all dialogs shown so far for an open one with a count field, so the count
        // dialog is found whatever other dialogs were shown before it.
        TestSession.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.et_count) != null) count[0] = d;
            return count[0] != null;
        });
        ((EditText) count[0].findViewById(R.id.et_count)).setText("3");
        // btn_left is the dialog button that the shown tests press to accept the entry.
        count[0].findViewById(R.id.btn_left).performClick();
        select.getSupportActionBar().getCustomView().findViewById(R.id.btn_back).performClick();
        // Returns from the select screen to the receipt page, which receives the picked goods.
        TestSession.back(f.getActivity(), select);

        StringBuilder lines = new StringBuilder();
        // Builds text such as "6901234567001x1.0 6901234567002x3.0 ". The indexOf checks below
        // then pass whatever order the lines are in.
        for (Goods g : f.getGoodsList()) lines.append(g.getBarcode()).append('x').append(g.getCount()).append(' ');
        assertEquals(2, f.getGoodsList().size());
        assertTrue(lines.toString(), lines.indexOf("6901234567001x1.0") >= 0 && lines.indexOf("6901234567002x3.0") >= 0);
        scan(f, "6901234567002", 2, 4); // the picked goods is one row of the page, as a scanned one
    }

    @Test
    public void withThePurchaseLatestPriceOnAPurchasePageTakesTheSuppliersLatestPrice() throws Exception {
        TestSession.sql("DELETE FROM bills_detail WHERE sheet_no = 'TLP0001'");
        TestSession.sql("DELETE FROM bills_master WHERE sheet_no = 'TLP0001'");
        // Seeds an earlier type-2 bill from supplier S002 with a price of 8.20 for item 100005;
        // this is the last price the page is expected to take.
        TestSession.sql("INSERT INTO bills_master (type, sheet_no, branch_no_in, supcust_no, optime) VALUES (2, 'TLP0001', '01', 'S002', NOW())");
        TestSession.sql("INSERT INTO bills_detail (type, sheet_no, item_id, barcode, unit, qty, price)"
                + " VALUES (2, 'TLP0001', '100005', '6901234567005', '袋', 10, 8.20)"); // received from S002 below its in-price 8.60
        SettingActivity setting = TestSession.open(SettingActivity.class, null);
        setting.findViewById(R.id.tb_purchase_lastprice).performClick(); // 采购取最近进价 on, 批发取最近售价 stays off
        // onSubmit stores the switch, and closeAll closes the settings screen before the receipt
        // page opens.
        setting.onSubmit(null);
        TestSession.closeAll();

        PurchaseReceiverFragment f = openTab("TPR0005", "in_type", PurchaseReceiverFragment.class);
        pick(f, R.id.ll_supply, R.id.lv_goods, "S002");
        scan(f, "6901234567005", 1, 1);
        // Waits on the price rather than asserting it at once, since the price can change after
        // the line appears.
        TestSession.waitFor(() -> f.getGoodsList().get(0).getPrice() == 8.2);
    }

    @Test
    public void goodsTypesComeFromTheErp() throws Exception {
        GoodsTypeActivity types = TestSession.open(GoodsTypeActivity.class, null);
        ListView big = (ListView) types.findViewById(R.id.lv_type_big);
        ListView small = (ListView) types.findViewById(R.id.lv_type_small);
        // Both the big-type and small-type lists must reach 3 rows each.
        TestSession.waitFor(() -> big.getAdapter().getCount() == 3 && small.getAdapter().getCount() == 3);
    }

    @Test
    public void receiptWithoutConnectionStaysLocal() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app finds no connection when it saves.
        shadowOf(cm).setActiveNetworkInfo(null);

        PurchaseReceiverFragment f = openTab("TPR0003", "in_type", PurchaseReceiverFragment.class);
        pick(f, R.id.ll_supply, R.id.lv_goods, "S001"); // from the suppliers the sync stored
        scan(f, "6901234567001", 1, 1);
        // save still returns an Intent, because the screen moves on with a result even though
        // nothing was uploaded.
        Intent result = save(f, "TPR0003");

        assertEquals("保存成功", result.getStringExtra("message"));
        // The single scanned line stays in the local store, since nothing was uploaded.
        assertEquals(1, localRows("TPR0003"));
    }
}
