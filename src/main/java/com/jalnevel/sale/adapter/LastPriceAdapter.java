/*
 * Lists LastPrice records as two text fields: the supcust_no value in the title and the swap price
 * in the code field. A view holder lets recycled rows reuse their looked-up views. The list is the
 * caller's own, so edits to it show only once the adapter is notified.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.LastPrice;
import com.jalnevel.tianmei.R;

import java.util.List;

public class LastPriceAdapter extends BaseAdapter {
    private Context context;
    private List<LastPrice> prices;

    public LastPriceAdapter(Context context, List<LastPrice> prices) {
        this.context = context;
        this.prices = prices;
    }

    public int getCount() {
        return prices.size();
    }

    public Object getItem(int position) {
        return prices.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LastPrice lastPrice = prices.get(position);

        LastPriceViewHolder holder;

        if (convertView == null) {
            holder = new LastPriceViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_spinner_list, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
            convertView.setTag(holder);
        } else
            holder = (LastPriceViewHolder) convertView.getTag();

        // Both fields are set on every bind, so a recycled row never keeps the previous record's
        // values.
        holder.titleText.setText(lastPrice.getSupcust_no());
        holder.codeText.setText(lastPrice.getSwap_Price());
        return convertView;
    }

    static class LastPriceViewHolder {
        private TextView titleText;
        private TextView codeText;
    }
}
