/*
 * Prints receipt lines on a network ESC/POS printer over a plain TCP socket. The constructor reads
 * host and port from the app settings. isReachable() opens the socket and keeps its output stream
 * in the shared fields, and printLines() writes the job and then always closes the socket, so each
 * print needs its own successful isReachable() call first.
 */
package com.jalnevel.sale.util;

import android.content.Context;

import com.jalnevel.sale.ui.BaseApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 网络打印机（ESC/POS，TCP），地址和端口取自打印设置（SP_PRINT_WIFI_HOST、SP_PRINT_WIFI_PORT）。
 * 网络操作，不能在主线程中调用。
 */
public class WifiPrinter {

	private final String host;
	private final int port;
	/**
	 * Non-null only between a successful isReachable() and the next close(); printLines uses the
	 * stream's nullness as its "connected" check.
	 */
	private Socket socket = null;
	private OutputStream outputStream = null;

	public WifiPrinter(Context context) {
		PrefStore settings = BaseApplication.getInstance().getSettings();
		host = settings.getStringOr("SP_PRINT_WIFI_HOST", "");
		port = settings.getInt("SP_PRINT_WIFI_PORT");
	}

	/**
	 * 连接打印机，3 秒超时。
	 * @return 是否已连接
	 */
	public boolean isReachable() {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 3000);
			outputStream = socket.getOutputStream();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Drops a half-opened socket so outputStream stays null and a later printLines() sends
			// nothing.
			close();
			return false;
		}
	}

	/**
	 * 发送各行（GBK 编码，每行自带换行），然后换行、切纸并断开连接。须先 isReachable() 连接。
	 */
	public void printLines(List<String> lines) {
		if (outputStream == null) {
			return;
		}
		try {
			// 走纸一行，行间距 1/6 英寸
			outputStream.write(new byte[] { 0x1b, 0x64, 0x01 });
			outputStream.write(new byte[] { 0x1b, 0x32 });
			for (String line : lines) {
				// getBytes can throw UnsupportedEncodingException, which is an IOException, so it
				// ends the job through the catch below.
				outputStream.write(line.getBytes("gbk"));
			}
			outputStream.write(10);
			// 切纸
			outputStream.write(new byte[] { 0x1d, 0x56, 0x00 });
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure alike, so one connection serves exactly one print job.
			close();
		}
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = null;
		outputStream = null;
	}
}
