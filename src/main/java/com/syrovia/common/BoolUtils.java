/*
 * Reads loose text flags as booleans.
 */
package com.syrovia.common;

/**
 * 布尔值支持类
 */
public final class BoolUtils {
	/**
	 * "true"、"yes"（不区分大小写）或 "1" 为true，其余（包括null）为false。
	 */
	public static boolean toBoolean(String value) {
		if (value == null)
			return false;
		// Trimmed first so " Yes " counts as true; "1" is compared exactly because digits have no
		// case.
		value = value.trim();
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value);
	}
}
