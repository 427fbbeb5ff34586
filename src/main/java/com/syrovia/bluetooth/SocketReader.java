/*
 * Reads an input stream one byte at a time on its own thread and hands each byte to onByte, then
 * calls onStreamClosed once the stream ends or read throws. The thread is built in the constructor
 * but runs only after start.
 */
package com.syrovia.bluetooth;

import com.syrovia.common.Logger;

import java.io.IOException;
import java.io.InputStream;

public abstract class SocketReader {

	public SocketReader(InputStream input) {
		this(input, 8);
	}

	public SocketReader(InputStream input, int priority) {
		this.input = input;

		t = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						// onByte and onStreamClosed run on this reader thread, not on the caller's
						// thread.
						int value = SocketReader.this.input.read();
						if (value < 0) {
							log.info("read() return -1.");
							break;
						}
						onByte((byte)value);
					}
				} catch (IOException e) {
					log.info("read() exception!");
				}

				onStreamClosed();
			}
		};
		t.setPriority(priority);
	}

	/** Starts reading; called once the subclass is built, since onByte uses its fields. */
	public void start() {
		t.start();
	}

	private final Thread t;

	protected final InputStream input;

	protected abstract void onStreamClosed();

	protected abstract void onByte(byte b);

	public static final Logger log = Logger.getLogger("Bluetooth.SocketReader");
}
