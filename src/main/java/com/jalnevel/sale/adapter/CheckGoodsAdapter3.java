/*
 * Backs a list or spinner of CheckGoods entries, showing each entry's barcode, goods id, valid
 * date and counter number in an item_spinner_list row. Each row keeps a view holder in its tag, so
 * a recycled row skips the view lookups. The list passed in is stored as given, not copied.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.tianmei.R;

import java.util.List;

public class CheckGoodsAdapter3 extends BaseAdapter{

    private Context context;
    private List<CheckGoods> checkGoodsList;
    /**
     * When true, getView makes the valid-date text visible; when false, getView leaves that text's
     * visibility as the layout sets it.
     */
    private boolean showValidDate = false;
    private boolean showOther = false;

    public CheckGoodsAdapter3(Context context, List<CheckGoods> checkGoodsList, boolean showValidDate, boolean other){
        this.context = context;
        this.checkGoodsList = checkGoodsList;
        this.showValidDate = showValidDate;
        // showOther is fixed to false here whatever the last argument is, so getView leaves the
        // ll_showother block as the layout defines it.
        this.showOther = false;//注意
    }

    @Override
    public int getCount() {
        return checkGoodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return checkGoodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Row data is fetched by position first; a position outside the list makes List.get throw
        // IndexOutOfBoundsException.
        CheckGoods checkGoods = checkGoodsList.get(position);

        View v;

        CheckGoodsViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once; on reuse, the holder saved with setTag is read back
        // instead.
        if (convertView == null){
            v = LayoutInflater.from(context).inflate(R.layout.item_spinner_list, null);
            holder = new CheckGoodsViewHolder();
            holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            holder.tvCode = (TextView) v.findViewById(R.id.tv_code);
            holder.tvTitle2 = (TextView) v.findViewById(R.id.tv_title2);
            holder.tvTitle3 = (TextView) v.findViewById(R.id.tv_title3);
            holder.llShowOther = (LinearLayout) v.findViewById(R.id.ll_showother);

            v.setTag(holder);
        }else{
            v = convertView;
            holder = (CheckGoodsViewHolder) v.getTag();
        }
        // Text is reassigned on every call because a recycled row still shows the previous entry's
        // values.
        holder.tvTitle.setText(checkGoods.getBarcode());
        holder.tvCode.setText(checkGoods.getGoodsId());
        holder.tvTitle2.setText(checkGoods.getValidDate());
        holder.tvTitle3.setText(checkGoods.getCounter_no());

        if (showValidDate){
            holder.tvTitle2.setVisibility(View.VISIBLE);
        }
        if (showOther){
            holder.llShowOther.setVisibility(View.VISIBLE);
        }
        return v;
    }

    static class CheckGoodsViewHolder{

        private TextView tvTitle, tvCode, tvTitle2, tvTitle3;
        private LinearLayout llShowOther;
    }
}
