package com.jalnevel.hy.export.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtil {

	/**
	 * A new file name in the goods data folder, made from the current time.
	 */
	public static String createFileName() {
		return "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".txt";
	}
}
