/*
 * Binds goods rows for the receiving and return screens, showing name, barcode, unit, spec,
 * counted quantity, a stock or ordered quantity, a subtotal and, in batch mode, batch details. It
 * declares no fields of its own: context, goods, listMode, loaded, modified and checkable are
 * inherited from BaseGoodsAdapter, and the constructor sets the first four. listMode 0 is a sales
 * return showing the sale price and 1 a purchase return showing the purchase price, each gated by
 * a setting and, when user rights are on, by the user's permission. These price settings are read
 * again on every bind instead of being cached.
 */
package com.jalnevel.sale.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.base.BaseGoodsAdapter;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.tianmei.R;

import java.util.List;

/**
 * Silences lint's warning for inflating with a null root, which getView does for every new row.
 */
@SuppressLint("InflateParams") 

public class GoodsReceiverAdapter extends BaseGoodsAdapter {

    public GoodsReceiverAdapter(Context context, List<Goods> goods, int mode) {
        super();
        this.context = context;
        this.goods = goods;
        this.listMode = mode;
        // Batch display stays off unless SP_IS_BATCH has been stored as true; the value is read
        // once here and kept for the adapter's lifetime.
        loaded = BaseApplication.getInstance().getSettings()
                .getBoolean("SP_IS_BATCH", false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Goods good = goods.get(position);

        GoodsReceiverViewHolder holder = null;
        if (convertView == null) {
            holder = new GoodsReceiverViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_goods_receiver, null);
            holder.priceTitle = (TextView) convertView.findViewById(R.id.title1);
            holder.countTitle = (TextView) convertView.findViewById(R.id.title2);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.barcode = (TextView) convertView.findViewById(R.id.tv_code);
            holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.billCount = (TextView) convertView.findViewById(R.id.tv_billCount);
            holder.spec = (TextView) convertView.findViewById(R.id.tv_spec);
            holder.discount = (TextView) convertView.findViewById(R.id.tv_discount);
            holder.discountLayout = (LinearLayout) convertView.findViewById(R.id.ll_discount);
            holder.subtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);
            holder.productDate = (TextView) convertView
                    .findViewById(R.id.tv_product_date);
            holder.expireDate = (TextView) convertView
                    .findViewById(R.id.tv_expir_date);
            holder.batchNo = (TextView) convertView
                    .findViewById(R.id.tv_batch_no);
            holder.batchLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_batch);
            convertView.setTag(holder);
        } else {
            holder = (GoodsReceiverViewHolder) convertView.getTag();
        }
        // Because the setting and permission are looked up on each bind, a change shows on the
        // next redraw without building a new adapter.
        if (listMode == 0) {
            /*
             * 销售退货
             */
            boolean showPrice = BaseApplication
                    .getInstance()
                    .getSettings()
                    .getBoolean("SP_SHOW_RECEIVER_BACK_OUTPRICE", false);
            // 启用用户权限时，还需具备查看售价的权限
            if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                boolean show_outPrice = BaseApplication.getInstance().getPermission().isOutPrice_show();
                // With user rights enabled the sale price needs both the setting and the
                // sale-price permission; otherwise the setting alone decides.
                showPrice = showPrice && show_outPrice ? true : false;
            }
            if (showPrice) {
                holder.priceTitle.setText("售价：");
                holder.price.setText(NumberUtils.formatMoney(good.getPrice(), true));
            } else {
                holder.priceTitle.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
            }
            // The discount row is made visible only while the inherited modified flag is set; with
            // it clear, this method leaves the row's visibility as it is.
            if(modified) {
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.discount.setText(String.valueOf(good.getDiscount()));
            }
        } else if (listMode == 1) {
            /*
             * 采购退货
             */
            boolean showPrice = BaseApplication.getInstance()
                    .getSettings()
                    .getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE", false);
            // 启用用户权限时，还需具备查看进价的权限
            if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                boolean show_inPrice = BaseApplication.getInstance().getPermission().isInPrice_show();
                // As for sales returns, user rights add the purchase-price permission as a second
                // condition next to the setting.
                showPrice = showPrice && show_inPrice ? true : false;
            }
            if (showPrice) {
                holder.priceTitle.setText("进价：");
                holder.price.setText(NumberUtils.formatMoney(good.getPrice(), true));
            } else {
                holder.priceTitle.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
            }
        }
        holder.goodsName.setText(good.getGoodsname());
        // The subtotal is count times price, so count 3 and price 2.5 give 7.5 before
        // NumberUtils.formatMoney formats it. It is shown in every mode, even where the price
        // itself is hidden, and getPrice must be non-null because doubleValue is called on it.
        holder.subtotal.setText("小计: "
                + NumberUtils.formatMoney(
                        NumberUtils.multiply(good.getCount(),
                                good.getPrice().doubleValue()), true));
        if (!TextUtils.isEmpty(good.getBarcode())) {
            holder.barcode.setText(good.getBarcode());
        } else {
            holder.barcode.setText("无");
        }
        if (!TextUtils.isEmpty(good.getUnit())) {
            holder.unit.setText(good.getUnit());
        } else {
        	holder.unit.setText("无");
        }
        // Adding 0d turns the count into a double so it can go through the same formatter used for
        // money values.
        holder.count.setText(NumberUtils.formatMoney(good.getCount() + 0d,
                false));
        // Without checkable the second figure is the current stock (库存), printed as it is; with
        // checkable it is the ordered quantity (订单数量), formatted like the count.
        if(!checkable ) {
            holder.countTitle.setText("库存：");
            holder.billCount.setText("" + good.getQty());

        } else {
            holder.countTitle.setText("订单数量：");
            holder.billCount.setText(NumberUtils.formatMoney(
                    good.getBillCount() + 0d, false));
        }
        if (!TextUtils.isEmpty(good.getSpec())) {
            holder.spec.setText(good.getSpec());
        } else {
            holder.spec.setText("无");
        }
        // Batch fields appear only when batch mode is on and the goods type is 3; every other case
        // hides the batch row explicitly, so a recycled row never keeps another item's batch data
        // visible.
        if (loaded) {
            if (good.getType() == 3) {
                holder.batchLayout.setVisibility(View.VISIBLE);
                holder.productDate.setText(good.getProductDate());
                holder.expireDate.setText(good.getExpireDate());
                holder.batchNo.setText(good.getBatch_no());
            } else {
                holder.batchLayout.setVisibility(View.GONE);
            }
        } else {
            holder.batchLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class GoodsReceiverViewHolder {
        private TextView goodsName;
        private TextView barcode;
        private TextView unit;
        private TextView price;
        private TextView count;
        private TextView priceTitle;
        private TextView countTitle;
        private TextView billCount;
        private TextView spec;
        private TextView discount;
        private TextView subtotal;
        private TextView productDate;
        private TextView expireDate;
        private TextView batchNo;
        private LinearLayout discountLayout;
        private LinearLayout batchLayout;
    }

}
