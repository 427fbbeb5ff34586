/*
 * Exposes the global Context through DzApplication.getContext, which returns null when no
 * Application can be resolved.
 */
package com.syrovia.support;

import android.content.Context;

import com.syrovia.common.DzApplication;

/**
 * App上下文支持类
 */
public abstract class AppContext {
	/**
	 * 获取App类的全局上下文
	 * 
	 * @return Context 当App初始化时，返回进程的全局Context，否则返回null。
	 */
	public static Context getAppContext() {
		return DzApplication.getContext();
	}
}
