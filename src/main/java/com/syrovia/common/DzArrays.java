package com.syrovia.common;

/**
 * 字节数组操作支持类
 */
public final class DzArrays {
	/** 16进制格式中，每个byte之间的分隔方式 */
	public enum HexSeperator {
		// @formatter:off
		/** 无分隔 */          None,
		/** 使用空格分隔 */    Space,
		/** 使用“, 0x”分隔，首个byte前加“0x” */  WithOx,
		// @formatter:on
	}

	/**
	 * Dump byte数组为格式化字符串，例如： "0x21, 0x12, 0x34, 0x45, 0x67, 0x89"
	 * 
	 * @param bytes
	 *            要Dump的数组
	 * @param type
	 *            每个byte之间的分隔方式
	 * @return String，如果byte数组为null，则返回null。否则，返回Dump后的字符串。
	 */
	public static String toHexString(byte[] bytes, HexSeperator type) {
		return bytes == null ? null : toHexString(bytes, 0, bytes.length, type);
	}

	/**
	 * Dump byte数组为格式化字符串，例如： "0x21, 0x12, 0x34, 0x45, 0x67, 0x89"
	 * 
	 * @param bytes
	 *            要Dump的数组
	 * @param start
	 *            要dump的开始位置，最小为0
	 * @param end
	 *            要dump的结束位置，负数表示到bytes的末尾
	 * @return String，如果byte数组为null，则返回null。否则，返回Dump后的字符串。
	 */
	public static String toHexString(byte[] bytes, int start, int end) {
		return bytes == null ? null : toHexString(bytes, start, end, HexSeperator.WithOx);
	}

	/**
	 * Dump byte数组为格式化字符串，例如： "0x21, 0x12, 0x34, 0x45, 0x67, 0x89"
	 * 
	 * @param bytes
	 *            要Dump的数组
	 * @param start
	 *            要dump的开始位置，最小为0
	 * @param end
	 *            要dump的结束位置，负数表示到bytes的末尾
	 * @param type
	 *            每个byte之间的分隔方式
	 * @return String，如果byte数组为null，则返回null。否则，返回Dump后的字符串。
	 */
	public static String toHexString(byte[] bytes, int start, int end, HexSeperator type) {
		String str;
		if (bytes == null) {
			str = null;
		} else if (end < 0) {
			// A negative end means up to the array end. start is not clamped: a negative start, or
			// end beyond bytes.length, throws ArrayIndexOutOfBoundsException.
			str = toHexString(bytes, start, bytes.length, type);
		} else if (start >= end) {
			str = "";
		} else {
			// Example for {0x21, 0x12}: WithOx gives "0x21, 0x12", Space gives "21 12", None gives
			// "2112".
			str = ((type == HexSeperator.WithOx) ? "0x" : "") + ByteUtils.toHex(bytes[start]);
			for (int i = start + 1; i < end; ++i) {
				switch (type) {
				case None:
					break;
				case Space:
					str += " ";
					break;
				default:
					str += ", 0x";
					break;
				}
				str += ByteUtils.toHex(bytes[i]);
			}
		}
		return str;
	}

	/**
	 * 复制字节数组。
	 * 
	 * @param dst
	 *            目标字节数组。
	 * @param dstPos
	 *            目标字节数组开始拷贝的起始位置。
	 * @param src
	 *            源字节数组。
	 */
	public static void arraycopy(byte[] dst, int dstPos, byte[] src) {
		// A null or empty source copies nothing and leaves dst untouched.
		if (src != null && src.length > 0) {
			arraycopy(dst, dstPos, src, 0, src.length);
		}
	}

	/**
	 * 复制字节数组的一部分到另一个字节数组。
	 * 
	 * @param dst
	 *            目标字节数组。
	 * @param dstPos
	 *            目标字节数组开始拷贝的起始位置。
	 * @param src
	 *            源字节数组。
	 * @param srcStart
	 *            源字节数组开始拷贝的起始位置。
	 * @param srcEnd
	 *            源字节数组拷贝的结束位置（不包含该元素）。
	 */
	public static void arraycopy(byte[] dst, int dstPos, byte[] src, int srcStart, int srcEnd) {
		// 源与目标为同一数组时，需考虑区域重叠
		if (dst == src) {
			// Same array and same offset: the range already holds the data.
			if (dstPos == srcStart) {
				// 拷贝自己，不用拷贝
				return;
			} else if (dstPos > srcStart) {
				// 从前往后拷贝可能拷贝不完全，得从后往前拷贝
				int sindex = srcEnd - 1;
				// dindex starts at the last target slot. Example: srcStart 0, srcEnd 3, dstPos 2
				// copies index 2 to 4, 1 to 3, 0 to 2, so no byte is overwritten before it is
				// read.
				int dindex = dstPos + (srcEnd - srcStart - 1);
				while (sindex >= srcStart) {
					dst[dindex--] = src[sindex--];
				}
			} else {
				// Copying forward is correct when the target lies before the source.
				for (int i = srcStart, j = dstPos; i < srcEnd; ++i, ++j) {
					dst[j] = src[i];
				}
			}
		} else {
			// No bounds checks; out-of-range positions throw ArrayIndexOutOfBoundsException after
			// a partial copy.
			for (int i = srcStart, j = dstPos; i < srcEnd; ++i, ++j) {
				dst[j] = src[i];
			}
		}
	}
}
