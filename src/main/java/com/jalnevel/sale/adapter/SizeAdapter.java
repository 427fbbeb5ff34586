/*
 * Supplies one text row per Size, showing its size name, to a list-style widget. Rows use
 * item_list and keep the name TextView in a holder set as the view's tag, so recycled rows skip
 * the lookup.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Size;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class SizeAdapter extends BaseAdapter{
    private Context context;
    /**
     * The empty default list is replaced by the constructor argument, so the adapter shows exactly
     * the list the caller passed.
     */
    private List<Size> sizes = new ArrayList<>();

    public SizeAdapter(Context context, List<Size> sizes){
        this.context = context;
        this.sizes = sizes;
    }

    @Override
    public int getCount() {
        return sizes.size();
    }

    @Override
    public Object getItem(int position) {
        return sizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they change whenever items move within the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Size size = sizes.get(position);

        View v;

        SizeViewHolder holder;

        if (convertView == null){
            v = LayoutInflater.from(context).inflate(R.layout.item_list, null);
            holder = new SizeViewHolder();
            holder.tvName = (TextView) v.findViewById(R.id.tv_name);
            v.setTag(holder);
        }else{
            v = convertView;
            holder = (SizeViewHolder) v.getTag();
        }
        holder.tvName.setText(size.getSize_name());
        return v;
    }

    static class SizeViewHolder{
        private TextView tvName;
    }
}
