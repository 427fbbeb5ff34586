/*
 * Drives the device-picker screen. One list is filled from a live Bluetooth discovery and the
 * other from devices remembered in earlier sessions, and the scanner connects to whichever entry
 * the user taps. A tap on either list builds a BluetoothPrinter, stores it in BaseApplication and
 * starts a ConnectWaiter thread, which calls connect() and posts message 0 to the handler. The
 * handler then either finishes the activity or starts another attempt. Discovery results arrive
 * through a broadcast receiver registered in the constructor, which the owner must release with
 * unregister.
 */
package com.jalnevel.sale.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnevel.sale.adapter.BluetoothDeviceAdapter;
import com.jalnevel.sale.adapter.BondDeviceHelperAdapter;
import com.jalnevel.sale.bean.BluetoothDeviceHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.widget.LoadingDialog;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;

/**
 * 蓝牙设备扫描控制
 */
class DeviceScanner {

    private Context context;
    private ListView foundList;
    private ListView savedList;
    private LoadingDialog progressDialog;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    private ArrayList<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    private ArrayList<BluetoothDeviceHelper> savedDevices = new ArrayList<BluetoothDeviceHelper>();

    private BluetoothDeviceAdapter foundAdapter = null;
    private BluetoothDeviceAdapter scannedAdapter = null;
    private BondDeviceHelperAdapter savedAdapter = null;

    private BluetoothDevice selectedDevice;

    /**
     * Written by ConnectWaiter threads and read by the handler after their message arrives, so it
     * reflects only the most recent attempt.
     */
    private boolean connected = false;

    /**
     * Counts attempts in the current round. It starts at 1 for the tapped attempt and is reset to
     * 1 when the handler gives up, so the next tap starts a fresh round.
     */
    private int retryCount = 1;

    private BluetoothDeviceHelper selectedHelper;

