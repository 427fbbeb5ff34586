/*
 * Binds Master records into sheet rows and also acts as a StickyListHeadersAdapter, so the sticky
 * list calls getHeaderId to group neighbouring rows and getHeaderView to draw each group's header.
 * Both header methods go through getDay, which reads the record at the same position as the row.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Master;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Sheet list showing the sheet number and supplier. Type 9 changes the title label to the batch
 * number. In a sticky list the bills are headed by the day of their optime.
 */
public class MasterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private List<Master> masters = new ArrayList<>();
    /**
     * Compared only against 9, in getView.
     */
    private int type;

    public MasterAdapter(Context context, List<Master> masters, int type) {
        this.context = context;
        this.masters = masters;
        this.type = type;
    }

    @Override
    public int getCount() {
        return masters.size();
    }

    @Override
    public Object getItem(int position) {
        return masters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Master master = masters.get(position);

        MasterViewHolder holder;
        if (convertView == null) {
            holder = new MasterViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_otherno_list, null);
            holder.noText = (TextView) convertView.findViewById(R.id.tv_no);
            holder.supplyText = (TextView) convertView.findViewById(R.id.tv_supply);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title1);
            convertView.setTag(holder);
        } else
            holder = (MasterViewHolder) convertView.getTag();

        holder.noText.setText(master.getSheet_no());
        holder.supplyText.setText(master.getSupcust_name());
        // Appends the link man after a dash, e.g. name "X" and link man "Y" give "X-Y"; a null or
        // empty link man leaves just the name.
        if (!TextUtils.isEmpty(master.getSupcust_linkman()))
            holder.supplyText.append("-" + master.getSupcust_linkman());

        if (type == 9)
            holder.titleText.setText("批次号");

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Inflates the platform's single-text row, whose root is a TextView, which is why the cast
        // on the next line holds.
        if (convertView == null)
            convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText(getDay(position));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal day strings get equal ids and share one header, so all rows with a
        // missing or short optime fall under a single header with empty text.
        return getDay(position).hashCode();
    }

    private String getDay(int position) {
        String optime = masters.get(position).getOptime();
        // Keeps the first ten characters, e.g. a 19-character optime yields its first 10. A null
        // optime or one shorter than ten characters gives "" instead of throwing in substring.
        return optime == null || optime.length() < 10 ? "" : optime.substring(0, 10);
    }

    static class MasterViewHolder {
        private TextView noText;
        private TextView supplyText;
        private TextView titleText;
    }
}
