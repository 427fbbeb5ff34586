/*
 * Feeds a StickyListHeadersListView: each TransferItem becomes a row, and getHeaderId groups rows
 * under sticky headers. Rows and headers are each inflated once, with the parent passed but not
 * attached, and are recycled through holders in their tags. One LayoutInflater, made in the
 * constructor, serves both.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.tianmei.R;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TransferItemAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {

    private List<TransferItem> items;
    private LayoutInflater inflater;



    public TransferItemAdapter(Context context, List<TransferItem> transferItems) {
        // The inflater is created once here and reused for every row and header.
        inflater = LayoutInflater.from(context);
        items = transferItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransferItem item = items.get(position);
        TransferItemViewHolder holder;
        if (convertView == null) {
            holder = new TransferItemViewHolder();

            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the view. The list adds it itself.
            convertView = inflater.inflate(R.layout.item_list_sale_history, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.noView = (TextView) convertView.findViewById(R.id.tv_no);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (TransferItemViewHolder) convertView.getTag();
        }
        // Only the receipt number is bound here.
        holder.noView.setText(item.getReceiptNO());
        // Hidden on every bind, so a recycled row also has its name view hidden.
        holder.nameView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Header rows use their own layout and holder, separate from the item rows.
            convertView = inflater.inflate(R.layout.test_header, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        return convertView;
    }


    @Override
    public long getHeaderId(int position) {

        // The sticky-headers list starts a new header wherever adjacent rows have different ids.
        // Items that share an id should therefore sit next to each other. For example, ids 5, 5, 7
        // produce two headers.
        return items.get(position).getId();
    }

    private static class TransferItemViewHolder {
        TextView titleView;
        TextView noView;
        TextView nameView;
        TextView statusView;
    }

    private static class HeaderViewHolder {
        TextView textView;
    }


}
