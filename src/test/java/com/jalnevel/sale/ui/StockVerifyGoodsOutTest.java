/*
 * Drives the goods-out verification and picking screens under Robolectric against transfer lines
 * seeded into the local greenDAO tables. setUp first restores the stored state from
 * StockCheckGoodsTest. It then inserts three TransferItem rows for one receipt: two of type 1 and
 * one of type 0. Each test chooses a sheet by answering the screen's chooser result directly. The
 * first test then scans, adjusts a count in a dialog and opens the difference list. The other
 * tests check a sheet that must be downloaded and a barcode that is not on the sheet.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.tianmei.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Checking goods out against transfer DB20240502001 held in the terminal's tables. */
@RunWith(RobolectricTestRunner.class)
public class StockVerifyGoodsOutTest {
    @Rule
    public final TestRule session = TestSession.erpSession();

    /** One line as TransferItemTask (RecordMapper.readTransferItems) stores it for a mode (screen type). */
    private static TransferItem line(int type, String goodsId, String barcode, String name, double qty) {
        // Every price, stock and flag field is zeroed and every text field blanked. Only the goods
        // fields and qty vary, so order, send, scan and old-scan quantities all equal qty, and the
        // scan quantities are truncated to int.
        TransferItem item = new TransferItem();
        item.setGoodsID(goodsId);
        item.setBarCode(barcode);
        item.setName(name);
        item.setSpecification("");
        item.setPrice(0.0);
        item.setBuyPrice(0.0);
        item.setStockPrice(0.0);
        item.setAQty(0.0);
        item.setRecQty(0.0);
        item.setMemo("");
        item.setPromFlag(0);
        item.setOrderQty(qty);
        item.setSendQty(qty);
        item.setScanQty((int) qty);
        item.setOLDScanQty((int) qty);
        item.setStockQty(0.0);
        item.setPropertyFlag(0);
        item.setStoreID("01");
        item.setReceiptNO("DB20240502001");
        item.setCounterNO("");
        item.setIsUpload(false);
        item.setIsVerify(false);
        // The water line is stored under both types 0 and 1. The verify test expects two lines,
        // which matches the two type-1 rows rather than all three.
        item.setType(type);
        return item;
    }

    @Before
    public void setUp() {
        // Runs before the insert so the sheet's lines are added on top of the state
        // StockCheckGoodsTest's tests rely on.
        StockCheckGoodsTest.storedState();
        BaseApplication.getInstance().getDaoSession().getTransferItemDao().insertInTx(Arrays.asList(
                line(1, "100003", "6901234567003", "农夫山泉550ml", 24), line(1, "100004", "6901234567004", "乐事薯片70g", 10),
                line(0, "100003", "6901234567003", "农夫山泉550ml", 24)));
    }

    /** Picks the sheet numbered receiptNo in the screen's sheet chooser (SearchBillsNoActivity). */
    private static void pickSheet(Activity screen, String receiptNo) {
        ShadowActivity shadow = shadowOf(screen);
        // The click starts the chooser for a result. The next line answers it with RESULT_OK and a
        // "receiptno" extra, so the screen goes on as if the user had picked that number without
        // the chooser ever running.
        screen.findViewById(R.id.ll_receiptno).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("receiptno", receiptNo));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scansAgainstTheSheetAndListsTheDifferences() throws Exception {
        VerifyGoodsOutActivity screen = TestSession.open(VerifyGoodsOutActivity.class, null);
        ShadowActivity shadow = shadowOf(screen);

        pickSheet(screen, "DB20240502001"); // its lines are in the local tables already
        // Choosing the sheet makes the screen start SelectAllGoodsActivity for a result. Peeking
        // leaves that intent queued so TestSession.picker can still open it.
        assertEquals(SelectAllGoodsActivity.class.getName(), shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName());
        SelectAllGoodsActivity select = TestSession.picker(screen);
        final ListView goods = (ListView) select.findViewById(R.id.lv_goods);
        // Waits until the picker has loaded both type-1 lines before going back, so they are on
        // hand when control returns to the screen.
        TestSession.waitFor(() -> goods.getAdapter().getCount() == 2);
        select.goBack(null);
        TestSession.back(screen, select);

        ListView lines = (ListView) screen.findViewById(R.id.lv_data);
        assertEquals(2, lines.getAdapter().getCount());
        View first = lines.getAdapter().getView(0, null, lines);
        assertEquals("6901234567003", text(first, R.id.tv_code));
        // The check count starts at 24, the scan quantity line() seeded from the sheet count.
        assertEquals("24", text(first, R.id.tv_check_count));

        StockCheckGoodsTest.scan(screen, "6901234567003");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // rb_add selects adding. Entering 2 and confirming takes the count from 24 to 26, which
        // the assertion below checks.
        dialog.findViewById(R.id.rb_add).performClick();
        ((EditText) dialog.findViewById(R.id.et_count)).setText("2");
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals("26", text(lines.getAdapter().getView(0, null, lines), R.id.tv_check_count));

        StockCheckGoodsTest.scan(screen, "6909999999999");
        // A barcode not on the sheet only raises the no-such-goods toast; the lines are left as
        // they were.
        assertEquals("无此商品", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_diff).performClick();
        // The diff button starts DifferentActivity, and TestSession.open builds it from that
        // started intent.
        DifferentActivity diff = TestSession.open(DifferentActivity.class, shadow.getNextStartedActivity());
        ListView diffLines = (ListView) diff.findViewById(R.id.lv_data);
        assertEquals(2, diffLines.getAdapter().getCount());
        View changed = diffLines.getAdapter().getView(0, null, diffLines);
        assertEquals("26", text(changed, R.id.tv_has_scan));
        // A difference of -2.0 matches 24 on the sheet less 26 scanned. The untouched line, with
        // 10 against 10, shows 0.0.
        assertEquals("-2.0", text(changed, R.id.tv_diff));
        assertEquals("0.0", text(diffLines.getAdapter().getView(1, null, diffLines), R.id.tv_diff));
    }

    @Test
    public void aSheetNotHeldHereIsDownloadedAndAFailedDownloadIsShown() throws Exception {
        VerifyGoodsOutActivity screen = TestSession.open(VerifyGoodsOutActivity.class, null);
        // This receipt number has no rows in the local tables, so the screen has to fetch it.
        // String.valueOf turns a missing toast text into "null", so the poll does not throw before
        // a toast appears.
        pickSheet(screen, "DB20240509999");
        // the transfer views are SQL Server's, so the stand-in refuses the query
        TestSession.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载出错"));
    }

    @Test
    public void pickingRefusesABarcodeNotOnTheSheet() {
        SelectGoodsOutActivity3 screen = TestSession.open(SelectGoodsOutActivity3.class, null);
        // The picking screen uses the same chooser and rejects an unknown barcode with the same
        // toast.
        pickSheet(screen, "DB20240502001");
        StockCheckGoodsTest.scan(screen, "6909999999999");
        assertEquals("无此商品", ShadowToast.getTextOfLatestToast());
    }
}
