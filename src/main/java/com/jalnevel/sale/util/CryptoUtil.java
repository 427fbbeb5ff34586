/*
 * Converts between UTF-8 text and Base64 bytes with Apache Commons Codec; each method returns null
 * if the UTF-8 charset is reported unsupported.
 */
package com.jalnevel.sale.util;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;

public class CryptoUtil {
	public static String decodeToString(byte[] buff){
		String str=null;
		try {
			str = new String(Base64.decodeBase64(buff), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}
	public static byte[] encode(String value) {
		byte[] str = null;
		try {
			str = Base64.encodeBase64(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}
}
