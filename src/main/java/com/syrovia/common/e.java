/*
 * Looks up enum constants by name, returning null when none matches.
 */
package com.syrovia.common;

/**
 * 枚举支持类
 */
public final class e {
	/**
	 * 根据名称获取枚举值。
	 * @return name为null或不是该枚举的值时返回null。
	 */
	public static <T extends Enum<T>> T a(Class<T> type, String name) {
		if (name == null)
			return null;
		try {
			// valueOf is case-sensitive, so only the exact constant name matches.
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
