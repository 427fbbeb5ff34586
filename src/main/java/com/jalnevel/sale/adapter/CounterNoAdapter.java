/*
 * Shows a list of counter number strings, one per row in the item_counter_no layout, with the
 * single text view cached in a holder kept in the row's tag. The caller's list is kept by
 * reference and read by position in getCount, getItem and getView.
 */
package com.jalnevel.sale.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnevel.sale.base.BaseGoodsAdapter;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") 
public class CounterNoAdapter extends BaseGoodsAdapter {
    private Context context2;
    private List<String> counterNos = new ArrayList<String>();

    public CounterNoAdapter(Context context2, List<String> counterNos) {
        super();
        this.context2 = context2;
        this.counterNos = counterNos;
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps a separate pool of recycled views for each type reported here and only
        // hands back a view whose type matches getItemViewType for that position.
        return 2; // 列表项类型数
    }

    @Override
    public int getCount() {
        return counterNos.size();
    }

    @Override
    public Object getItem(int position) {
        return counterNos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CounterNoViewHolder holder = null;
        if (convertView == null) {
            holder = new CounterNoViewHolder();

            
            convertView = LayoutInflater.from(context2).inflate(R.layout.item_counter_no, null);
            
            holder.counterNo = (TextView) convertView
                    .findViewById(R.id.tv_counterno);
            convertView.setTag(holder);
        } else {
            holder = (CounterNoViewHolder) convertView.getTag();
        }
        // Elements are Strings, so toString returns the same text; a null element throws
        // NullPointerException here.
        holder.counterNo.setText(counterNos.get(position).toString());
        return convertView;
    }
    
    static class CounterNoViewHolder {

        TextView counterNo;
    }

}
