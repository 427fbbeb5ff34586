/*
 * Shows a short toast from any thread by re-posting the call to the main thread.
 */
package com.syrovia.common;

import android.os.Looper;
import android.widget.Toast;

import com.syrovia.support.AppContext;
import com.syrovia.support.MainHandler;

/**
 * Toast提示支持类，任意线程都可以调用。
 */
public final class k {
	public static void a(final int resId) {
		// Toasts are made on the main looper; other threads post the same call to the main
		// handler, which then passes this check.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(AppContext.getAppContext(), resId, Toast.LENGTH_SHORT).show();
		} else {
			MainHandler.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					a(resId);
				}
			});
		}
	}
}
