/*
 * Lists Vips records with name, number, phone and an integral field whose text also sets its
 * colour. addVips appends to the same list and refreshes the view, which supports loading further
 * pages. Rows are recycled through a holder in the view tag.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Vips;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class VipsAdapter extends BaseAdapter {
    private List<Vips> vipsList = new ArrayList<>();
    private Context context;

    public VipsAdapter(Context context, List<Vips> vipsList) {
        this.context = context;
        this.vipsList = vipsList;
    }


    @Override
    public int getCount() {
        return vipsList.size();
    }

    @Override
    public Object getItem(int position) {
        return vipsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Vips vips = vipsList.get(position);
        VipsViewHolder holder;
        if (convertView == null) {
            holder = new VipsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.integralView=(TextView) convertView.findViewById(R.id.tv_integral);
            convertView.setTag(holder);
        } else {
            holder = (VipsViewHolder) convertView.getTag();
        }

        // The integral text is compared with a fixed label. Only an exact match turns light blue;
        // any other value, null included, turns red. Both branches set a colour, so a recycled row
        // never keeps the old one.
        holder.integralView.setText(vips.getIntegral());
        if("普通会员".equals(vips.getIntegral()))
            holder.integralView.setTextColor(ContextCompat.getColor(context,R.color.light_blue));
        else
           holder.integralView.setTextColor(ContextCompat.getColor(context,R.color.red));


        // Name, number and phone are rebound on every call, after the colour logic.
        holder.nameView.setText(vips.getVips_name());
        holder.numberView.setText(vips.getVips_no());
        holder.phoneView.setText(vips.getPhone());
        return convertView;
    }

    /**
     * Adds to the list shared with the caller, then notifies the view. For example, 15 rows plus a
     * page of 15 gives getCount 30.
     */
    public void addVips(List<Vips> vipsList) {
        this.vipsList.addAll(vipsList);
        notifyDataSetChanged();
    }

    /**
     * Caches the four TextViews of one row.
     */
    private static class VipsViewHolder {
        private TextView nameView;
        private TextView numberView;
        private TextView phoneView;
        private TextView integralView;
    }
}