    /**
     * Address of the device last tapped; the handler reuses it to build a new printer for each
     * retry.
     */
    private String address = "";

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the scanner,
     * and all result handling and UI work runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // On success the dialog closes and the hosting activity finishes, so context
                    // must be an Activity, as the constructor's cast also requires.
                    if (connected) {
                        progressDialog.cancel();
                        Toast.makeText(context, "连接成功！", Toast.LENGTH_SHORT).show();
                        ((Activity) context).finish();
                    } else {
                        // retryCount is 1 after the tap. Each failure here starts another attempt
                        // and increments it, so attempts continue while it runs 1 to 49. That
                        // gives 50 attempts in all before the failure toast at 50.
                        if (retryCount < 50) {
                            // A new printer for each retry, so each attempt starts from a fresh
                            // socket; the failed one is simply replaced in BaseApplication.
                            BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(context.getApplicationContext(),
                                    address);
                            BaseApplication.getInstance().setBluetoothPrinter(bluetoothPrinter);
                            ConnectWaiter waiter = new ConnectWaiter();
                            waiter.start();
                            retryCount++;
                        } else {
                            retryCount = 1;
                            progressDialog.cancel();
                            Toast.makeText(context, "连接失败！请点击重连", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    public DeviceScanner(Context c, ListView found, ListView saved, Button refreshButton) {
        this.context = c;
        this.foundList = found;
        this.savedList = saved;

        String[] bluetoothAddresses = null;
        // Saved addresses are kept as one comma-joined string in the BLUEADDRESS setting; an empty
        // or missing value yields no saved devices.
        String bluetoothAddressStr = BaseApplication.getInstance().getSettings().getStringOr("BLUEADDRESS", "");
        if (!TextUtils.isEmpty(bluetoothAddressStr)) {
            bluetoothAddresses = bluetoothAddressStr.split(",");
        } else {
            bluetoothAddresses = new String[0];
        }
        if (bluetoothAddresses != null && bluetoothAddresses.length > 0) {
            for (int i = 0; i < bluetoothAddresses.length; i++) {
                // Addresses with no object stored in PrefStore are skipped, so the saved list can
                // be shorter than the address string.
                if (PrefStore.getObject(bluetoothAddresses[i]) != null) {
                    savedDevices.add((BluetoothDeviceHelper) PrefStore.getObject(bluetoothAddresses[i]));
                }
            }
        }

        // The receiver and the click listeners use the adapters and refreshButton only in
        // callbacks that run after construction, by which point the rest of the constructor has
        // set them.
        registerReceiver();
        setupListeners();

        progressDialog = new LoadingDialog((Activity) context, R.style.CustomProgressDialog);
        this.foundAdapter = new BluetoothDeviceAdapter(context, foundDevices);
        this.scannedAdapter = new BluetoothDeviceAdapter(context, scannedDevices);
        this.savedAdapter = new BondDeviceHelperAdapter(context, savedDevices);

        this.foundList.setAdapter(foundAdapter);
        this.savedList.setAdapter(savedAdapter);

        this.refreshButton = refreshButton;
    }

    private void setupListeners() {
        foundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressDialog.show();
                selectedDevice = foundDevices.get(position);
                address = selectedDevice.getAddress();
                BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(context.getApplicationContext(), address);
                BaseApplication.getInstance().setBluetoothPrinter(bluetoothPrinter);

                // Every device in the found list is saved, not only the tapped one, and
                // BLUEADDRESS is overwritten with their addresses, replacing any saved before. For
                // example, found devices A and B give the setting A,B.
                if (foundDevices != null && foundDevices.size() > 0) {
                    String addresses = "";
                    for (BluetoothDevice device : foundDevices) {
                        BluetoothDeviceHelper deviceBean = new BluetoothDeviceHelper();
                        deviceBean.setAddress(device.getAddress());
                        deviceBean.setName(device.getName());
                        BaseApplication.getInstance().getSettings();
                        PrefStore.putObject(device.getAddress(), deviceBean);
                        addresses += device.getAddress() + ",";
                    }
                    if (!TextUtils.isEmpty(addresses)) {
                        // The loop appends a comma after every address, so the last character is
                        // removed; the string is not empty here because the tapped list holds at
                        // least one device.
                        addresses = addresses.substring(0, addresses.length() - 1);
                    }
                    BaseApplication.getInstance().getSettings().putString("BLUEADDRESS",
                            addresses);
                }
                // Discovery is stopped before connecting because an active scan interferes with
                // connection attempts, and the button label is reset to match.
                bluetoothAdapter.cancelDiscovery();
                refreshButton.setText("刷新");
                ConnectWaiter waiter = new ConnectWaiter();
                waiter.start();
            }
        });
        savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressDialog.show();
                // Unlike a tap on the found list, this path rewrites neither PrefStore nor
                // BLUEADDRESS and leaves the button label unchanged.
                selectedHelper = savedDevices.get(position);
                address = selectedHelper.getAddress();
                BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(context.getApplicationContext(), address);
                BaseApplication.getInstance().setBluetoothPrinter(bluetoothPrinter);
                bluetoothAdapter.cancelDiscovery();
                ConnectWaiter waiter = new ConnectWaiter();
                waiter.start();
            }
        });
    }

    /**
     * Must be called once when the owning screen goes away; a second call makes unregisterReceiver
     * throw IllegalArgumentException.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    private Button refreshButton;

    /**
     * Works as a start/stop switch keyed on the adapter's own discovering state, not a local flag.
     * Starting clears both lists first, so each scan shows only devices seen during that scan; the
     * button label is flipped to the opposite action.
     */
    public void toggleDiscovery() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            refreshButton.setText("刷新");
        } else {
            foundDevices.clear();
            scannedDevices.clear();
            foundAdapter.notifyDataSetChanged();
            scannedAdapter.notifyDataSetChanged();
            bluetoothAdapter.startDiscovery();
            refreshButton.setText("停止刷新");
        }
    }

    /**
     * A device can be reported more than once during one scan. BluetoothDevice equality compares
     * addresses, so contains drops the repeats.
     */
    public void onDeviceFound(BluetoothDevice device) {
        if (!foundDevices.contains(device)) {
            foundDevices.add(device);
            foundAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onDeviceFound(device);
            }
        }
    };

    /**
     * Runs the blocking connect() off the UI thread and reads whichever printer BaseApplication
     * holds at that moment. After a failure it waits 500 ms before reporting, which spaces retries
     * at least half a second apart; success reports immediately.
     */
    class ConnectWaiter extends Thread {
        @Override
        public void run() {
            connected = BaseApplication.getInstance().getBluetoothPrinter().connect();
            if (!connected) {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.sendEmptyMessage(0);
        }
    }
}
