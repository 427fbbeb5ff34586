/*
 * Models a frame made of a start marker, a command byte, a length of one or two bytes, the payload
 * and a check byte. parse decodes a frame, the read methods walk the payload with a cursor held by
 * the caller, and toBytes encodes a frame. The static markers are shared by every caller: toBytes
 * writes startMarker while parse expects startMarkerAlt, and both are 0x1f until useAltMarkers
 * sets 0xaa and 0xbb.
 */
package com.syrovia.packet;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.StringUtils;

import java.io.InvalidObjectException;
import java.util.Arrays;

public class Packet {

	public static byte startMarker = 0x1f;
	public static byte startMarkerAlt = 0x1f;

	public static void resetMarkers() {
		startMarker = 0x1f;
		startMarkerAlt = 0x1f;
	}

	public static void useAltMarkers() {
		startMarker = (byte)0xaa;
		startMarkerAlt = (byte)0xbb;
	}

	/**
	 * Returns null while the bytes from start to end do not yet hold a whole frame, and throws on
	 * a wrong first byte or a failed check.
	 */
	public static Packet parse(byte[] data, int start, int end) throws InvalidObjectException {
		if (data[start] != startMarkerAlt)
			throw new InvalidObjectException("Package should start with 0x" + ByteUtils.toHex(startMarkerAlt));

		int size = end - start;
		// 总数据长度，最小4个字节（包标记、命令字、长度1字节、CRC或0x88）
		if (size < 4)
			return null;

		Packet result;
		// A length byte of 0xc0 or more starts the two-byte form: its low six bits and the next
		// byte give the length, so c1 00 means 256 payload bytes in a 261-byte frame. In both
		// forms a final byte of 0x88 skips the check.
		if (ByteUtils.toUnsigned(data[start + 2]) >= 0xc0) {
			// 包长度字节（2字节）
			// 总数据长度，最小5个字节（包标记、命令字、长度2字节、CRC或0x88）
			if (size < 5)
				return null;

			// 包长度
			int dataLength = ((ByteUtils.toUnsigned(data[start + 2]) & ~0xc0) << 8)
					+ ByteUtils.toUnsigned(data[start + 3]);

			// 总数据长度，至少需要 包标记、命令字、包长度（1或2字节）、包数据、CRC或0x88
			if (size < dataLength + 5)
				return null;

			// 末尾为 0x88 时不做 CRC 校验
			if (data[start + dataLength + 4] != (byte)0x88
					&& checksum(data, start + 1, start + dataLength + 5) != 0)
				throw new InvalidObjectException("Package CRC error!");

			result = dataLength <= 0 ? new Packet(data[start + 1]) : new Packet(data[start + 1], Arrays.copyOfRange(data, start + 4, start + dataLength + 4));
		} else {
			// 包长度字节（1字节）
			// 包长度
			int dataLength = ByteUtils.toUnsigned(data[start + 2]);

			// 总数据长度，至少需要 包标记、命令字、包长度（1或2字节）、包数据、CRC或0x88
			if (size < dataLength + 4)
				return null;

			// 末尾为 0x88 时不做 CRC 校验
			if (data[start + dataLength + 3] != (byte)0x88
					&& checksum(data, start + 1, start + dataLength + 4) != 0)
				throw new InvalidObjectException("Package CRC error!");

			// In the one-byte form a frame is its payload plus four bytes; a zero length yields
			// the shared EMPTY payload.
			result = dataLength <= 0 ? new Packet(data[start + 1]) : new Packet(data[start + 1], Arrays.copyOfRange(data, start + 3, start + dataLength + 3));
		}

		return result;
	}

	public Packet(byte command) {
		this.command = command;
		this.data = EMPTY;
	}

	public Packet(byte command, byte[] data) {
		this.command = command;
		this.data = data == null ? EMPTY : data;
	}

	public Packet(byte command, byte[] data1, int start1, int end1, byte[] data2, int start2, int end2) {
		this.command = command;
		this.data = new byte[(end1 - start1) + (end2 - start2)];

		DzArrays.arraycopy(this.data, 0, data1, start1, end1);
		DzArrays.arraycopy(this.data, end1 - start1, data2, start2, end2);
	}

	public Packet(byte command, byte data) {
		this.command = command;
		this.data = new byte[1];
		this.data[0] = data;
	}

	/**
	 * With isLe, 300 (0x012c) becomes c1 2c and 0x20 stays a single byte; without it, two bytes
	 * are written with the high byte first.
	 */
	public Packet(byte command, short data, boolean isLe) {
		this.command = command;

		if (isLe) {
			if (data >= 0xc0) {
				this.data = new byte[2];
				this.data[0] = (byte)((data >>> 8) | 0xc0);
				this.data[1] = (byte)(data & 0xff);
			} else {
				this.data = new byte[1];
				this.data[0] = (byte)(data & 0xff);
			}
		} else {
			this.data = new byte[2];
			this.data[0] = (byte)(data >>> 8);
			this.data[1] = (byte)(data & 0xff);
		}
	}

