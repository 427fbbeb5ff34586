/*
 * Splits a byte stream into binary packets and text commands and passes each to the subclass
 * through onPacket or onCommand. onByte wraps processByte in a timing filter, while processByte
 * appends to a 512-byte buffer and decides when a unit is complete or invalid.
 */
package com.syrovia.bluetooth;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.StringUtils;
import com.syrovia.packet.Packet;

import java.io.InputStream;
import java.io.InvalidObjectException;

public abstract class PacketReader extends SocketReader {

	public PacketReader(InputStream input) {
		super(input);
	}

	@Override
	protected void onByte(byte b) {
		long now = SystemClock.uptimeMillis();

		// ignoreUntil is 0 in normal mode, positive as the deadline for finishing a partial unit,
		// and negative as minus the end of a quiet period in which bytes are dropped. A byte at or
		// past a positive deadline discards the stale data and is itself dropped if it arrives
		// within one second of that deadline.
		if (ignoreUntil != 0) {
			if (ignoreUntil > 0) {
				if (now >= ignoreUntil) {
					if (bufferLength != 0) {
						log.warn("Ignored data: " + DzArrays.toHexString(buffer, 0, bufferLength));
						bufferLength = 0;
					}

					if (now < ignoreUntil + 1000) {
						log.warn("Ignored data: 0x" + ByteUtils.toHex(b));
						ignoreUntil = -(now + 1000);
						return;
					}
				}
			} else {
				// Each dropped byte moves the quiet period to one second after its arrival.
				// Example: an error at 5000 ms sets -6000, a byte at 5500 is dropped and sets
				// -6500, and a byte at 6600 is processed.
				if (now < -ignoreUntil) {
					log.warn("Ignored data: 0x" + ByteUtils.toHex(b));
					ignoreUntil = -(now + 1000);
					return;
				}
			}
		}

		if (processByte(b)) {
			if (bufferLength > 0) {
				// A partial unit must be completed within ten seconds of its latest byte.
				ignoreUntil = now + 10000;
			} else {
				ignoreUntil = 0;
			}
		} else {
			// Invalid data clears the buffer and starts a one-second quiet period.
			ignoreUntil = -(now + 1000);
			bufferLength = 0;
		}
	}

	protected boolean processByte(byte b) {
		// 预防缓冲区溢出
		if (bufferLength >= buffer.length) {
			log.warn("Package exceeds max package size!");
			return false;
		}

		buffer[bufferLength++] = b;
		// A buffer that starts with the marker is parsed again after every byte; null from parse
		// means the packet is not complete yet.
		if (buffer[0] == Packet.startMarkerAlt) {
			try {
				Packet packet = Packet.parse(buffer, 0, bufferLength);
				if (packet != null) {
					// 成功读取一个数据包数据
					if (log.isDebugEnabled())
						log.debug("onReadPackage: " + DzArrays.toHexString(buffer, 0, bufferLength));

					onPacket(packet);
					bufferLength = 0;
				}
			} catch (InvalidObjectException e) {
				log.warn("Invalid package: " + DzArrays.toHexString(buffer, 0, bufferLength));
				return false;		// 错误的包数据
			}
		} else if (buffer[0] < 0 || buffer[0] >= 127) {
			// Reached when the first byte is neither the marker nor within 0 to 126; bytes are
			// signed, so 0x80 and above are negative here.
			log.warn("Invalid leading byte: " + DzArrays.toHexString(buffer, 0, bufferLength));
			return false;		// 错误的命令
		} else if (b == 0 || b == 0x0d || b == 0x0a) {
			// A terminator on its own is dropped without calling onCommand.
			if (bufferLength > 1) {
				// 成功读取一个命令数据，以 0 或 0x0d/0x0a 结尾的
				String command = StringUtils.fromBytes(buffer, 0, bufferLength);
				if (command == null) {
					log.warn("Invalid command: " + DzArrays.toHexString(buffer, 0, bufferLength));
					return false;		// 错误的命令
				}

				command = command.trim();
				if ( ! TextUtils.isEmpty(command)) {
					if (log.isDebugEnabled())
						log.debug("onReadCommand: " + command);

					onCommand(command);
				}
			}

			bufferLength = 0;
		}

		return true;
	}

	protected final byte[] buffer = new byte[512];
	protected int bufferLength = 0;
	protected long ignoreUntil = 0;

	protected abstract void onPacket(Packet packet);
	protected abstract void onCommand(String command);

}
