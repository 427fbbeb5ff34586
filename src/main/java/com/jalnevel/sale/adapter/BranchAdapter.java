/*
 * Lists Branch records with name, number and address. An empty number or address shows a fixed
 * placeholder instead of a blank cell. The list is kept by reference, and rows are recycled
 * through a holder stored in the view tag.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Branch;
import com.jalnevel.tianmei.R;

import java.util.List;

public class BranchAdapter extends BaseAdapter {
    private Context context;
    private List<Branch> branches;

    public BranchAdapter(Context context, List<Branch> branches) {
        this.context = context;
        this.branches = branches;
    }

    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public Object getItem(int position) {
        return branches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Branch branch = branches.get(position);
        BranchViewHolder holder;
        if (convertView == null) {
            holder = new BranchViewHolder();
            // Inflating with a null root means the layout-params attributes on the XML root are
            // not applied to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_storage_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.noView = (TextView) convertView.findViewById(R.id.tv_no);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (BranchViewHolder) convertView.getTag();
        }

        holder.nameView.setText(branch.getBranch_name());
        // TextUtils.isEmpty is true for both null and "", so either case shows the placeholder.
        if (TextUtils.isEmpty(branch.getBranch_no()))
            holder.noView.setText("无");
        else
            holder.noView.setText(branch.getBranch_no());
        // Same rule as the number: an empty address falls back to the placeholder text.
        if (TextUtils.isEmpty(branch.getBranch_address()))
            holder.addressView.setText("无");
        else
            holder.addressView.setText(branch.getBranch_address());
        return convertView;
    }

    /**
     * Holds the three TextViews found when a row is first inflated.
     */
    private static class BranchViewHolder {
        private TextView nameView;
        private TextView noView;
        private TextView addressView;
    }
}
