/*
 * Lists Supcust records with number, name, contact person and phone, and shows a placeholder when
 * the contact or phone is empty. addSupcusts appends more records to the same list object and
 * refreshes the view, so the list can grow page by page. Rows are recycled through a holder in the
 * view tag.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class SupcustAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument. From then on the adapter and the caller share one list
     * object.
     */
    private List<Supcust> supcusts = new ArrayList<>();
    private Context context;

    public SupcustAdapter(Context context, List<Supcust> supcusts) {
        this.context = context;
        this.supcusts = supcusts;
    }


    @Override
    public int getCount() {
        return supcusts.size();
    }

    @Override
    public Object getItem(int position) {
        return supcusts.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Supcust supcust = supcusts.get(position);
        SupcustViewHolder holder;
        if (convertView == null) {
            holder = new SupcustViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_supply_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.linkManView = (TextView) convertView.findViewById(R.id.tv_linkMan);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.noView = (TextView) convertView.findViewById(R.id.tv_no);
            convertView.setTag(holder);
        } else {
            holder = (SupcustViewHolder) convertView.getTag();
        }

        // The raw values are set first, so the empty checks below only need to override contact
        // and phone.
        holder.noView.setText(supcust.getSupcust_no());
        holder.nameView.setText(supcust.getSupcust_name());
        holder.linkManView.setText(supcust.getSupcust_linkman());
        holder.phoneView.setText(supcust.getSupcust_phone());
        // Runs after the raw values are set, so an empty contact or phone is replaced by the
        // placeholder. Number and name are shown as they are.
        if(TextUtils.isEmpty(supcust.getSupcust_linkman()))
            holder.linkManView.setText("无");
        if(TextUtils.isEmpty(supcust.getSupcust_phone()))
            holder.phoneView.setText("无");
        return convertView;
    }

    /**
     * Appends to the shared list, then notifies the view. For example, with 20 rows shown, adding
     * 20 more makes getCount return 40 on the next layout.
     */
    public void addSupcusts(List<Supcust> supcusts) {
        this.supcusts.addAll(supcusts);
        notifyDataSetChanged();
    }

    /**
     * Caches the four TextViews of one row.
     */
    private static class SupcustViewHolder {
        private TextView nameView;
        private TextView linkManView;
        private TextView phoneView;
        private TextView noView;
    }
}
