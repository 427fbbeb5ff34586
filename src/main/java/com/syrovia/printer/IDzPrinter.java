/*
 * API for a label printer. It holds enums for transport, connection state and job result, value
 * classes for a printer's address and connected info, the callback interface b, and factory a with
 * the shared printer and a list of paired printers. The expected order is: set the callback,
 * connect, wait for a Connected callback, print, then d() to disconnect.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签打印机接口。通过 {@link a#a()} 获取打印机对象。
 */
public interface IDzPrinter {

	/** 打印机连接方式 */
	enum AddressType {
		/** 蓝牙串口（SPP） */
		SPP
	}

	/** 打印机状态 */
	enum PrinterState {
		/**
		 * DzPrinter reports Connecting when a connect starts, then Connected or Disconnected.
		 */
		Disconnected, Connecting, Connected, Connected2
	}

	/** 打印任务的状态 */
	enum PrintProgress {
		/**
		 * Success means every copy's bytes were written and flushed to the socket.
		 */
		Success, Failed
	}

	/** 打印机地址信息 */
	class PrinterAddress {
		public final String shownName;
		/**
		 * Used to look up the Bluetooth device when connecting.
		 */
		public final String macAddress;
		public final AddressType addressType;

		public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
			this.shownName = shownName;
			this.macAddress = macAddress;
			this.addressType = addressType;
		}
	}

	/** 已连接打印机的信息 */
	class PrinterInfo {
		public final String deviceName;
		public final String deviceAddress;

		public PrinterInfo(String deviceName, String deviceAddress) {
			this.deviceName = deviceName;
			this.deviceAddress = deviceAddress;
		}
	}

	/** 逐行打印进度信息 */
	class ProgressInfo {
	}

	/** 打印机回调接口，在后台线程中调用。 */
	interface b {
		/** 打印机状态改变 */
		void a(PrinterAddress address, PrinterState newState);

		/** 打印机信息改变 */
		void a(PrinterAddress address, PrinterInfo newInfo);

		/** 打印任务结束 */
		void a(PrinterAddress address, Object bitmap, PrintProgress state, Object addInfo);

		/** 逐行打印进度 */
		void a(ProgressInfo progressInfo, Object addInfo);
	}

	/** 打印机对象的工厂 */
	final class a {
		/**
		 * One shared instance, so all callers share one connection and one listener; setting a
		 * callback replaces the previous one.
		 */
		private static final IDzPrinter printer = new DzPrinter();

		/** 获取打印机对象（单例）。 */
		public static IDzPrinter a() {
			return printer;
		}

		/** 获取已配对的打印机（设备名称通过 {@link BluetoothUtils#isValidDeviceName} 检查的蓝牙设备）。 */
		public static List<PrinterAddress> b() {
			List<PrinterAddress> result = new ArrayList<PrinterAddress>();
			for (BluetoothDevice device : BluetoothUtils.getFilteredBondedDevices()) {
				// Every paired printer is listed as SPP, with the device's own name as its shown
				// name.
				result.add(new PrinterAddress(device.getName(), device.getAddress(), AddressType.SPP));
			}
			return result;
		}
	}

	/** 设置回调接口。 */
	void a(Context context, b listener);

	/**
	 * 开始连接打印机，连接结果通过回调通知。
	 * @return 是否开始连接。
	 */
	boolean a(PrinterAddress address);

	/** 断开打印机并清除回调接口。 */
	void d();

	/** 获取打印机状态。 */
	PrinterState j();

	/** 获取已连接打印机的信息，未连接时返回null。 */
	PrinterInfo l();

	/**
	 * 打印标签，打印结果通过回调通知。
	 * @param options 打印参数，见 {@link BitmapPackage}；PRINT_COPIES 为打印份数。
	 * @return 是否开始打印。
	 */
	boolean a(com.syrovia.lpapi.b label, Bundle options);
}
