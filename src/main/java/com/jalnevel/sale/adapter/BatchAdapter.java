/*
 * Supplies a ListView with one row per Batch, showing batch number, production date, expiry date
 * and quantity. The list is stored by reference, so a caller that changes it must call
 * notifyDataSetChanged. Rows are recycled through a view holder kept in each row's tag.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Batch;
import com.jalnevel.tianmei.R;

import java.util.List;

public class BatchAdapter extends BaseAdapter {
    private Context context;
    private List<Batch> batches;

    public BatchAdapter(Context context, List<Batch> batches) {
        this.context = context;
        this.batches = batches;
    }

    @Override
    public int getCount() {
        return batches.size();
    }

    @Override
    public Object getItem(int position) {
        return batches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Batch b = batches.get(position);
        BatchViewHolder holder;
        // Child views are looked up only when a row is first inflated. Recycled rows take the
        // holder from their tag, so the holder fields must match the ids in item_batch_list.
        if (convertView == null) {
            holder = new BatchViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_list, null);
            holder.batchNoView = (TextView) convertView.findViewById(R.id.tv_batch_no);
            holder.productView = (TextView) convertView.findViewById(R.id.tv_product);
            holder.expireView = (TextView) convertView.findViewById(R.id.tv_expire);
            holder.qtyView = (TextView) convertView.findViewById(R.id.tv_qty);
            convertView.setTag(holder);
        } else {
            holder = (BatchViewHolder) convertView.getTag();
        }

        holder.batchNoView.setText(b.getBatch_no());
        holder.productView.setText(b.getProductDate());
        holder.expireView.setText(b.getExpirDate());
        // String.valueOf turns the quantity into text before it is shown.
        holder.qtyView.setText(String.valueOf(b.getQty()));
        return convertView;
    }

    /**
     * Caches the row's four TextViews so findViewById runs only once per inflated row.
     */
    static class BatchViewHolder {
        private TextView batchNoView;
        private TextView productView;
        private TextView expireView;
        private TextView qtyView;
    }
}
