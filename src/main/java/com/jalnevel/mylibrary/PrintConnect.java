/*
 * Opens the printer head for the board chosen through setNew7s and prints bitmaps on background
 * threads until stop closes the stream.
 */
package com.jalnevel.mylibrary;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 7 寸机内置打印头：构造时打开打印头，getos() 是写入打印数据（ESC/POS）的输出流。
 */
public class PrintConnect {
	private static boolean new7s;

	private OutputStream os;

	/**
	 * @param isNew7s true：msm8909 主板，false：8610 主板
	 */
	public static void setNew7s(boolean isNew7s) {
		new7s = isNew7s;
	}

	public PrintConnect(Context context) {
		// The board is read here, so setNew7s must be called before construction.
		os = ScanPrintDevice.openPrintHead(new7s ? "msm8909" : "8610");
	}

	/** 打印头的输出流；未打开或已关闭时为null。 */
	public OutputStream getos() {
		return os;
	}

	/**
	 * 在后台线程中打印图片（光栅位图），然后走纸3行。
	 */
	public void send(final Bitmap bitmap) {
		// Keeps the stream in a local so that a later stop, which nulls the field, does not pull
		// it away from the worker.
		final OutputStream out = os;
		if (out == null || bitmap == null) {
			return;
		}
		final byte[] raster = PicFromPrintUtils.toRaster(bitmap);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking on the stream keeps two sends from interleaving their bytes.
				synchronized (out) {
					try {
						out.write(raster);
						out.write(new byte[] { 0x1b, 0x64, 0x03 });
						out.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/** 关闭打印头。 */
	public void stop() {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			os = null;
		}
	}
}
