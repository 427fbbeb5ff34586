/*
 * Tests the counter stocktake. The screen downloads the store's open sheet into the terminal's
 * database, goods are scanned through the simulated A9 scan engine and counted in a dialog, and
 * the upload writes counter rows to the ERP database, which the tests read back with SQL. Before
 * and after each test, the sheet's rows for counters 00 and 01 are removed and the sheet totals
 * recomputed, so every test starts from the same ERP state. The terminal's stocktake and transfer
 * tables are emptied first. Each test downloads, then scans and counts, then uploads and waits for
 * the result toast.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnevel.mylibrary.ScanPrint7s;
import com.jalnevel.mylibrary.ScanPrintDevice;
import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.dao.CheckGoodsDao;
import com.jalnevel.tianmei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Counter stocktake in CheckGoodsActivity against the ERP stand-in's sheet PD20240501001. */
@RunWith(RobolectricTestRunner.class)
public class StockCheckGoodsTest {
    @Rule
    public final TestRule session = TestSession.erpSession();

    /** An empty stocktake and transfer on the terminal, and the A9 terminal's scan engine. */
    static void storedState() {
        BaseApplication app = BaseApplication.getInstance();
        // Both local tables start empty, so the downloaded rows are the only ones present.
        app.getDaoSession().getCheckGoodsDao().deleteAll();
        app.getDaoSession().getTransferItemDao().deleteAll();
        ShadowBuild.setModel("A9");
        ShadowBuild.setVersionRelease("8.1.0");
        ShadowBuild.setManufacturer("basewin");
        ScanPrint7s.initA9(app);
    }

