/*
 * Lazily creates one Handler on the main Looper and caches it. The method is synchronized, so
 * racing first calls from any thread still create only one.
 */
package com.syrovia.support;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程包含的java处理类。
 */
public abstract class MainHandler {
	/** 主线程的Handler。 */
	protected static Handler mainHandler = null;

	/**
	 * 获取主线程的Handler。非UI线程也可以调用。
	 * 
	 * @return Handler 主线程的Handler。
	 */
	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
