/*
 * Sets up Bluetooth printer discovery after making sure fine-location access is usable on Android
 * 6 and later. It checks the runtime permission and then the location app-op; if either blocks, a
 * dialog offers the app's settings page or closes the activity. onResume retries setup when the
 * user comes back. initBluetooth asks to turn Bluetooth on when it is off, hands the two lists and
 * the search button to a ScanController that handles the button's clicks, and disconnects any
 * existing BluetoothPrinter on a worker thread. onDestroy releases the ScanController.
 */
package com.jalnevel.sale.ui;

import android.Manifest;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bluetooth.BluetoothPrinter;
import com.jalnevel.sale.bluetooth.ScanController;
import com.jalnevel.tianmei.R;

public class PrintConnectActivity extends BaseActivity {

    private ListView pairedDeviceList;
    private ListView bondedDeviceList;

    private Button searchButton;

    /**
     * Null until initBluetooth runs; onResume relies on this to avoid setting Bluetooth up twice.
     */
    private ScanController connector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_connect);
        setTopBarTitle(getString(R.string.app_button_print));

        // Below API 23 permissions are granted at install time, so setup starts directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int checkLocation = android.support.v4.app.ActivityCompat.checkSelfPermission((Context) this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkLocation != PackageManager.PERMISSION_GRANTED) {
                showLocationRationale();
            } else {

                AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                // A granted permission can still be switched off through app ops, and MODE_IGNORED
                // is treated the same as a denial.
                int locationState = appOps.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, android.os.Process.myUid(), getPackageName());
                if (locationState == AppOpsManager.MODE_IGNORED) {
                    showLocationRationale();
                } else {
                    initBluetooth();
                }
            }
        } else {
            initBluetooth();
        }

    }

    private void initBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Uses request code 1; the rest of the setup continues without waiting for the user's
        // answer.
        if (!adapter.isEnabled()) {
            Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(requestBluetoothOn, 1);
        }

        bondedDeviceList = (ListView) findViewById(R.id.bondDevices);
        pairedDeviceList = (ListView) findViewById(R.id.hasbondDevices);
        searchButton = (Button) findViewById(R.id.searchDevices);

        bindSearchButton();

        // The disconnect runs off the main thread, and only when the application holds a printer
        // instance.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothPrinter printer = BaseApplication.getInstance().getBluetoothPrinter();
                if (printer != null) {
                    printer.disconnect();
                }
            }
        }).start();
    }

    private void showLocationRationale() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("蓝牙功能需要定位你目前的位置，不赋予定位权限将无法正常工作！")
                .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The package: URI opens this app's own details page, where location can
                        // be granted; coming back from it triggers onResume.
                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(localIntent);
                    }
                })
                .setNegativeButton("取消授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining closes the page, because scanning is never set up without
                        // location access.
                        PrintConnectActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location may have been granted in the settings screen while this page was in the
        // background, so Bluetooth is set up here when it has not been yet.
        if (connector == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && android.support.v4.app.ActivityCompat.checkSelfPermission((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Repeats the app-op test from onCreate. Since the first successful setup sets
            // connector, this branch runs only after an earlier denial, and below API 23 it never
            // runs because onCreate already did the setup.
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            if (appOps.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, android.os.Process.myUid(), getPackageName()) != AppOpsManager.MODE_IGNORED) {
                initBluetooth();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because connector stays null when location was never granted.
        if (connector != null) {
            connector.destroy();
        }
    }

    private void bindSearchButton() {
        // The same ScanController owns both lists and is also the search button's click listener.
        connector = new ScanController(this, bondedDeviceList, pairedDeviceList, searchButton);
        searchButton.setOnClickListener(connector);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            // If the rationale flag is false, the settings dialog is shown and the switch breaks.
            // Otherwise control falls through into default, and only the super call runs.
            case 11:
                if(!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                    //用户勾选了不再询问
                    new android.support.v7.app.AlertDialog.Builder(this)
                            .setMessage("蓝牙搜索功能需要定位你目前的位置，不赋予定位权限将无法正常工作！")
                            .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    localIntent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(localIntent);
                                }
                            })
                            .setNegativeButton("取消授权", new DialogInterface.OnClickListener() {
                                // The negative button only closes the dialog; the page stays open.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .create()
                            .show();
                    break;
                }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }
}
