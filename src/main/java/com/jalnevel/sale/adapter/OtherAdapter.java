/*
 * Lists Other records by name, with one text view per row held in a view holder, reading the
 * caller's own list.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Other;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class OtherAdapter extends BaseAdapter {
    private Context context;
    /**
     * This empty list is replaced by the constructor's argument, so rows always come from the
     * caller's list.
     */
    private List<Other> others = new ArrayList<Other>();

    public OtherAdapter(Context context, List<Other> others) {
        this.context = context;
        this.others = others;
    }

    @Override
    public int getCount() {
        return others.size();
    }

    @Override
    public Object getItem(int position) {
        return others.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Other other = others.get(position);

        OtherViewHolder holder;
        if (convertView == null) {
            holder = new OtherViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else
            holder = (OtherViewHolder) convertView.getTag();

        // trim() removes leading and trailing whitespace for display; the name must not be null,
        // since trim() is called on it directly.
        holder.nameText.setText(other.getName().trim());

        return convertView;
    }

    static class OtherViewHolder {
        private TextView nameText;
    }
}