    /** The terminal's scan key with a barcode in front of the engine. */
    static void scan(BaseActivity screen, String barcode) {
        // The barcode is queued on the engine first, then F1 is sent as the scan key. Idling the
        // main looper lets the screen handle the read and open its count dialog.
        ScanPrintDevice.present(barcode);
        screen.onKeyDown(KeyEvent.KEYCODE_F1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest dialog must be the count dialog opened by the scan. Its left button accepts the
     * typed quantity.
     */
    private static void count(String qty) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_count)).setText(qty);
        dialog.findViewById(R.id.btn_left).performClick();
    }

    /**
     * Accepts the latest confirmation dialog and idles the main looper so the work it posts gets
     * run.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void restoreSheet() throws Exception {
        // Deletes the counter 00 and 01 rows, then sets each goods line's RealQty to the sum of
        // the counter rows that remain. Where none remain, SQL's SUM gives NULL.
        TestSession.sql("DELETE FROM CheckStockCounter WHERE SheetID = 'PD20240501001' AND CounterNO IN ('00', '01')");
        TestSession.sql("UPDATE CheckGoods cg SET RealQty = (SELECT SUM(RealQty) FROM CheckStockCounter c WHERE c.StoreID = cg.StoreID"
                + " AND c.SheetID = cg.SheetID AND c.GoodsID = cg.GoodsID) WHERE SheetID = 'PD20240501001'");
    }

    @Before
    public void setUp() throws Exception {
        storedState();
        // The cleanup also runs first, in case an earlier run left uploaded counts behind.
        restoreSheet();
    }

    @After
    public void tearDown() throws Exception {
        restoreSheet();
    }

    /** The stocktake screen with the ERP's open sheet of the store downloaded (下载). */
    private static CheckGoodsActivity downloaded() throws Exception {
        final CheckGoodsActivity screen = TestSession.open(CheckGoodsActivity.class, null);
        TestSession.connected(screen);
        // Download asks for confirmation. It has finished when the list shows the sheet's five
        // goods.
        screen.findViewById(R.id.btn_download).performClick();
        confirm();
        final ListView list = (ListView) screen.findViewById(R.id.lv_data);
        TestSession.waitFor(() -> list.getAdapter().getCount() == 5);
        return screen;
    }

    @Test
    public void counterStocktakeIsDownloadedScannedAndUploaded() throws Exception {
        CheckGoodsActivity screen = downloaded();
        assertEquals("PD20240501001", ((EditText) screen.findViewById(R.id.et_sheetId)).getText().toString());

        scan(screen, "6901234567001");
        count("7");
        scan(screen, "6901234567003");
        count("12");
        // A plain goods code is scanned like a barcode. The expected result shows that it matches
        // goods 100005.
        scan(screen, "100005");
        count("3");

        screen.findViewById(R.id.btn_upload).performClick();
        confirm();
        TestSession.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // For each goods, the result shows counter 00's quantity and then the sheet line's total.
        // The two being equal shows that, after the upload, the total holds only this counter's
        // count.
        assertEquals("100001=7/7|100003=12/12|100005=3/3", TestSession.sql("SELECT CONCAT(c.GoodsID, '=', ROUND(c.RealQty), '/', ROUND(g.RealQty))"
                + " FROM CheckStockCounter c JOIN CheckGoods g ON g.StoreID = c.StoreID AND g.SheetID = c.SheetID AND g.GoodsID = c.GoodsID"
                + " WHERE c.StoreID = '01' AND c.SheetID = 'PD20240501001' AND c.CounterNO = '00' ORDER BY c.GoodsID"));
    }

    @Test
    public void aCountOnAnotherShelfIsKeptApartFromTheFirstShelfs() throws Exception {
        final CheckGoodsActivity screen = downloaded();
        scan(screen, "6901234567001");
        count("7");
        screen.findViewById(R.id.ll_counterno).performClick();
        confirm(); // the shelf editor opens through a message that a worker thread sends
        // The shelf editor appears later, so the test waits until the latest dialog has the et
        // field.
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et) != null);
        Dialog shelf = ShadowDialog.getLatestDialog();
        ((EditText) shelf.findViewById(R.id.et)).setText("01");
        shelf.findViewById(R.id.btn_left).performClick();
        // Switching shelf rewrites the local rows. The test waits until all five carry counter
        // number 01 before scanning again.
        TestSession.waitFor(() -> BaseApplication.getInstance().getDaoSession().getCheckGoodsDao().queryBuilder()
                .where(CheckGoodsDao.Properties.Counter_no.eq("01")).count() == 5);
        scan(screen, "6901234567001");
        count("5");

        screen.findViewById(R.id.btn_upload).performClick();
        confirm();
        TestSession.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each counter must keep its own row for goods 100001, not one merged count.
        assertEquals("00=7|01=5", TestSession.sql("SELECT CONCAT(CounterNO, '=', ROUND(RealQty)) FROM CheckStockCounter"
                + " WHERE StoreID = '01' AND SheetID = 'PD20240501001' AND GoodsID = '100001' ORDER BY CounterNO"));
    }

    @Test
    public void uploadWithoutConnectionKeepsTheCountsOnTheTerminal() throws Exception {
        downloaded();
        // Every screen is closed and the active network cleared, so the reopened screen starts
        // offline with the downloaded rows still stored locally.
        TestSession.closeAll();
        Context app = BaseApplication.getInstance(); // the terminal leaves the network; the screen opens again
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CheckGoodsActivity screen = TestSession.open(CheckGoodsActivity.class, null);
        final ListView list = (ListView) screen.findViewById(R.id.lv_data);
        TestSession.waitFor(() -> list.getAdapter().getCount() == 5);
        scan(screen, "6901234567002");
        count("4");
        screen.findViewById(R.id.btn_upload).performClick();
        confirm();
        TestSession.waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));

        // After the failed upload the count stays on the local row, marked as scanned with
        // quantity 4, while the ERP has no counter 00 row for that goods.
        CheckGoods kept = BaseApplication.getInstance().getDaoSession().getCheckGoodsDao().queryBuilder()
                .where(CheckGoodsDao.Properties.GoodsId.eq("100002")).unique();
        assertTrue(kept.getScan());
        assertEquals("4", kept.getQty());
        assertEquals("0", TestSession.sql("SELECT COUNT(*) FROM CheckStockCounter WHERE SheetID = 'PD20240501001' AND CounterNO = '00' AND GoodsID = '100002'"));
    }
}
