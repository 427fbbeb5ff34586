/*
 * Click handler for the device-picker screen. It owns a DeviceScanner built from the given lists
 * and refresh button, toggles discovery when the searchDevices view is clicked, and releases the
 * scanner's broadcast receiver in destroy.
 */
package com.jalnevel.sale.bluetooth;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalnevel.tianmei.R;

/**
 * 扫描控制
 */
public class ScanController implements View.OnClickListener {
    private DeviceScanner scanner;

    public ScanController(Context c, ListView found, ListView saved, Button refresh) {
        this.scanner = new DeviceScanner(c, found, saved, refresh);
    }

    /**
     * Call once when the screen is torn down; a second call would unregister the receiver again
     * and throw.
     */
    public void destroy() {
        scanner.unregister();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchDevices) {
            scanner.toggleDiscovery();
        }
    }
}
