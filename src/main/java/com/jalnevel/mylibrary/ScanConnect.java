/*
 * Opens the scanner for the chosen board and routes its results to ScanEvent. Key presses start
 * scans only after open has run.
 */
package com.jalnevel.mylibrary;

import android.content.Context;
import android.view.KeyEvent;

/**
 * 扫描头：init() 打开 7 寸机的扫描头，按扫描键（F1–F4）时触发扫描，扫到的条码交给 {@link ScanEvent}。
 */
public class ScanConnect {
	private static boolean new7s;
	private static boolean opened;

	/**
	 * @param isNew7s true：msm8909 主板，false：8610 主板
	 */
	public static void setNew7s(boolean isNew7s, Context context) {
		new7s = isNew7s;
	}

	public static void init() {
		// setNew7s must come first, since the board is read here.
		open(new7s ? "msm8909" : "8610");
	}

	static void open(String board) {
		ScanPrintDevice.openScanner(board, new ScanPrintDevice.ScanListener() {
			@Override
			public void onScan(String code) {
				ScanEvent.post(code);
			}
		});
		opened = true;
	}

	/**
	 * 按键事件。扫描头已打开时，扫描键触发一次扫描，其它按键不处理。
	 */
	public static void receive(int keyCode) {
		// Only F1 to F4 inclusive trigger a scan; any other key is ignored.
		if (opened && keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F4) {
			ScanPrintDevice.trigger();
		}
	}
}
