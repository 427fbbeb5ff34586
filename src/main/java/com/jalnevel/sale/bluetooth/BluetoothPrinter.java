/*
 * Wraps one RFCOMM connection to a Bluetooth printer, identified by its hardware address, and
 * sends GBK-encoded text to it. The constructor only resolves the remote device. connect must
 * succeed before printText or printLines will send anything, since both check the connected flag
 * and otherwise show a toast. printLines writes on a new background thread; on any failure it
 * disconnects and clears the printer held by BaseApplication, so the application no longer holds
 * this instance afterwards.
 */
package com.jalnevel.sale.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.Toast;

import com.jalnevel.sale.ui.BaseApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙打印机封装
 */
public class BluetoothPrinter {

	private static final UUID sppUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB"); // Serial Port

	private Context context = null;
	private String address = null;
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	private OutputStream outputStream = null;
	/**
	 * Set only after the socket connects and its output stream is obtained, and cleared first in
	 * disconnect; both print methods send nothing while it is false.
	 */
	private boolean connected = false;

	final String[] labels = { "复位打印机", "标准ASCII字体", "压缩ASCII字体", "字体不放大",
			"宽高加倍", "取消加粗模式", "选择加粗模式", "取消倒置打印", "选择倒置打印", "取消黑白反显",
			"选择黑白反显", "取消顺时针旋转90°", "选择顺时针旋转90°" };

	final byte[][] commandBytes = { { 0x1b, 0x40 }, { 0x1b, 0x4d, 0x00 },
			{ 0x1b, 0x4d, 0x01 }, { 0x1d, 0x21, 0x00 }, { 0x1d, 0x21, 0x11 },
			{ 0x1b, 0x45, 0x00 }, { 0x1b, 0x45, 0x01 }, { 0x1b, 0x7b, 0x00 },
			{ 0x1b, 0x7b, 0x01 }, { 0x1d, 0x42, 0x00 }, { 0x1d, 0x42, 0x01 },
			{ 0x1b, 0x56, 0x00 }, { 0x1b, 0x56, 0x01 } };

	public BluetoothPrinter(Context context, String address) {
		this.context = context;
		this.address = address;
		// getRemoteDevice throws IllegalArgumentException for a string that is not a valid
		// Bluetooth hardware address.
		this.device = this.adapter.getRemoteDevice(this.address);
	}

	/**
	 * Returns true without doing anything when already connected. Otherwise it creates a socket
	 * for the serial port service and blocks in connect() until that succeeds or fails. On any
	 * exception it closes the half-open socket and returns false, leaving connected false so the
	 * call can be retried. Because it blocks, it has to run off the UI thread, as DeviceScanner's
	 * ConnectWaiter does.
	 */
	public boolean connect() {
		boolean ok = true;

		if (this.connected == false) {
			try {
				this.socket = this.device.createRfcommSocketToServiceRecord(sppUuid);
				this.socket.connect();
				this.outputStream = this.socket.getOutputStream();
				this.connected = true;
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
				if (this.socket != null) {
					try {
						this.socket.close();
					} catch (IOException ce) {
						ce.printStackTrace();
					}
				}
			}
		}

		return ok;
	}

	public void disconnect() {
		this.connected = false;
		try {
			this.socket.close();
			this.outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void printText(String text, String label) {
		if (this.connected) {
			try {
				// Encoded as GBK so Chinese characters reach the printer as double-byte codes;
				// characters GBK cannot represent become replacement bytes.
				byte[] bytes = text.getBytes("gbk");
				this.outputStream.write(bytes, 0, bytes.length);
				this.outputStream.flush();
			} catch (IOException e) {
				// The toast is made on the calling thread, so printText needs a thread with a
				// Looper, normally the UI thread.
				Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
		}
	}

	public void printLines(final List<String> lines) {
		if (this.connected) {
			// Writing runs off the caller's thread because the per-line sleep below holds it for
			// 125 ms per line; for example, 20 lines take at least 2.5 s.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						byte[] setupBytes = { 0x1b, // ESC
								0x32 // 设置为1/6英寸
						};
						byte[] blankBytes = { 0x1b, // ESC
								0x64, // d
								0x01 // lines's number
						};
						// 增加适当的空行
						outputStream.write(blankBytes, 0, blankBytes.length);

						// 设置默认行间距
						outputStream.write(setupBytes, 0, setupBytes.length);
						// 发送打印信息
						for (String line : lines) {
							// Each line is written as-is with no newline appended, so callers must
							// put line breaks into the strings themselves.
							byte[] bytes = line.getBytes("gbk");
							outputStream.write(bytes);
							Thread.sleep(125);
						}
						// 打印缓冲区内容并换行
						outputStream.write(10);
						// 切纸（Paper Cutting）
						byte[] cuttingBytes = { 0x1d, // GS
								0x56, // V
								0x00
						};
						// 发送相关设置到打印机
						outputStream.write(cuttingBytes, 0, cuttingBytes.length);
						outputStream.flush();
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, including an IOException from a dropped link, closes the
						// connection and drops the application-wide printer, so a later print
						// finds no printer rather than a dead socket.
						disconnect();
						BaseApplication.getInstance().setBluetoothPrinter(null);
					}
				}
			}).start();
		} else {
			Toast.makeText(context, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
			// An unconnected printer is also cleared from BaseApplication, so it is not kept as
			// the current printer.
			BaseApplication.getInstance().setBluetoothPrinter(null);
		}
	}
}
