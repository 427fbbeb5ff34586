/*
 * Thin wrapper over android.util.Log with a tag per instance. One static debug flag covers every
 * logger and starts false, so verbose and debug output is dropped until init() finds the app
 * debuggable. Info, warn and error always log.
 */
package com.syrovia.common;

import android.util.Log;

/**
 * 日志类，输出到 android.util.Log。调试（debug/verbose）日志只在开发调试状态下输出，见 {@link #init()}。
 */
public class Logger {
	/**
	 * Static, so one init() call switches debug output for all existing loggers at once.
	 */
	protected static boolean debugEnabled = false;

	/**
	 * 根据App是否为开发调试状态打开或关闭调试日志。
	 */
	public static void init() {
		debugEnabled = DzApplication.isDebuggable();
	}

	public static Logger getLogger(String tag) {
		// Builds a new instance on every call; loggers are not cached by tag.
		return new Logger(tag);
	}

	protected final String tag;

	protected Logger(String tag) {
		this.tag = tag;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public boolean isVerboseEnabled() {
		return debugEnabled;
	}

	public void verbose(String msg) {
		if (debugEnabled) Log.v(tag, msg);
	}

	public void debug(String msg) {
		if (debugEnabled) Log.d(tag, msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	/**
	 * @param prefix 消息前缀
	 * @param format 消息格式，见 {@link String#format(String, Object...)}
	 */
	public void info(String prefix, String format, Object... args) {
		// The prefix is added after formatting; info("A: ", "%d items", 3) logs "A: 3 items", and
		// a bad pattern throws from String.format.
		Log.i(tag, prefix + String.format(format, args));
	}

	public void warn(String msg) {
		Log.w(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void error(String prefix, String format, Object... args) {
		Log.e(tag, prefix + String.format(format, args));
	}
}
