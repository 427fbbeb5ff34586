/*
 * Printer model parameters. The constructor takes the full set but keeps only the resolution and
 * head width; the resolution converts label units to dots.
 */
package com.syrovia.printer;

/**
 * 打印机参数定义
 */
public interface IDzPrinter2 {

	/**
	 * 打印机型号参数，见 {@link com.syrovia.packet.PrinterConstants#printerParam}。
	 */
	class PrinterParam {
		/** 打印分辨率（每英寸点数） */
		public final int printerDPI;
		/** 打印头宽度（点数） */
		public final int printerWidth;

		/**
		 * Only printerDPI and printerWidth are stored; the other arguments are accepted and not
		 * kept.
		 */
		public PrinterParam(int deviceType, String deviceName, String hardwareVersion, String softwareVersion,
				String deviceAddress, int addressType, int printerDPI, int printerWidth, int printDensity,
				int printSpeed, int gapType, int printQuality, int gapLength, int motorMode, int timeout,
				int protocolVersion, int[] paramsA, int[] paramsB, int[] paramsC) {
			this.printerDPI = printerDPI;
			this.printerWidth = printerWidth;
		}
	}
}
