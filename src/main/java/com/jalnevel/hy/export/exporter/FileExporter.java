/*
 * Exports a list of objects to a tab-separated UTF-8 text file whose columns come from a layout
 * table in an SQLite database. export first reads the field names, titles and number patterns for
 * one type in export order and closes the database. It then writes a title line and one line per
 * row. Each cell is read from the row object by reflection on the field name (value) and turned
 * into text by format. The three lists stay index aligned throughout.
 */
package com.jalnevel.hy.export.exporter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalnevel.sale.dao.FileFormatDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows to a text file by the export layout stored in the format table: a title line, then
 * one line per row, tab separated, holding the fields marked for export in their export order.
 */
public class FileExporter {

	/**
	 * @return false when the layout of this type marks no field for export (nothing is written)
	 */
	public boolean export(Context context, String dbPath, int dbVersion, String table, String type,
			String fileName, List<?> rows) throws IOException {
		// Opens the database at dbPath only to read it. Its create and upgrade hooks do nothing.
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbPath, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		List<String> names = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		List<String> formats = new ArrayList<String>();
		try {
			// Only rows of this type flagged Y are read, ordered by export number. With A numbered
			// 2 and B numbered 1, the file's columns are B then A.
			Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT "
					+ FileFormatDao.Properties.CfieldName.columnName + ", "
					+ FileFormatDao.Properties.Ctitle.columnName + ", "
					+ FileFormatDao.Properties.CFormatStr.columnName + " FROM " + table
					+ " WHERE " + FileFormatDao.Properties.Ctype.columnName + " = ? AND "
					+ FileFormatDao.Properties.Bexportflag.columnName + " = ? ORDER BY "
					+ FileFormatDao.Properties.Nexportno.columnName, new String[] { type, "Y" });
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
				titles.add(cursor.getString(1));
				formats.add(cursor.getString(2));
			}
			cursor.close();
		} finally {
			helper.close();
		}
		// Returns before the file is touched, so no empty file is created.
		if (names.isEmpty()) {
			return false;
		}
		File file = new File(fileName);
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(TextUtils.join("\t", titles) + "\r\n");
			for (Object row : rows) {
				List<String> values = new ArrayList<String>();
				for (int i = 0; i < names.size(); i++) {
					values.add(format(value(row, names.get(i)), formats.get(i)));
				}
				writer.write(TextUtils.join("\t", values) + "\r\n");
			}
		} finally {
			writer.close();
		}
		return true;
	}

	/**
	 * getDeclaredField looks only at the row's own class. A field inherited from a superclass is
	 * not found, and the export ends with an IOException naming it.
	 */
	private static Object value(Object row, String name) throws IOException {
		try {
			Field field = row.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(row);
		} catch (Exception e) {
			throw new IOException("no field " + name + " in " + row.getClass().getSimpleName(), e);
		}
	}

	/**
	 * Null gives an empty cell. A Number with a pattern goes through DecimalFormat, so 3.5 with
	 * 0.00 becomes 3.50. Any other value, or a number without a pattern, uses toString.
	 */
	private static String format(Object value, String format) {
		if (value == null) {
			return "";
		}
		if (value instanceof Number && !TextUtils.isEmpty(format)) {
			return new DecimalFormat(format).format(value);
		}
		return value.toString();
	}
}
