/*
 * Offers fixed date and time patterns as enum constants. Each constant builds one shared
 * SimpleDateFormat from its pattern, and that format is not synchronized.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

/**
 * 时间格式转换工具类
 */
@SuppressLint("SimpleDateFormat")
public class DzTime {
	public static final Logger log = Logger.getLogger("DzCommon");

	/** 时间格式转换 */
	public enum TimeFormat {
		Year("yyyy") {
		},
		Month("yyyy-MM") {
		},
		Day("yyyy-MM-dd") {
		},
		Minute("yyyy-MM-dd HH:mm") {
		},
		Second("yyyy-MM-dd HH:mm:ss") {
		},
		MilliSecond("yyyy-MM-dd HH:mm:ss.SSS") {
		};

		public final SimpleDateFormat timeFormat;

		TimeFormat(String fmtStr) {
			timeFormat = new SimpleDateFormat(fmtStr);
		}

		@Override
		public String toString() {
			// Returns the pattern instead of the constant name, so Day gives "yyyy-MM-dd".
			return timeFormat.toPattern();
		}

	}
}
