package com.jalnevel.mylibrary;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the terminals' hardware: the scan engine and the thermal print head of the 7-inch
 * terminals (8610 and msm8909 boards, driven on the device through the native GPIO library
 * libsetGPIO.obm that ScanPrint7s loads, and their serial lines) and the A9's scan engine.
 * A test puts a barcode in front of the engine with present(code); the next trigger (a scan key)
 * hands it to the listener. The print head keeps what is written to it; printed() takes it.
 */
public class ScanPrintDevice {
	public interface ScanListener {
		void onScan(String code);
	}

	private static ScanListener scanner;
	private static String presented;
	private static final ByteArrayOutputStream head = new ByteArrayOutputStream();

	/** Powers the board's scan engine; the barcodes it reads go to listener. */
	public static void openScanner(String board, ScanListener listener) {
		scanner = listener;
	}

	/** The engine reads the barcode in front of it, if there is one. */
	public static synchronized void trigger() {
		String code = presented;
		presented = null;
		if (code != null && scanner != null) {
			scanner.onScan(code);
		}
	}

	public static OutputStream openPrintHead(String board) {
		return head;
	}

	public static synchronized void present(String code) {
		presented = code;
	}

	/** The bytes the print head received since the last call. */
	public static byte[] printed() {
		synchronized (head) {
			byte[] bytes = head.toByteArray();
			head.reset();
			return bytes;
		}
	}
}
