/*
 * Backs a spinner or list of TransferItem entries, showing each entry's barcode, goods id, valid
 * date and counter number in an item_spinner_list row. A holder stored in the row's tag lets
 * recycled rows skip view lookups. Two constructor flags decide whether the valid-date text and
 * the ll_showother block are made visible.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.tianmei.R;

import java.util.List;

public class TransferItemSpinnerAdapter extends BaseAdapter{

    private Context context;
    private List<TransferItem> items;
    /**
     * Both flags only turn their views on in getView; when a flag is false, the layout's own
     * visibility stands.
     */
    private boolean showValidDate = false;
    private boolean showOther = false;

    public TransferItemSpinnerAdapter(Context context, List<TransferItem> items, boolean showValidDate, boolean other){
        this.context = context;
        this.items = items;
        this.showValidDate = showValidDate;
        this.showOther = other;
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

        TransferItem item = items.get(position);

        View v;

        TransferItemSpinnerViewHolder holder;

        // Inflation and findViewById run only when no recycled row is passed in; otherwise the
        // holder saved with setTag is reused.
        if (convertView == null){
            v = LayoutInflater.from(context).inflate(R.layout.item_spinner_list, null);
            holder = new TransferItemSpinnerViewHolder();
            holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            holder.tvCode = (TextView) v.findViewById(R.id.tv_code);
            holder.tvTitle2 = (TextView) v.findViewById(R.id.tv_title2);
            holder.tvTitle3 = (TextView) v.findViewById(R.id.tv_title3);
            holder.llShowOther = (LinearLayout) v.findViewById(R.id.ll_showother);

            v.setTag(holder);
        }else{
            v = convertView;
            holder = (TransferItemSpinnerViewHolder) v.getTag();
        }
        // All four texts are set on every call, so a reused row never keeps the previous item's
        // values; CheckGoodsAdapter3 uses the same layout and ids.
        holder.tvTitle.setText(item.getBarCode());
        holder.tvCode.setText(item.getGoodsID());
        holder.tvTitle2.setText(item.getValidDate());
        holder.tvTitle3.setText(item.getCounterNO());

        if (showValidDate){
            holder.tvTitle2.setVisibility(View.VISIBLE);
        }
        if (showOther){
            holder.llShowOther.setVisibility(View.VISIBLE);
        }
        return v;
    }

    static class TransferItemSpinnerViewHolder{

        private TextView tvTitle, tvCode, tvTitle2, tvTitle3;
        private LinearLayout llShowOther;
    }
}
