/*
 * Renders TransferItem rows in one of two layouts, red for type 0 and normal for type 1, with
 * field labels and visibility driven by the global AppConfig.mode. getItemViewType picks the type
 * for each item. getView inflates the matching layout only when no view is recycled, and otherwise
 * reuses the holder in the tag. setHighlighted can later switch rows to a yellow background.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseGoodsAdapter;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class TransferItemAdapter2 extends BaseGoodsAdapter {

    private List<TransferItem> items = new ArrayList<>();
    private boolean highlighted = false;//是否变色
    private Context context6;
    /**
     * Scratch value rewritten by each getItemViewType call.
     */
    private int viewType;


    public TransferItemAdapter2(Context context, List<TransferItem> items, boolean highlighted) {
        this.context6 = context;
        this.items = items;
        this.highlighted = highlighted;
    }

    /**
     * Applies only to rows bound after the call; rows already on screen change when getView runs
     * for them again.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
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
    public int getItemViewType(int position) {

        TransferItem item = (TransferItem) items.get(position);

        // Default rule: a row is normal once the scanned quantity reaches the order, e.g. order 5
        // with scan 5 gives 1, while order 5 with scan 3 gives 0.
        if (item != null && item.getOrderQty() <= item.getScanQty()) {

            viewType = 1;

        } else {

            viewType = 0;
        }
        // Mode 1 makes every row normal; modes 20 and above replace the result with their own
        // rules below.
        if (AppConfig.mode == 1) {
            viewType = 1;
        }
        if (AppConfig.mode >= 20) {

            Double num = item.getOrderQty();

            if (AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24) {
                // In modes 20, 22 and 24 any positive order keeps the row red; otherwise a row
                // with propertyFlag 1 stays red until it has a non-empty valid date, e.g. order 0,
                // flag 1 and an empty date give 0.
                if (num > 0)
                    viewType = 0;
                else {
                    if (item.getPropertyFlag() == 1) {
                        if (item.getValidDate() == null || item.getValidDate().length() == 0)
                            viewType = 0;
                        else
                            viewType = 1;
                    }else{
                        viewType = 1;
                    }
                }
            } else {

                int sc = item.getScanQty();
                Double count = (double)sc;//已扫数量

                // Other modes from 20 up mark the row red when the quantities differ in either
                // direction, e.g. order 4 with scan 6 gives 0.
                if (item.getOrderQty() > count || item.getOrderQty() < count)
                    viewType = 0;
                else
                    viewType = 1;
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns; the list only passes back a convertView
        // of the same type, which is why the layout is chosen only when convertView is null.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransferItem item = (TransferItem) items.get(position);

        View v = null;

        ItemViewHolder holder;

        if (convertView == null) {

            // Both layouts must carry the ids looked up below, because the holder is filled the
            // same way for either.
            if (getItemViewType(position) == 0) {

                holder = new ItemViewHolder();
                v = LayoutInflater.from(context6).inflate(R.layout.item_red_select__goods_list, null);
            } else {

                holder = new ItemViewHolder();
                v = LayoutInflater.from(context6).inflate(R.layout.item_normal_select__goods_list, null);
            }

            holder.tvName = (TextView) v.findViewById(R.id.tv_name);
            holder.tvCode = (TextView) v.findViewById(R.id.tv_code);
            holder.tvSpec = (TextView) v.findViewById(R.id.tv_spec);
            holder.tvPrice = (TextView) v.findViewById(R.id.tv_price);
            holder.tvDiff = (TextView) v.findViewById(R.id.tv_diff);
            holder.tvCounterNo = (TextView) v.findViewById(R.id.tv_couner_no);
            holder.tvCheckCount = (TextView) v.findViewById(R.id.tv_check_count);
            holder.llCounterNo = (LinearLayout) v.findViewById(R.id.ll_couner_no);
            holder.tvCounterNoLabel = (TextView) v.findViewById(R.id.tv_couner_no_label);
            holder.tvGoodsId = (TextView) v.findViewById(R.id.tv_Goodid);
            holder.tvPriceLabel = (TextView) v.findViewById(R.id.tv_price_label);
            holder.tvDiffLabel = (TextView) v.findViewById(R.id.tv_difflabel);
            holder.tvStockQtyLabel = (TextView) v.findViewById(R.id.tv_stockqtylabel);
            holder.tvStockQty = (TextView) v.findViewById(R.id.tv_stockqty);
            holder.tvCheckCountLabel = (TextView) v.findViewById(R.id.tv_check_count_label);
            holder.llAll = (LinearLayout) v.findViewById(R.id.ll_all);



            // Runs once per inflated view: modes 20 and above and mode 1 hide the difference
            // fields, and every other mode hides the stock quantity fields.
            if (AppConfig.mode >= 20) {

                holder.tvDiffLabel.setVisibility(View.GONE);
                holder.tvDiff.setVisibility(View.GONE);
            } else {

                if (AppConfig.mode == 1) {

                    holder.tvDiffLabel.setVisibility(View.GONE);
                    holder.tvDiff.setVisibility(View.GONE);
                }else{

                    holder.tvStockQtyLabel.setVisibility(View.GONE);
                    holder.tvStockQty.setVisibility(View.GONE);
                }
            }
            v.setTag(holder);
        } else {

            v = convertView;
            holder = (ItemViewHolder) v.getTag();
        }

        // Relabeled on each bind: the price slot shows the expiry date, and the stock and count
        // slots read as remaining and received in modes 20, 22 and 24, or as to send and sent
        // otherwise.
        if (AppConfig.mode >= 20) {
            holder.tvDiffLabel.setVisibility(View.GONE);
            holder.tvDiff.setVisibility(View.GONE);
            holder.tvPriceLabel.setText("失效期：");

            if (AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24) {
                holder.tvStockQtyLabel.setText("剩余数量：");
                holder.tvCheckCountLabel.setText("已收数量：");


            } else {
                holder.tvStockQtyLabel.setText("应发数量：");
                holder.tvCheckCountLabel.setText("已发数量：");
            }
        } else if (AppConfig.mode == 10) {
            //进价显示
            holder.llCounterNo.setVisibility(View.GONE);
            // Mode 10 hides the counter number block and the difference fields and labels the
            // price as purchase price.
            holder.tvPriceLabel.setText("进价：");
            holder.tvDiffLabel.setVisibility(View.GONE);
            holder.tvDiff.setVisibility(View.GONE);
        }
        holder.tvCheckCount.setText("" + item.getScanQty());
        holder.tvCode.setText(item.getBarCode());
        holder.tvName.setText(item.getName());


        if (AppConfig.mode >= 20) {

            // The price field shows the valid date here, blank when it is null.
            holder.tvPrice.setText(item.getValidDate() == null ? "" : "" + item.getValidDate());
        } else {
            holder.tvPrice.setText("" + item.getPrice());

        }
        holder.tvSpec.setText(item.getSpecification());
        holder.tvGoodsId.setText(item.getGoodsID());
        holder.tvCounterNo.setText(TextUtils.isEmpty(item.getCounterNO()) ? "" : item.getCounterNO());

        // A null send quantity is written back to the item as 0, which changes the shared list
        // entry.
        if (item.getSendQty() == null)
            item.setSendQty((double) 0);

        double diff = 0;
        // Ordered minus scanned quantity, e.g. 5.0 and 3 give 2.0, shown as "2.0".
        diff = (item.getOrderQty() - item.getScanQty());
        holder.tvDiff.setText("" + diff);
        // The stock field shows the ordered quantity for modes 20 and above, and the item's stock
        // quantity otherwise.
        if (AppConfig.mode >= 20) {

            holder.tvStockQty.setText(String.valueOf(item.getOrderQty()));
        } else {
            holder.tvStockQty.setText(String.valueOf(item.getStockQty()));
        }

        if (highlighted) {
            holder.llAll.setBackgroundColor(Color.YELLOW);
        }

        return v;
    }

    static class ItemViewHolder {
        private TextView tvName, tvCode, tvSpec, tvPrice, tvCheckCount, tvDiff, tvCounterNo, tvCounterNoLabel, tvGoodsId, tvPriceLabel, tvDiffLabel, tvCheckCountLabel, tvStockQtyLabel, tvStockQty;
        private LinearLayout llCounterNo, llAll;
    }
}
