/*
 * Holds fixed parameter arrays and one shared IDzPrinter2.PrinterParam that is built from them
 * when the class loads.
 */
package com.syrovia.packet;

import com.syrovia.printer.IDzPrinter2;

/**
 * 常量定义
 */
public final class PrinterConstants {

	/******************** 全局常量定义，和打印机有关的一些常量定义 ********************/

	public static final int[] paramsA = new int[] {
		0x0000, 0x0002
	};

	public static final int[] paramsB = new int[] {
		0x0000, 0x0016, 0x000c
	};

	public static final int[] paramsC = new int[] {
		0x0011, 0x0001
	};

	/**
	 * Static fields are initialised in textual order, so this field must stay below the three
	 * arrays it uses.
	 */
	public static final IDzPrinter2.PrinterParam printerParam = new IDzPrinter2.PrinterParam(
		2,
		"DPXX-XXXXXXXX", "2.0", "2.0.2016.128", "", 0,
		203, 384, 5, 2, 1, 2, 300, 0, 15,
		0x0011, paramsA, paramsB, paramsC
	);
}
