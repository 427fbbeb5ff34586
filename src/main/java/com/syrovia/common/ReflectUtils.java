/*
 * Reflection lookup for one method declared in a class.
 */
package com.syrovia.common;

import java.lang.reflect.Method;

/**
 * 反射支持类
 */
public final class ReflectUtils {
	/**
	 * 获取类中声明的方法（包括非public的）。
	 * @return 找不到时返回null。
	 */
	public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
		try {
			// getDeclaredMethod searches only this class, so a method inherited from a superclass
			// yields null.
			Method method = clazz.getDeclaredMethod(name, parameterTypes);
			method.setAccessible(true);
			return method;
		} catch (Throwable e) {
			return null;
		}
	}
}
