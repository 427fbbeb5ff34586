package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.hy.export.exporter.FileExporter;
import com.jalnevel.hy.export.fragment.FormatOutFragment;
import com.jalnevel.hy.export.util.FileNameUtil;
import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.ExportTemporary;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.dao.FileFormatDao;
import com.jalnevel.tianmei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportFormatTest {

    /** Writes one goods row as LabelPrintActivity does and returns the file's lines. */
    private List<String> export() throws Exception {
        ExportTemporary goods = new ExportTemporary();
        goods.setBarcode("6901234567001");
        goods.setGoodsname("可口可乐330ml");
        goods.setUnit("瓶");
        goods.setSpec("330ml");
        goods.setCount(2.0);
        goods.setPrice(3.5);
        // The full path is kept so the file can be read and then deleted, which stops repeated
        // calls within one test from leaving files behind.
        String fileName = AppConfig.goodsDataPath + FileNameUtil.createFileName();
        new FileExporter().export(BaseApplication.getInstance(), AppConfig.saleDbPath, 22, "FILE_FORMAT", "EXPORT",
                fileName, Collections.singletonList(goods));
        List<String> lines = Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8);
        new File(fileName).delete();
        return lines;
    }

    private ActivityController<ExportSettingActivity> openExportTab() {
        // setup() takes the activity through create, start and resume, so its pager and fragments
        // are attached.
        ActivityController<ExportSettingActivity> controller = Robolectric.buildActivity(ExportSettingActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling the main looper lets the pager finish switching to page 1 and the fragment build
        // its list before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void reorderedExportTabSetsTheFileColumnsAndResetRestoresThem() throws Exception {
        // the database and its format rows as SplashActivity sets them up on first start
        TestSession.sdCard();
        FileFormatDao dao = BaseApplication.getInstance().getDaoSession().getFileFormatDao();
        // addExportData supplies the rows; deleteAll and insertInTx then replace whatever format
        // rows existed with exactly that set.
        List<com.jalnevel.sale.bean.FileFormat> rows = dao.addExportData();
        dao.deleteAll();
        dao.insertInTx(rows);
        // With the default formats the barcode column (条码) comes first.
        assertEquals("条码\t品名\t单位\t规格\t数量\t单价", export().get(0));

        ActivityController<ExportSettingActivity> controller = openExportTab();
        ListView list = null;
        // The export format list is taken from whichever attached fragment is a FormatOutFragment.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FormatOutFragment) list = (ListView) f.getView().findViewById(R.id.lv_format);
        }
        EditText order = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Picks the row whose field name reads barcode and takes its order-number field.
            if ("barcode".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_cfieldName)).getText().toString())) {
                order = (EditText) list.getChildAt(i).findViewById(R.id.et_nexportno);
            }
        }
        order.requestFocus();
        // The test expects an order number of 30 to place barcode after the other five columns.
        order.setText("30");
        // the user goes on to the next field, which hands the number to the list
        ((View) order.getParent()).findViewById(R.id.et_ctitle).requestFocus();
        // Pausing, stopping and destroying the screen before exporting means the export reads the
        // format rows after the screen is gone.
        controller.pause().stop().destroy();
        List<String> lines = export();
        assertEquals("品名\t单位\t规格\t数量\t单价\t条码", lines.get(0));
        // In the data row the barcode now sits at tab index 5, the last of six columns.
        assertEquals("6901234567001", lines.get(1).split("\t")[5]);

        ExportSettingActivity again = openExportTab().get();
        // onSubmit with null on this tab resets the formats, which shows 重置成功 and restores barcode
        // to the first column.
        again.onSubmit(null);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("条码\t品名\t单位\t规格\t数量\t单价", export().get(0));
    }
    /** Looks the goods up by its code on the label screen, types the count and presses 暂存. */
    private static void keep(LabelPrintActivity labels, String code, String name, String count) throws Exception {
        ((EditText) labels.findViewById(R.id.et_code)).setText(code);
        labels.findViewById(R.id.btn_search).performClick();
        // Waiting for the expected name confirms that the lookup has finished before the count is
        // typed and 暂存 is pressed.
        TestSession.waitFor(() -> name.equals(((TextView) labels.findViewById(R.id.tv_name)).getText().toString()));
        ((EditText) labels.findViewById(R.id.et_count)).setText(count);
        press(labels, "暂存");
    }

    private static void press(LabelPrintActivity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
        // so the loop clicks only exact matches, and it clicks every one of them.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (text.equals(((TextView) v).getText().toString())) v.performClick();
    }

    @Test
    public void twoGoodsKeptOnTheLabelScreenAreExportedWithTheirCounts() throws Exception {
        // Logs in to the ERP as user 1001 before any screen is opened.
        TestSession.erpLogin("1001", "123");
        // the first start: the splash (its permissions granted) sets up the file formats
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        TestSession.open(SplashActivity.class, null);
        // The splash runs its setup asynchronously, so the test waits until the format table has
        // rows.
        TestSession.waitFor(() -> BaseApplication.getInstance().getDaoSession().getFileFormatDao().count() > 0);
        File folder = new File(AppConfig.goodsDataPath);
        // Emptying goodsDataPath first, or using an empty array when the folder is absent, makes
        // listFiles()[0] below this export's file.
        for (File old : folder.exists() ? folder.listFiles() : new File[0]) old.delete();
        try {
            LabelPrintActivity labels = TestSession.open(LabelPrintActivity.class,
                    new Intent().putParcelableArrayListExtra("list", new ArrayList<Goods>())); // as the main menu opens it
            // Waits for the label screen's ERP connection, which the code lookups need.
            TestSession.connected(labels);
            keep(labels, "6901234567001", "可口可乐330ml", "2");
            keep(labels, "6901234567002", "雪碧330ml", "3");
            press(labels, "导出");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick(); // and clear what was kept
            TestSession.waitFor(() -> "导出成功".equals(ShadowToast.getTextOfLatestToast()));

            List<String> lines = Files.readAllLines(folder.listFiles()[0].toPath(), StandardCharsets.UTF_8);
            // The header plus one line per kept goods gives 3 lines.
            assertEquals(3, lines.size());
            // Everything after the last tab is cut off before comparing, so the rows are checked
            // up to the count, which is written as 2.0 and 3.0.
            assertEquals("6901234567001\t可口可乐330ml\t瓶\t330ml\t2.0", lines.get(1).substring(0, lines.get(1).lastIndexOf('\t')));
            assertEquals("6901234567002\t雪碧330ml\t瓶\t330ml\t3.0", lines.get(2).substring(0, lines.get(2).lastIndexOf('\t')));
            // Confirming with the left button also empties the kept-goods table.
            assertEquals(0, BaseApplication.getInstance().getDaoSession().getExportTemporaryDao().count());
        } finally {
            // closeAll runs in finally, so it happens even when an assertion fails.
            TestSession.closeAll();
        }
    }
}
