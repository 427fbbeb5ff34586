/*
 * Byte-to-hex and unsigned helpers, plus a public int read position.
 */
package com.syrovia.common;

/**
 * 字节操作支持类。实例用作读取位置（游标），读取后向后移动。
 */
public class ByteUtils {
	/** 当前位置 */
	public int value;

	public ByteUtils(int value) {
		this.value = value;
	}

	/**
	 * 转换为两位16进制字符串，例如 0x1f 返回 "1F"。
	 */
	public static String toHex(byte b) {
		// Masking with 0xff makes the byte unsigned first; (byte) 0xF0 is -16 but prints as "F0"
		// and converts to 240.
		return String.format("%02X", b & 0xff);
	}

	/**
	 * 转换为无符号数值 [0,255]。
	 */
	public static int toUnsigned(byte b) {
		return b & 0xff;
	}
}
