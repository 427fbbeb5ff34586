/*
 * Shows goods for browsing, one row per Goods with name, barcode, spec, supplier, unit, stock
 * quantity, purchase price and sale price. Whether the purchase price is visible is decided once
 * in the constructor from the app settings and the current user's permission, and every getView
 * call then applies that decision. Empty text fields are shown as "无" (none), so no row has a
 * blank cell.
 */
package com.jalnevel.sale.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
    private Context context;
    private List<Goods> goods = new ArrayList<Goods>();
    /**
     * Fixed for the adapter's lifetime; a change to the setting or the permission takes effect
     * only in a new adapter.
     */
    private boolean showInPrice;

    public GoodsListAdapter(Context context, List<Goods> goods) {
        super();
        this.context = context;
        this.goods = goods;
        // When SP_PSHOW_INPRICE has never been stored, the purchase price is shown by default.
        showInPrice = BaseApplication.getInstance().getSettings().getBoolean("SP_PSHOW_INPRICE", true);
        // 启用用户权限时，还需具备查看进价的权限
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
            boolean show_inPirce = BaseApplication.getInstance().getPermission().isInPrice_show();
            // With user rights enabled both the setting and the permission must be true; setting
            // true and permission false give false. The ternary only restates the result of the
            // &&.
            showInPrice = showInPrice && show_inPirce ? true : false;
        }
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Goods good = goods.get(position);
        GoodsListViewHolder holder = null;
        if (convertView == null) {
            holder = new GoodsListViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_goods_list, null);
            holder.inPriceTitle = (TextView) convertView
                    .findViewById(R.id.tv_inprice_title);
            holder.goodsName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.barcode = (TextView) convertView.findViewById(R.id.tv_code);
            holder.spec = (TextView) convertView.findViewById(R.id.tv_spe);
            holder.supplier = (TextView) convertView
                    .findViewById(R.id.tv_supply);
            holder.qty = (TextView) convertView.findViewById(R.id.tv_qty);
            holder.inPrice = (TextView) convertView
                    .findViewById(R.id.tv_inprice);
            holder.outPrice = (TextView) convertView
                    .findViewById(R.id.tv_outprice);
            holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            convertView.setTag(holder);
        } else {
            holder = (GoodsListViewHolder) convertView.getTag();
        }

        holder.goodsName.setText(good.getGoodsname());
        // TextUtils.isEmpty treats null and "" alike, so either one shows "无"; the same rule
        // applies to spec, supplier and unit below.
        if (!TextUtils.isEmpty(good.getBarcode())) {
            holder.barcode.setText(good.getBarcode());
        } else {
            holder.barcode.setText("无");
        }
        if (!TextUtils.isEmpty(good.getSpec())) {
            holder.spec.setText(good.getSpec());
        } else {
            holder.spec.setText("无");
        }
        if (!TextUtils.isEmpty(good.getSupcust_name())) {
            holder.supplier.setText(good.getSupcust_name());
        } else {
            holder.supplier.setText("无");
        }
        if (!TextUtils.isEmpty(good.getUnit())) {
            holder.unit.setText(good.getUnit());
        } else {
        	holder.unit.setText("无");
        }
        // Quantity and prices are turned into text by appending "" and do not go through any money
        // formatter.
        holder.qty.setText(good.getQty() + "");
        // showInPrice cannot change after construction, so every row of one adapter takes the same
        // branch and hidden price views never need to be shown again.
        if (showInPrice) {
            holder.inPrice.setText(good.getInprice() + "");
        } else {
            holder.inPrice.setVisibility(View.GONE);
            holder.inPriceTitle.setVisibility(View.GONE);
        }
        holder.outPrice.setText(good.getOutprice() + "");

        return convertView;
    }

    static class GoodsListViewHolder {
        private TextView goodsName;
        private TextView barcode;
        private TextView spec;
        private TextView supplier;
        private TextView qty;
        private TextView inPrice;
        private TextView outPrice;
        private TextView unit;
        private TextView inPriceTitle;
    }
}
