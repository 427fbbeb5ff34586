/*
 * Shows a fixed array of strings as single-text rows, with each row's TextView kept in a view
 * holder so recycled rows skip the findViewById lookup.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.tianmei.R;

public class DialogListAdapter extends BaseAdapter {
    private Context context;
    private String[] items;

    public DialogListAdapter(Context context, String[] items) {
        this.context = context;
        // Cloned so later writes to the caller's array do not change what the list shows; a null
        // array throws here.
        this.items = items.clone();
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DialogListViewHolder dialogListViewHolder;

        if (convertView == null) {
            dialogListViewHolder = new DialogListViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_listview_dialog, null);
            dialogListViewHolder.itemText = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(dialogListViewHolder);
        } else
            dialogListViewHolder = (DialogListViewHolder) convertView.getTag();

        // The row text is the string itself, the same object getItem returns for that position.
        dialogListViewHolder.itemText.setText(items[position]);
        return convertView;
    }

    static class DialogListViewHolder {
        private TextView itemText;
    }
}
