/*
 * Keeps a single static current receiver, which the scanner callback reaches through post,
 * possibly on another thread; hence the volatile fields.
 */
package com.jalnevel.mylibrary;

import android.content.Context;
import android.os.Handler;

/**
 * 扫描结果的接收者：扫到的条码作为 Message(what, 条码) 发给 handler。
 * 最近创建且未停止（scan_stop）的 ScanEvent 接收扫描结果。
 */
public class ScanEvent {
	private static volatile ScanEvent current;

	private volatile Handler handler;
	private final int what;

	public ScanEvent(Context context, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		current = this;
	}

	/**
	 * A9 机型：打开 A9 的扫描头（A9 不经过 ScanPrint7s.init 的 7 寸机初始化）。
	 */
	public static void setA9(boolean isA9, Context context) {
		if (isA9) {
			ScanConnect.open("A9");
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void scan_stop() {
		// Clears only when this event is still current, so stopping an older event does not cut
		// off a newer one.
		if (current == this) {
			current = null;
		}
	}

	/** 把扫到的条码交给当前的 ScanEvent，没有时丢弃。 */
	static void post(String code) {
		// Reads current once, so a concurrent stop cannot null it between the check and the use.
		ScanEvent event = current;
		if (event != null && event.handler != null) {
			event.handler.obtainMessage(event.what, code).sendToTarget();
		}
	}
}
