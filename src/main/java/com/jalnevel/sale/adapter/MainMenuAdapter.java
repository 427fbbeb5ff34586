/*
 * Renders a menu from a string array, each row being a title plus a coloured strip view. Every
 * bind sets white title text and the top bar colour on the strip, so all rows look alike and only
 * the text varies by position.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.tianmei.R;

public class MainMenuAdapter extends BaseAdapter {
    private String[] items;
    private Context context;

    public MainMenuAdapter(Context context, String[] items) {
        // Copied so the menu keeps the given entries even if the caller later edits its array.
        this.items = items.clone();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainMenuViewHolder holder;

        /*-init the convertView-*/
        if (convertView == null) {
            holder = new MainMenuViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_fragment_main_menu, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.lightView = (TextView) convertView.findViewById(R.id.tv_light);
            convertView.setTag(holder);
        } else
            holder = (MainMenuViewHolder) convertView.getTag();
        /*-set the view-*/

        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
        // Colours are applied on every bind rather than once at inflation, so anything a recycled
        // row carried is overwritten.
        holder.lightView.setBackgroundColor(ContextCompat.getColor(context, R.color.top_bar_color));

        holder.titleText.setText(items[position]);
        return convertView;
    }

    private static class MainMenuViewHolder {
        private TextView titleText;
        private TextView lightView;
    }
}
