/*
 * Builds a device code by hashing a Bluetooth-address-based string together with the telephony
 * device ID, then checks a comma-separated code string against it. checkActivation calls
 * getDeviceId first and branches on the field count (4, 6, 10 or any other), each branch comparing
 * an MD5 over chosen fields plus a fixed suffix with the last field. Along the way it resets
 * AppConfig.retryCount to 0 and writes AppConfig.pageIndex. For the longer formats, a pageIndex
 * below 2 adds a date check that stores a day count in retryCount.
 */
package com.jalnevel.sale.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalnevel.sale.app.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivationUtil {
	/**
	 * 获取设备唯一标识
	 */
	public static String getDeviceId(Context ctx) {
		// The adapter address has its colons stripped before concatenation; when
		// AppConfig.printEnabled is set, a fixed string is used in its place.
		String mac = BluetoothAdapter.getDefaultAdapter().getAddress();
		String tmDevice;
		String androidId;
		mac = mac.replace(":", "");
		if (AppConfig.printEnabled) {
			androidId = "020000000000";
		} else {
			androidId = mac;
		}
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		tmDevice = tm.getDeviceId();
		String value = androidId + tmDevice;
		// substring(8, 24) keeps the middle 16 hex characters of the digest, the same slice the
		// 4-field branch compares against.
		value = Md5Util.md5(value).substring(8, 24);
		return value;
	}

	/**
	 * 授权码激活检测
	 */
	public static boolean checkActivation(Context ctx, String value,
										  boolean isCheckDeviceId) {
		String code = getDeviceId(ctx);
		AppConfig.retryCount = 0;
		String[] arr = value.split(",");
		// When isCheckDeviceId is false, the 4-, 6- and 10-field formats are rejected at once;
		// only the last branch ignores that flag.
		if (arr.length == 4) {
			if (!isCheckDeviceId)
				return false;
			AppConfig.pageIndex = 2;
			if (!Md5Util.md5(
					code + arr[1] + arr[2] + "brt").substring(
					8, 24).equals(arr[3])) {
				return false;
			}
		} else if (arr.length == 6) {
			if (!isCheckDeviceId)
				return false;
			AppConfig.pageIndex = 2;
			if (!Md5Util.md5(
					code + arr[1] + arr[2] + arr[3] + arr[4]
							+ "TIANMEI").equals(arr[5])) {
				return false;
			}
		} else {
			if (arr.length == 10) {
				if (!isCheckDeviceId)
					return false;
				if (!code.equals(arr[0])) {
					return false;
				}

				AppConfig.pageIndex = Integer.parseInt(arr[8]);

				if (!Md5Util.md5(
						code + arr[1] + arr[2] + arr[3] + arr[4]
								+ arr[5] + arr[6] + arr[7] + arr[8]
								+ "TIANMEI").equals(arr[9])) {
					return false;
				}
			} else {
				// This format also requires the device model and AppConfig.pageSize to equal
				// fields 10 and 11 before the hash over fields 1 to 11 is checked.
				if (!(code.equals(arr[0])
						&& AppConfig.getDeviceModel().equals(arr[10]) && String
						.valueOf(AppConfig.pageSize).equals(arr[11]))) {
					return false;
				}
				String phoneModel = "XDS"
						+ AppConfig.getDeviceModel()
						+ "TIANMEI";
				AppConfig.pageIndex = Integer.parseInt(arr[8]);
				if (!Md5Util.md5(
						code + arr[1] + arr[2] + arr[3] + arr[4]
								+ arr[5] + arr[6] + arr[7] + arr[8]
								+ arr[9] + arr[10] + arr[11] + phoneModel)
						.equals(arr[12])) {
					return false;
				}
			}

			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// For pageIndex 0 the expiry is arr[5] plus 15 days, and for 1 it is arr[5] plus
				// arr[6] months (arr[6] "3" adds three months). retryCount takes the days from now
				// to that expiry, and a negative count rejects the code. Parse failures reach the
				// catch and return false. A pageIndex of 2 or more skips this check.
				if (AppConfig.pageIndex < 2) {
					Date date = sdf2.parse(arr[5]);
					Calendar rightNow = Calendar.getInstance();
					rightNow.setTime(date);
					if (AppConfig.pageIndex == 0) {
						rightNow.add(Calendar.DAY_OF_YEAR, 15);
						AppConfig.retryCount = GoodsDialogUtil
								.daysBetween(new Date(), rightNow.getTime());
						if (AppConfig.retryCount < 0) {
							return false;
						}
					} else {
						rightNow.add(Calendar.MONTH,
								Integer.parseInt(arr[6]));
						AppConfig.retryCount = GoodsDialogUtil
								.daysBetween(new Date(), rightNow.getTime());
						if (AppConfig.retryCount < 0) {
							return false;
						}
					}
				}
			} catch (Exception ex) {
				return false;
			}
		}
		// The 4- and 6-field codes never reach the date check.
		return true;
	}

}
