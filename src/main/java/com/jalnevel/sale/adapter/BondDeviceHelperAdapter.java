/*
 * Lists BluetoothDeviceHelper beans in a list view, one row per entry showing the name and address
 * held by the bean. The caller's list is kept by reference and read by position in getCount,
 * getItem and getView. getView inflates a row only when no recycled view is offered, caches the
 * two text views in the row's tag, and on later calls takes them from that tag instead of
 * searching again.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.BluetoothDeviceHelper;
import com.jalnevel.tianmei.R;

import java.util.List;

public class BondDeviceHelperAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothDeviceHelper> devices;

    public BondDeviceHelperAdapter(Context context,
            List<BluetoothDeviceHelper> devices) {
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
        // Ids are just positions, so an entry's id shifts whenever the list before it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDeviceHelper device = devices.get(position);
        BondDeviceViewHolder holder = null;
        if (convertView == null) {
            holder = new BondDeviceViewHolder();
            // The same bonddevice_item layout as the plain Bluetooth device adapter is used, so
            // both lists draw identical rows.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bonddevice_item, null);
            holder.deviceName = (TextView) convertView
                    .findViewById(R.id.device_name);
            holder.deviceAddress = (TextView) convertView
                    .findViewById(R.id.device_address);
            convertView.setTag(holder);
        } else {
            holder = (BondDeviceViewHolder) convertView.getTag();
        }
        holder.deviceName.setText(device.getName());
        holder.deviceAddress.setText(device.getAddress());

        return convertView;
    }
    
    private static class BondDeviceViewHolder {
        private TextView deviceName;
        private TextView deviceAddress;


    }

}