	public byte readByte() {
		return readByteAt(new ByteUtils(0), (byte)0);
	}

	public byte readByteOrDefault(byte def) {
		return readByteAt(new ByteUtils(0), def);
	}

	/**
	 * 读取当前包的一个字节数值
	 */
	public byte readByteAt(ByteUtils pos, byte def) {
		// pos is a cursor kept across calls: a read advances pos.value, and a read past the end
		// returns def without moving it.
		if (pos == null || pos.value >= getLength())
			return def;

		byte result = data[pos.value++];
		return result;
	}

	public short readShortOrDefault(short def) {
		return readShortAt(new ByteUtils(0), def);
	}

	/**
	 * 读取当前包的两个字节数值
	 */
	public short readShortAt(ByteUtils pos, short def) {
		// Reads the high byte first, so 01 02 gives 258; with one byte left that byte is returned
		// unsigned and the cursor moves by one.
		if (pos == null || pos.value + 1 >= getLength()) {
			if (pos != null && pos.value < getLength())
				def = (short)ByteUtils.toUnsigned(data[pos.value++]);
			return def;
		}

		short result = (short)((ByteUtils.toUnsigned(data[pos.value]) << 8) | ByteUtils.toUnsigned(data[pos.value + 1]));
		pos.value += 2;
		return result;
	}

	public short readLength() {
		return readLengthAt(new ByteUtils(0), (short)0);
	}

	public short readLengthOrDefault(short def) {
		return readLengthAt(new ByteUtils(0), def);
	}

	/**
	 * 假定当前包为“包长度字节1或者2字节”，读取长度值
	 */
	public short readLengthAt(ByteUtils pos, short def) {
		if (pos == null || pos.value >= getLength())
			return def;

		int result = ByteUtils.toUnsigned(data[pos.value]);
		// Both top bits set select the two-byte form when a second byte exists, so c1 00
		// reads as 256.
		if ((result & 0xc0) == 0xc0 && pos.value + 1 < getLength()) {
			result = ((result & ~0xc0) << 8) + ByteUtils.toUnsigned(data[pos.value + 1]);
			pos.value += 2;
		} else
			pos.value++;

		return (short)result;
	}

	public String readString() {
		return readStringOrDefault(null);
	}

	public String readStringOrDefault(String def) {
		if (getLength() <= 0)
			return def;

		// Decodes the whole payload whatever any cursor says; a null result falls back to def.
		String result = StringUtils.fromBytes(this.data);
		if (result == null)
			return def;
		return result;
	}

	public int[] readIntArray() {
		// Each byte becomes 0 to 255; an empty payload gives null, not an empty array.
		int len = getLength();
		if (len <= 0)
			return null;

		int[] result = new int[len];
		for (int i = 0; i < len; i++) {
			result[i] = ByteUtils.toUnsigned(this.data[i]);
		}

		return result;
	}

	public static byte checksum(byte[] data, int offset, int end) {
		// Returns the complement of the low byte of the unsigned sum. For command 01 with no
		// payload the check byte is 0xfe, and summing 01 00 fe gives 0xff, whose complement is 0,
		// the value parse requires.
		int result = 0;
		while (offset < end) {
			result += ByteUtils.toUnsigned(data[offset++]);
		}

		return (byte)~result;
	}

	public final byte command;
	public final byte[] data;
	public static final byte[] EMPTY = new byte[0];

	public int getLength() {
		return data.length;
	}

	public int getEncodedSize() {
		int dataLength = getLength();
		// Marker, command, one length byte and check byte add four, and the two-byte length form
		// adds one more.
		if (dataLength >= 0xc0)
			return dataLength + 5;
		return dataLength + 4;
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[getEncodedSize()];
		int i = 0;

		bytes[i++] = startMarker;
		bytes[i++] = command;

		int dataLength = getLength();
		if (dataLength >= 0xc0) {
			bytes[i++] = (byte)((dataLength >>> 8) | 0xc0);
			bytes[i++] = (byte)(dataLength & 0xff);
			DzArrays.arraycopy(bytes, i, data, 0, dataLength);
			// The index on the left is evaluated first, so i becomes the check byte's position and
			// the checksum covers bytes 1 up to it. Command 01 with no payload encodes as 1f 01 00
			// fe.
			bytes[i += dataLength] = checksum(bytes, 1, i++);
		} else {
			bytes[i++] = (byte)(dataLength & 0xff);
			DzArrays.arraycopy(bytes, i, data, 0, dataLength);
			bytes[i += dataLength] = checksum(bytes, 1, i++);
		}

		return bytes;
	}

	@Override
	public String toString() {
		return DzArrays.toHexString(toBytes(), DzArrays.HexSeperator.WithOx);
	}

	public static int writeLength(byte[] data, int index, short len) {
		// Uses the same length form that parse reads and returns the index just after the length
		// bytes.
		if (len >= 0xc0) {
			data[index + 0] = (byte)((len >>> 8) | 0xc0);
			data[index + 1] = (byte)(len & 0xff);
			return index + 2;
		} else {
			data[index + 0] = (byte)len;
			return index + 1;
		}
	}
}
