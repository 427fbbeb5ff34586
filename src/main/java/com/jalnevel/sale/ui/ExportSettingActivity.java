/*
 * Extends FormatActivity so that submitting first writes file-format rows, then runs the base
 * submit. Position 0 updates the rows returned by addImportData, position 1 those from
 * addExportData, and any other position only runs the base submit.
 */
package com.jalnevel.sale.ui;

import android.view.View;

import com.jalnevel.hy.export.FormatActivity;
import com.jalnevel.sale.bean.FileFormat;
import com.jalnevel.sale.dao.DaoSession;

import java.util.List;

/**
 * 导出设置
 */
public class ExportSettingActivity extends FormatActivity {

    @Override
    public void onSubmit(View v) {
        DaoSession daoSession = BaseApplication.getInstance().getDaoSession();
        if (getCurrentPosition() == 0) {
            List<FileFormat> fileList = daoSession.getFileFormatDao().addImportData();
            daoSession.getFileFormatDao().updateInTx(fileList);
        } else if (getCurrentPosition() == 1) {
            List<FileFormat> fileList = daoSession.getFileFormatDao().addExportData();
            daoSession.getFileFormatDao().updateInTx(fileList);
        }
        super.onSubmit(v);
    }
}
