/*
 * Bluetooth SPP label printer behind IDzPrinter. a(address) closes any current link, marks the
 * state Connecting and connects on a new thread. Under the object lock, that thread keeps the
 * socket only if its address is still the current request; it then starts a Reader and reports
 * Connected. Reader reports Disconnected when its stream ends, but only if its socket is still
 * current. Printing packs the label bitmap, then writes every copy on a worker thread while
 * holding the socket's lock. Callbacks come from these background threads.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.PacketReader;
import com.syrovia.common.Logger;
import com.syrovia.packet.Packet;
import com.syrovia.packet.PacketBuffer;
import com.syrovia.packet.PrinterConstants;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 蓝牙标签打印机：经蓝牙串口连接打印机，标签位图由 {@link BitmapPackage} 打包后写入串口。
 */
class DzPrinter implements IDzPrinter {
	public static final Logger log = Logger.getLogger("Bluetooth.DzPrinter");

	/**
	 * Volatile so it can be read outside the lock by print threads and j().
	 */
	private volatile b listener;
	private volatile PrinterState state = PrinterState.Disconnected;
	/**
	 * Identity of the current connect request; compared with != to reject finished connect threads
	 * that are no longer wanted.
	 */
	private PrinterAddress address;
	private PrinterInfo info;
	private BluetoothSocket socket;

	@Override
	public void a(Context context, b listener) {
		this.listener = listener;
	}

	@Override
	public synchronized boolean a(final PrinterAddress address) {
		// Null when the address is null or has no Bluetooth device, and then nothing changes.
		final BluetoothDevice device = address == null ? null : BluetoothUtils.getRemoteDevice(address.macAddress);
		if (device == null)
			return false;
		// Clears the old link and address first, so an earlier connect thread will find itself
		// stale.
		close();
		this.address = address;
		setState(address, PrinterState.Connecting);
		new Thread() {
			@Override
			public void run() {
				connect(address, device);
			}
		}.start();
		return true;
	}

	private void connect(PrinterAddress address, BluetoothDevice device) {
		// Discovery slows RFCOMM connects, so it is cancelled before the connect.
		BluetoothUtils.cancelDiscovery();
		BluetoothSocket s = null;
		try {
			s = device.createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid);
			// Blocks until connected or failed; it runs outside the lock so d(), l() and printing
			// are not held up meanwhile.
			s.connect();
		} catch (IOException e) {
			log.warn("Connect " + address.macAddress + " failed: " + e);
			BluetoothUtils.closeSocket(s);
			s = null;
		}
		synchronized (this) {
			// d() or another a(address) came first: this connection is not wanted any more.
			if (this.address != address) {
				BluetoothUtils.closeSocket(s);
				return;
			}
			if (s == null) {
				// close() also clears the address, so later stale checks see no current request.
				close();
				setState(address, PrinterState.Disconnected);
				return;
			}
			socket = s;
			info = new PrinterInfo(device.getName(), device.getAddress());
			try {
				new Reader(s).start();
			} catch (IOException e) {
				log.warn("getInputStream() failed: " + e);
			}
			setState(address, PrinterState.Connected);
			// Copied to a local so a concurrent d() clearing the field cannot leave a null between
			// the check and the call.
			b l = listener;
			if (l != null) l.a(address, info);
		}
	}

	/** 读取打印机发来的数据；连接断开时更新状态。 */
	private class Reader extends PacketReader {
		private final BluetoothSocket readerSocket;

		Reader(BluetoothSocket s) throws IOException {
			super(s.getInputStream());
			readerSocket = s;
		}

		@Override
		protected void onPacket(Packet packet) {
			log.debug("Packet: " + packet);
		}

		@Override
		protected void onCommand(String command) {
			log.debug("Command: " + command);
		}

		@Override
		protected void onStreamClosed() {
			synchronized (DzPrinter.this) {
				// A reader of a replaced or closed socket ends quietly without touching the newer
				// connection.
				if (socket == readerSocket) {
					// Saved before close() nulls the address, so the callback still names the
					// printer that dropped.
					PrinterAddress printer = address;
					close();
					setState(printer, PrinterState.Disconnected);
				}
			}
		}
	}

	private void setState(PrinterAddress printer, PrinterState newState) {
		state = newState;
		b l = listener;
		if (l != null) l.a(printer, newState);
	}

	private void close() {
		BluetoothUtils.closeSocket(socket);
		socket = null;
		info = null;
		address = null;
		// Sets the state without a callback; callers that need the listener told call setState
		// afterwards.
		state = PrinterState.Disconnected;
	}

	@Override
	public synchronized void d() {
		// The listener is cleared before close, so a deliberate disconnect fires no callback.
		listener = null;
		close();
	}

	@Override
	public PrinterState j() {
		return state;
	}

	@Override
	public synchronized PrinterInfo l() {
		return info;
	}

	@Override
	public synchronized boolean a(com.syrovia.lpapi.b label, Bundle options) {
		// Snapshot taken under the lock; the job keeps writing to this socket even if a reconnect
		// replaces it.
		final BluetoothSocket s = socket;
		final Bitmap bitmap = label == null ? null : label.getBitmap();
		if (s == null || bitmap == null)
			return false;
		BitmapPackage bitmapPackage = new BitmapPackage(PrinterConstants.printerParam);
		if (!bitmapPackage.printBitmap(bitmap, options))
			return false;
		final PacketBuffer.BufferChain buffers = bitmapPackage.getBuffer();
		// Missing options give 1 copy and values below 1 are raised to 1: 0 gives 1, 3 gives 3.
		final int copies = options == null ? 1 : Math.max(1, options.getInt("PRINT_COPIES", 1));
		// Captured now so the result callback names the printer the job was sent to, not whatever
		// is connected later.
		final PrinterAddress printer = address;
		new Thread() {
			@Override
			public void run() {
				PrintProgress progress = PrintProgress.Success;
				try {
					// Locking the socket keeps two print threads from interleaving their bytes on
					// one connection.
					synchronized (s) {
						OutputStream out = s.getOutputStream();
						for (int i = 0; i < copies; i++) {
							// Each copy resends the whole buffer chain from its head.
							for (PacketBuffer.BufferNode p = buffers.getHead(); p != null; p = p.getNext())
								out.write(p.getBuffer(), 0, p.getLength());
						}
						out.flush();
					}
				} catch (IOException e) {
					log.warn("Print failed: " + e);
					progress = PrintProgress.Failed;
				}
				b l = listener;
				if (l != null) l.a(printer, bitmap, progress, null);
			}
		}.start();
		return true;
	}
}
