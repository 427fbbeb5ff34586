/*
 * Feeds a list of Category rows, each showing its class name, and tracks one selected position.
 * When the level is "BIG", getView paints the selected row with the top bar colour and white text,
 * and paints the other rows light grey with a darker title colour. For any other level, rows keep
 * their inflated look. Callers move the highlight with setSelectedPosition, which redraws the
 * list, and read it back with getSelectedCategory.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Category;
import com.jalnevel.tianmei.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only the exact value "BIG" turns on the selection colouring; null or any other value leaves
     * rows uncoloured.
     */
    private String level;
    private List<Category> categories;
    /**
     * Starts at 0, so the first row is highlighted until a caller picks another; no bounds check
     * is made on later values.
     */
    private int selectedPosition = 0;

    public CategoryAdapter(Context context, String level, List<Category> categories) {
        this.context = context;
        this.level = level;
        this.categories = categories;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Reads by the stored index, so on an empty list or after clear() this throws
     * IndexOutOfBoundsException.
     */
    public Category getSelectedCategory() {
        return categories.get(selectedPosition);
    }

    /**
     * The list is the one passed to the constructor, not a copy, so this empties the caller's list
     * as well before redrawing.
     */
    public void clear() {
        this.categories.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return categories.size();
    }

    public Object getItem(int position) {
        return categories.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Category category = categories.get(position);

        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_goods_type, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else
            holder = (CategoryViewHolder) convertView.getTag();

        holder.titleText.setText(category.getItem_clsname());
        // Both branches set background and text colour, so a recycled row that was selected is
        // repainted correctly when it no longer is.
        if ("BIG".equals(level)) {
            if (selectedPosition == position) {
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.top_bar_color));
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#F7F7F7"));
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.title_3_color));
            }
        }
        return convertView;
    }

    static class CategoryViewHolder {
        private TextView titleText;
    }
}
