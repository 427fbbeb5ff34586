/*
 * Context wrapper that treats a database name as a full file path. When external storage is
 * mounted, it creates that file and its parent folders, and SQLite then opens the database from
 * there.
 */
package com.jalnevel.sale.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SdCardContext extends ContextWrapper {

    public SdCardContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // Stays null when storage is not mounted or the file cannot be created.
        File result = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
        } else {
            boolean success = false;
            // name must be a full path. A bare name has no parent, and new File with a null parent
            // path throws.
            String dbDir = new File(name).getParent();
            File dirFile = new File(dbDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File dbFile = new File(name);
            if (!dbFile.exists()) {
                try {
                    //在SD卡中创建一个文件
                    success = dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // An existing file is reused as is.
                success = true;
            }
            if (success) {
                result = dbFile;
            }
        }
        return result;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// Both overloads open the file from getDatabasePath directly.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}
}
