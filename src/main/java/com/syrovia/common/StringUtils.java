/*
 * Decodes UTF-8 bytes and reports malformed input as null instead of replacing characters.
 */
package com.syrovia.common;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * 字符串支持类
 */
public final class StringUtils {

	public static String fromBytes(byte[] data) {
		return data == null ? null : fromBytes(data, 0, data.length);
	}

	/**
	 * 将 UTF-8 字节转换为字符串。
	 * @param end 结束位置（不包含该元素）。
	 * @return 转换后的字符串；不是有效的 UTF-8 数据时返回null。
	 */
	public static String fromBytes(byte[] data, int start, int end) {
		try {
			// A fresh decoder reports bad input by throwing, unlike new String(bytes), which
			// substitutes. The range is start inclusive to end exclusive, and a range outside the
			// array throws from wrap.
			return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data, start, end - start)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}
}
