/*
 * Shows transfer items with their scanned quantity, expected quantity and the difference between
 * them, one row per TransferItem. getView also replaces a missing send quantity with 0.0 in the
 * item itself, so drawing rows can change the bound list. When AppConfig.mode is 10 or more, the
 * two quantity labels are rewritten to receiving wording: received quantity and quantity to
 * receive.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseGoodsAdapter;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class DifferentItemAdapter extends BaseGoodsAdapter {
    private Context context4;
    private List<TransferItem> transferItems = new ArrayList<TransferItem>();

    public DifferentItemAdapter(Context context4,
            List<TransferItem> transferItems) {
        super();
        this.context4 = context4;
        this.transferItems = transferItems;
    }

    @Override
    public int getCount() {
        return transferItems.size();
    }

    @Override
    public Object getItem(int position) {
        return transferItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransferItem transferItem = transferItems.get(position);
        DifferentItemViewHolder holder = null;
        if (convertView == null) {
            holder = new DifferentItemViewHolder();
            convertView = LayoutInflater.from(context4).inflate(
                    R.layout.item_different, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.code = (TextView) convertView.findViewById(R.id.tv_code);
            holder.hasScan = (TextView) convertView
                    .findViewById(R.id.tv_has_scan);
            holder.need = (TextView) convertView.findViewById(R.id.tv_need);
            holder.diff = (TextView) convertView.findViewById(R.id.tv_diff);
            holder.hasScanLabel = (TextView) convertView.findViewById(R.id.tv_has_scan_label);
            holder.needLabel = (TextView) convertView.findViewById(R.id.tv_need_label);
            convertView.setTag(holder);
        } else {
            holder = (DifferentItemViewHolder) convertView.getTag();
        }
        
        // For modes 10 and up the labels read as received and needed-to-receive quantities; for
        // lower modes this method does not touch the labels.
        if(AppConfig.mode >= 10) {
        	holder.hasScanLabel.setText("     已收数量：");
        	holder.needLabel.setText("需收数量：");
        }
        holder.code.setText(transferItem.getBarCode());
        holder.name.setText(transferItem.getName());
        holder.hasScan.setText(transferItem.getScanQty() + "");
        // The null send quantity is replaced by 0.0 in the item, not just in the view, so every
        // later read of that item sees 0.0.
        if(transferItem.getSendQty() == null) transferItem.setSendQty(0.0);
        holder.need.setText(transferItem.getSendQty() + "");
        // The difference is send quantity minus the scan quantity cut to an int by intValue: send
        // 5.0 and scan 3 give "2.0", while a scan of 2.5 counts as 2 and gives "3.0". The scan
        // quantity must be non-null, or intValue throws.
        double tmp = (double)transferItem.getSendQty() - transferItem.getScanQty().intValue();
        holder.diff.setText(tmp  + "");
        
        return convertView;
    }

    static class DifferentItemViewHolder {
        private TextView name;
        private TextView code;
        private TextView hasScan;
        private TextView need;
        private TextView diff;
        private TextView hasScanLabel;
        private TextView needLabel;
    }
}
