/*
 * Wraps the default Android Bluetooth adapter in static helpers that find bonded or remote
 * devices, bond a device or set its PIN through reflection, close sockets and cancel discovery.
 * Failures are caught and then logged or dropped, so callers get null, an empty string, false or
 * an empty set instead of an exception. Bonded devices can be filtered by a check digit carried in
 * the numeric part of the device name, which isValidDeviceName tests against the digit table
 * tableZ.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.syrovia.common.Logger;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtils {

	public static final Logger log = Logger.getLogger("Bluetooth.Utils");

	/**
	 * 获取已配对的蓝牙设备。
	 * @return 已配对的蓝牙设备。
	 */
	public static Set<BluetoothDevice> getBondedDevices() {
		// Returns null both when the device has no Bluetooth adapter and when the query throws, so
		// callers must check for null.
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null ? adapter.getBondedDevices() : null;
		} catch (Throwable e) {
			log.error("", "BluetoothUtils.getBondedDevices() failed for %s", e.toString());
		}

		return null;
	}

	/**
	 * 获取已配对过并筛选过的蓝牙设备。
	 * @return 已配对过并筛选过的蓝牙设备。
	 */
	public static Set<BluetoothDevice> getFilteredBondedDevices() {
		// Unlike getBondedDevices, this never returns null: a missing adapter or a failure yields
		// an empty set.
		Set<BluetoothDevice> devices = getBondedDevices();
		Set<BluetoothDevice> result = new HashSet<BluetoothDevice>();
		if (devices != null) {
			for (BluetoothDevice device : devices) {
				if (isValidDeviceName(device))
					result.add(device);
			}
		}
		return result;
	}

	/**
	 * 获取 {@link BluetoothDevice} 对象。
	 * @param mac 设备的 MAC 地址。
	 * @return 获取的蓝牙设备。
	 */
	public static BluetoothDevice getRemoteDevice(String mac) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null ? getRemoteDeviceWithAdapter(adapter, mac) : null;
		} catch (Throwable e) {
			log.error("", "BluetoothUtils.getRemoteDevice(%s) failed for %s", mac, e.toString());
		}

		return null;
	}

	/**
	 * 获取 {@link BluetoothDevice} 对象。
	 * @param mac 设备的 MAC 地址。
	 * @return 获取的蓝牙设备。
	 */
	public static BluetoothDevice getRemoteDeviceWithAdapter(BluetoothAdapter adapter, String mac) {
		BluetoothDevice device = null;

		try {
			// getRemoteDevice throws IllegalArgumentException for a malformed address; it is
			// caught here and null is returned.
			device = adapter != null ? adapter.getRemoteDevice(mac) : null;
		} catch (Exception e) {
			log.error("", "BluetoothUtils.getRemoteDevice(.., %s) failed for %s"
					, mac, e.toString());
		}

		return device;
	}

	/**
	 * 根据设备的 MAC 地址获取设备的名称。
	 * @param mac 设备的 MAC 地址。
	 * @return 设备的名称。
	 */
	public static String getDeviceName(String mac) {
		return getDeviceNameWithAdapter(BluetoothAdapter.getDefaultAdapter(), mac);
	}

	/**
	 * 根据设备的 MAC 地址获取设备的名称。
	 * @param mac 设备的 MAC 地址。
	 * @return 设备的名称。
	 */
	public static String getDeviceNameWithAdapter(BluetoothAdapter adapter, String mac) {
		try {
			BluetoothDevice device = getRemoteDeviceWithAdapter(adapter, mac);
			// An unknown device and a failure both give an empty string, but a device whose
			// getName returns null passes that null through.
			return device != null ? device.getName() : "";
		} catch (Throwable e) {
		}

		return "";
	}

	/**
	 * 配对蓝牙设备。
	 * @param device 待配对的蓝牙设备。
	 * @return 配对成功与否。
	 */
	public static boolean bondDevice(BluetoothDevice device) {
		boolean returnValue = false;

		try {
			// createBond is found by reflection; a null device, a missing method or an exception
			// from the call all end in the catch, giving false.
			Method createMethod = device.getClass().getMethod("createBond");
			returnValue = (Boolean) createMethod.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * 设置蓝牙设备的配对 PIN 码。
	 * @param device 待配对的蓝牙设备。
	 * @param pin 配对 PIN 码。
	 * @return 设置成功与否。
	 */
	public static boolean setDevicePin(BluetoothDevice device, String pin) {
		try {
			// A null pin throws in getBytes and is swallowed, giving false.
			return setDevicePinBytes(device, pin.getBytes("UTF-8"));
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * 设置蓝牙设备的配对 PIN 码。
	 * @param device 待配对的蓝牙设备。
	 * @param pinBytes 配对 PIN 码。
	 * @return 设置成功与否。
	 */
	public static boolean setDevicePinBytes(BluetoothDevice device, byte[] pinBytes) {
		boolean returnValue = false;

		try {
			// The byte[] parameter type is needed for getMethod to find setPin, and wrapping the
			// array in Object[] makes invoke pass it as one argument.
			Method setPinMethod = device.getClass().getMethod("setPin", byte[].class);
			returnValue = (Boolean) setPinMethod.invoke(device, new Object[] { pinBytes });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * Indexed by the weighted digit sum modulo 10; the selected entry must equal the check
	 * character of a valid name.
	 */
	static final String tableZ = "5682904137";

	/**
	 * 检测设备名称中 '-' 之后的数字串是否通过校验位检查。
	 * @param device 待检测的蓝牙设备。
	 * @return 设备名称是否有效。
	 */
	public static boolean isValidDeviceName(BluetoothDevice device) {
		if (device == null)
			return false;

		String deviceName = device.getName();
		if (deviceName == null)
			return false;
		deviceName = deviceName.trim();
		int baseIndex = deviceName.indexOf('-');
		// The name needs text before the first '-' and at least eight characters after it, so the
		// digits in t always reach index 3 and the weighted loop stays in range.
		if (baseIndex <= 0 || baseIndex + 8 >= deviceName.length())
			return false;

		String t = deviceName.substring(baseIndex + 1);
		if ( ! TextUtils.isDigitsOnly(t))
			return false;

		// A '0' in the check position accepts the name without computing any sum.
		if (t.charAt(3) == '0')
			return true;

		int len = 10;
		int result = 0;
		// Digits 0 to 2 weigh 2, 3 and 5, digit 3 is the check character, and from digit 4 on even
		// positions weigh 7 and odd ones 9. For the name "AB-11110000", t is "11110000", the sum
		// is 10, z is 0, and the name is valid only if '1' equals tableZ.charAt(0).
		result += (t.charAt(0) - '0') * 2;
		result += (t.charAt(1) - '0') * 3;
		result += (t.charAt(2) - '0') * 5;

		for (int i = 4; i < t.length(); i++) {
			int base = (i & 1) == 0 ? 7 : 9;
			result += (t.charAt(i) - '0') * base;
		}

		int z = result % len;
		char c = tableZ.charAt(z);
		if (c != t.charAt(3))
			return false;
		return true;
	}

	public static void closeSocket(BluetoothSocket socket) {
		// Each close has its own try block so a failure on one still lets the others run; a null
		// socket is ignored.
		if (socket != null) {
			try {
				socket.getInputStream().close();
			} catch (Throwable e) {
			}
			try {
				socket.getOutputStream().close();
			} catch (Throwable e) {
			}
			try {
				socket.close();
			} catch (Throwable e) {
			}
		}
	}

	public static void cancelDiscovery() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Discovery is cancelled only while it is running; errors are ignored.
			if (adapter != null && adapter.isDiscovering())
				adapter.cancelDiscovery();
		} catch (Throwable e) {
		}
	}

	/**
	 * Parsed once when the class loads and shared by all callers.
	 */
	public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
