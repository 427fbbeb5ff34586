/*
 * Shows transfer receipts as a receipt-number row with an operator line. The labels, text colour
 * and operator text order all follow the static AppConfig.mode. Modes of 20 and up relabel the
 * receipt field, modes 10 to 19 relabel both fields, and lower modes keep the labels from the
 * layout. In mode 1, receipts whose check operator contains "已拣货" are drawn in red.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.TransFer;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class TransFerAdapter extends BaseAdapter {
    private Context context;
    private List<TransFer> transfers = new ArrayList<>();

    public TransFerAdapter(Context context, List<TransFer> transfers) {
        this.context = context;
        this.transfers = transfers;
    }

    @Override
    public int getCount() {
        return transfers.size();
    }

    @Override
    public Object getItem(int position) {
        return transfers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransFer transFer = transfers.get(position);

        TransFerViewHolder holder;
        if (convertView == null) {
            holder = new TransFerViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_bill_no, null);
            holder.receiptNoText = (TextView) convertView.findViewById(R.id.tv_receiptno);
            holder.operatorText = (TextView) convertView.findViewById(R.id.tv_ordoperator);
            holder.receiptNoLabel = (TextView) convertView.findViewById(R.id.tv_receiptno_label);
            holder.operatorLabel = (TextView) convertView.findViewById(R.id.tv_ordoperator_label);
            holder.operatorLayout = (LinearLayout) convertView.findViewById(R.id.ll_ordoperator);
            convertView.setTag(holder);
        } else
            holder = (TransFerViewHolder) convertView.getTag();

        // Tested from the highest threshold down, so a mode of 25 takes only the first branch, and
        // the operator label is left unchanged for 20 and up.
        if (AppConfig.mode >= 20) {
            holder.receiptNoLabel.setText("仓库单据：");
        } else if (AppConfig.mode >= 10) {
            holder.receiptNoLabel.setText("入库单号：");
            holder.operatorLabel.setText("供应商：");
        }
        // The null check guards indexOf. Every other case resets all four views to black, so a
        // recycled red row does not stay red.
        if (AppConfig.mode == 1 && transFer.getCheckOper() != null && transFer.getCheckOper().indexOf("已拣货") >= 0) {
            holder.receiptNoLabel.setTextColor(Color.RED);
            holder.operatorLabel.setTextColor(Color.RED);
            holder.receiptNoText.setTextColor(Color.RED);
            holder.operatorText.setTextColor(Color.RED);
        } else {
            holder.receiptNoLabel.setTextColor(Color.BLACK);
            holder.operatorLabel.setTextColor(Color.BLACK);
            holder.receiptNoText.setTextColor(Color.BLACK);
            holder.operatorText.setTextColor(Color.BLACK);
        }
        holder.receiptNoText.setText(transFer.getReceiptNO());
        // For mode 20 and up, the vendor comes first with no separator, e.g. vendor "B" and check
        // operator "A" give "BA". Otherwise the operator and a space come first, giving "A B", or
        // just "B" when the operator is null.
        if (AppConfig.mode >= 20) {
            holder.operatorText.setText(transFer.getVendor() + (transFer.getCheckOper() == null ? "" : transFer.getCheckOper()));
        } else
            holder.operatorText.setText((transFer.getCheckOper() == null ? "" : transFer.getCheckOper() + " ") + transFer.getVendor());

        return convertView;
    }

    static class TransFerViewHolder {
        private TextView receiptNoText;
        private TextView operatorText;
        private TextView receiptNoLabel;
        private TextView operatorLabel;
        private LinearLayout operatorLayout;
    }
}
