package com.syrovia.support;

import android.content.res.Resources;

public abstract class ResourceUtils {
	/**
	 * 获取Android系统的资源对象Resources
	 * 
	 * @return Resources Android系统的资源对象
	 */
	public static Resources getResources2() {
		return AppContext.getAppContext().getResources();
	}

	/**
	 * 根据指定的资源ID获取字符串
	 * 
	 * @param resID
	 *            资源ID
	 * @return String 返回的字符串；获取失败时返回null。
	 */
	public static String getString2(int resID) {
		String r = null;
		// Any failure, including a missing resource or a null app context, yields null instead of
		// throwing.
		try {
			r = getResources2().getString(resID);
		} catch (Throwable e) {
		}
		return r;
	}
}
