package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import com.jalnevel.sale.dao.FileFormatDao;
import com.jalnevel.tianmei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        String fileName = AppConfig.goodsDataPath + FileNameUtil.createFileName();
        new FileExporter().export(BaseApplication.getInstance(), AppConfig.saleDbPath, 22, "FILE_FORMAT", "EXPORT",
                fileName, Collections.singletonList(goods));
        List<String> lines = Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8);
        new File(fileName).delete();
        return lines;
    }

    private ActivityController<ExportSettingActivity> openExportTab() {
        ActivityController<ExportSettingActivity> controller = Robolectric.buildActivity(ExportSettingActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void reorderedExportTabSetsTheFileColumnsAndResetRestoresThem() throws Exception {
        // the database and its format rows as SplashActivity sets them up on first start
        TestSession.sdCard();
        FileFormatDao dao = BaseApplication.getInstance().getDaoSession().getFileFormatDao();
        List<com.jalnevel.sale.bean.FileFormat> rows = dao.addExportData();
        dao.deleteAll();
        dao.insertInTx(rows);
        assertEquals("条码\t品名\t单位\t规格\t数量\t单价", export().get(0));

        ActivityController<ExportSettingActivity> controller = openExportTab();
        ListView list = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FormatOutFragment) list = (ListView) f.getView().findViewById(R.id.lv_format);
        }
        EditText order = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("barcode".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_cfieldName)).getText().toString())) {
                order = (EditText) list.getChildAt(i).findViewById(R.id.et_nexportno);
            }
        }
        order.requestFocus();
        order.setText("30");
        // the user goes on to the next field, which hands the number to the list
        ((View) order.getParent()).findViewById(R.id.et_ctitle).requestFocus();
        controller.pause().stop().destroy();
        List<String> lines = export();
        assertEquals("品名\t单位\t规格\t数量\t单价\t条码", lines.get(0));
        assertEquals("6901234567001", lines.get(1).split("\t")[5]);

        ExportSettingActivity again = openExportTab().get();
        again.onSubmit(null);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("条码\t品名\t单位\t规格\t数量\t单价", export().get(0));
    }
}
