/*
 * Sends text lines to a printer stream on a new background thread, and send returns true at once,
 * so write failures are never reported to the caller and only print a stack trace.
 */
package com.jalnevel.sale.util;

import java.io.OutputStream;
import java.util.List;

/**
 * 这个类用来统一发送给打印设备。
 * 每行之间间隔 125 毫秒逐行发送。
 */
public class PrinterSender {

	/**
	 * 在后台线程中发送字节，立即返回 true
	 */
	public static boolean send(final OutputStream out, final List<String> list) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] lineSpacing = new byte[] { (byte) 0x1b, (byte) 0x32 };
				byte[] feed = new byte[] { (byte) 0x1b, (byte) 0x64, (byte) 0x01 };
				
				try {
					// Locking on the stream keeps the lines of two concurrent sends to one printer
					// from interleaving.
					synchronized (out) {
						out.write(feed, 0, feed.length);
						out.write(lineSpacing, 0, lineSpacing.length);
						Thread.sleep(125);

						for(String str : list)
						{
							out.write(str.getBytes("gbk"));
							Thread.sleep(125);
						}
					
						out.write(0x0A);
						out.flush();
					}
				} catch (Exception ex) {
						ex.printStackTrace();
				} 
			}

		}).start();
		return true;
	}
}
