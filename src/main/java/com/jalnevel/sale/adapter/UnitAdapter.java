/*
 * Lists Unit records, one name per row, using the shared item_list layout. The list is held by
 * reference, and rows are recycled through a one-field holder in the view tag.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Unit;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class UnitAdapter extends BaseAdapter {
    private Context context;
    /**
     * Overwritten by the constructor, which stores the caller's list directly.
     */
    private List<Unit> units=new ArrayList<>();

    public UnitAdapter(Context context, List<Unit> units) {
        this.context = context;
        this.units = units;
    }


    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Unit unit = units.get(position);
        UnitViewHolder holder;
        if (convertView == null) {
            holder = new UnitViewHolder();
            // Inflated with a null root, so the XML root's layout-params attributes are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (UnitViewHolder) convertView.getTag();
        }

        // The name is set on every bind, replacing any text left on a recycled row.
        holder.nameView.setText(unit.getUnit_name());
        return convertView;
    }

    static class UnitViewHolder {
        private TextView nameView;
    }
}
