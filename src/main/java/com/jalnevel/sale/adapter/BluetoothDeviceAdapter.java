/*
 * Lists BluetoothDevice objects in a list view, one row per device showing its name and hardware
 * address. The caller's list is kept by reference, and getCount, getItem and getView all index
 * straight into it. Rows use the holder pattern: getView inflates the layout only for a new row,
 * stores the two found text views in the row's tag, and reads them back from the tag when a row is
 * recycled.
 */
package com.jalnevel.sale.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.tianmei.R;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothDevice> devices;

    public BluetoothDeviceAdapter(Context context,
            List<BluetoothDevice> devices) {
        super();
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDevice device = devices.get(position);
        BluetoothDeviceViewHolder holder = null;
        if (convertView == null) {
            holder = new BluetoothDeviceViewHolder();
            // Inflating with a null root drops the layout parameters declared on the item layout's
            // root element, so the list's defaults apply to the row.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bonddevice_item, null);
            holder.deviceName = (TextView) convertView
                    .findViewById(R.id.device_name);
            holder.deviceAddress = (TextView) convertView
                    .findViewById(R.id.device_address);
            convertView.setTag(holder);
        } else {
            holder = (BluetoothDeviceViewHolder) convertView.getTag();
        }
        holder.deviceName.setText(device.getName());
        holder.deviceAddress.setText(device.getAddress());

        return convertView;
    }
    
    private static class BluetoothDeviceViewHolder {
        private TextView deviceName;
        private TextView deviceAddress;

    }

}
