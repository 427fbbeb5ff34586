/*
 * Renders goods rows for several screens, chosen by the display type given at construction: the
 * same label and value slots are filled with sale price, purchase price, stock, subtotal or order
 * count depending on that type. For types 0 and 1, price visibility is decided on each bind from
 * app settings and, when user rights are on, from the current permission object. Callers can turn
 * on the discount field with setModified and the order count with setCheckable. Both flags are
 * read in getView, so setting them after the list is drawn needs a redraw to show. Batch details
 * depend on a setting read once in the constructor.
 */
package com.jalnevel.sale.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class GoodsSelectAdapter extends BaseGoodsAdapter {
    /**
     * Used only to inflate row layouts.
     */
    private Context context5;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly and
     * sees its later changes on the next redraw.
     */
    private List<Goods> goodsList = new ArrayList<Goods>();    // 商品信息list
    private boolean showPrice = true; // true: 按开单设置显示价格, false: 按收退货设置显示价格
    private int displayType; // 显示类型, 决定价格与库存的显示方式
    private boolean showSelectState; // 显示商品的选择状态
    /**
     * Read from "SP_IS_BATCH" once at construction; a later change to that setting only shows in a
     * newly built adapter.
     */
    private boolean batchMode; // 是否为批次模式
    /**
     * Set only by setModified; read only in the type 0 branch when showPrice is false.
     */
    private boolean discountEnabled; // 显示折扣率
    /**
     * When true, the last step of getView puts the bill count in the count slot. This overrides
     * the stock shown for types 0 and 1 and re-shows views that other types hide.
     */
    private boolean orderCountEnabled; // 显示订单数量

    public GoodsSelectAdapter(Context context, List<Goods> goodsList, int displayType, boolean showSelectState) {
        this.context5 = context;
        this.goodsList = goodsList;
        this.displayType = displayType;
        this.showSelectState = showSelectState;
        this.batchMode = BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false);
    }

    /**
     * Same as the four-argument constructor, which leaves showPrice at true, but lets the caller
     * choose which pair of settings decides price visibility.
     */
    public GoodsSelectAdapter(Context context, List<Goods> goodsList, int displayType, boolean showSelectState, boolean showPrice) {
        this.context5 = context;
        this.goodsList = goodsList;
        this.displayType = displayType;
        this.showSelectState = showSelectState;
        this.showPrice = showPrice;
        this.batchMode = BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false);
    }

    @Override
    public void setModified() {
        // Only has a visible effect on type 0 rows built with showPrice false.
        this.discountEnabled = true;
    }

    /**
     * @param isCheckable 是否显示订单数量
     */
    @Override
    public void setCheckable(boolean isCheckable) {
        // Takes effect on the next getView, where the order count replaces whatever the count slot
        // held.
        this.orderCountEnabled = isCheckable;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder goodsViewHolder;
        Goods goods = goodsList.get(position);

        if (convertView == null) {
            goodsViewHolder = new GoodsViewHolder();
            convertView = LayoutInflater.from(context5).inflate(R.layout.item_goods_select, null);
            goodsViewHolder.priceLabel = (TextView) convertView.findViewById(R.id.title1);
            goodsViewHolder.countLabel = (TextView) convertView.findViewById(R.id.title2);
            goodsViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            goodsViewHolder.code = (TextView) convertView.findViewById(R.id.tv_code);
            goodsViewHolder.spec = (TextView) convertView.findViewById(R.id.tv_spe);
            goodsViewHolder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            goodsViewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
            goodsViewHolder.specText = (TextView) convertView.findViewById(R.id.tv_spec);
            goodsViewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
            goodsViewHolder.select = (TextView) convertView.findViewById(R.id.tv_select);
            goodsViewHolder.discount = (TextView) convertView.findViewById(R.id.tv_discount);
            goodsViewHolder.discountLayout = (LinearLayout) convertView.findViewById(R.id.ll_discount);
            goodsViewHolder.subtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);
            goodsViewHolder.productDate = (TextView) convertView.findViewById(R.id.tv_product_date);
            goodsViewHolder.expireDate = (TextView) convertView.findViewById(R.id.tv_expir_date);
            goodsViewHolder.batchNo = (TextView) convertView.findViewById(R.id.tv_batch_no);
            goodsViewHolder.batchLayout = (LinearLayout) convertView.findViewById(R.id.ll_batch);
            convertView.setTag(goodsViewHolder);
        } else {
            goodsViewHolder = (GoodsViewHolder) convertView.getTag();
        }

        // The subtotal is count times price, e.g. count 3 and price 2.5 give 7.5 before
        // formatting. It is set for every type, then hidden by types 2, 5 and 6 and by the
        // fallback branch.
        goodsViewHolder.subtotal.setText("小计: " + NumberUtils.formatMoney(NumberUtils.multiply(goods.getCount(), goods.getPrice()), true));
        goodsViewHolder.name.setText(goods.getGoodsname());
        // Null and empty barcodes both show "无" because TextUtils.isEmpty covers both; spec and
        // unit below follow the same rule.
        if (!TextUtils.isEmpty(goods.getBarcode()))
            goodsViewHolder.code.setText(goods.getBarcode());
        else
            goodsViewHolder.code.setText("无");
        if (!TextUtils.isEmpty(goods.getSpec()))
            goodsViewHolder.spec.setText(goods.getSpec());
        else
            goodsViewHolder.spec.setText("无");
        if (!TextUtils.isEmpty(goods.getUnit()))
            goodsViewHolder.unit.setText(goods.getUnit());
        else
            goodsViewHolder.unit.setText("无");

        // Count is shown through the money formatter with false as its second argument, unlike the
        // price fields, which pass true.
        goodsViewHolder.count.setText(NumberUtils.formatMoney(goods.getCount(), false));

        // The spec is written to both spec and specText. Every display type below then overwrites
        // or hides spec, using it as the value beside countLabel, so specText is the only place
        // the spec stays.
        if (!TextUtils.isEmpty(goods.getSpec()))
            goodsViewHolder.specText.setText(goods.getSpec());
        else
            goodsViewHolder.specText.setText("无");

        // Batch dates and number show only in batch mode and only for goods of type 3; every other
        // row hides the whole batch block.
        if (batchMode && goods.getType() == 3) {
            goodsViewHolder.batchLayout.setVisibility(View.VISIBLE);
            goodsViewHolder.productDate.setText(goods.getProductDate());
            goodsViewHolder.expireDate.setText(goods.getExpireDate());
            goodsViewHolder.batchNo.setText(goods.getBatch_no());
        } else
            goodsViewHolder.batchLayout.setVisibility(View.GONE);

        //零售
        if (displayType == 0) {
            // The sale price shows only if the chosen setting allows it (true by default) and,
            // when "SP_USER_RIGHT" is on, the out-price permission also allows it. For example,
            // setting on, rights on and permission off hides it; setting on with rights off shows
            // it.
            if (showPrice) {
                boolean is_priv_stock = BaseApplication.getInstance().getSettings().getBoolean(
                        "SP_SHOW_PURCHASE_OUTPRICE", true);
                boolean isUserRight = BaseApplication.getInstance().getSettings()
                        .getBoolean("SP_USER_RIGHT", false);
                if (isUserRight) {
                    boolean isright = BaseApplication.getInstance().getPermission().isOutPrice_show();
                    is_priv_stock = is_priv_stock && isright;
                }

                if (is_priv_stock) {
                    goodsViewHolder.priceLabel.setText("售价：");
                    goodsViewHolder.price.setText(NumberUtils.formatMoney(goods.getPrice(), true));
                } else {
                    goodsViewHolder.priceLabel.setVisibility(View.GONE);
                    goodsViewHolder.price.setVisibility(View.GONE);
                }
            } else {
                // Same check as above, but the setting is "SP_SHOW_RECEIVER_BACK_OUTPRICE", used
                // when the adapter was built with showPrice false.
                boolean is_priv_stock = BaseApplication.getInstance().getSettings().getBoolean(
                        "SP_SHOW_RECEIVER_BACK_OUTPRICE", true);
                boolean isUserRight = BaseApplication.getInstance().getSettings()
                        .getBoolean("SP_USER_RIGHT", false);
                if (isUserRight) {
                    boolean isright = BaseApplication.getInstance().getPermission().isOutPrice_show();
                    is_priv_stock = is_priv_stock && isright;
                }
                if (is_priv_stock) {
                    goodsViewHolder.priceLabel.setText("售价：");
                    goodsViewHolder.price.setText(NumberUtils.formatMoney(goods.getPrice(), true));
                } else {
                    goodsViewHolder.priceLabel.setVisibility(View.GONE);
                    goodsViewHolder.price.setVisibility(View.GONE);
                }
                // The discount field appears only in this branch, and only after setModified; it
                // is not hidden again for rows that skip this branch.
                if (discountEnabled) {
                    goodsViewHolder.discountLayout.setVisibility(View.VISIBLE);
                    goodsViewHolder.discount.setText(String.valueOf(goods.getDiscount()));
                }
            }
            //进货
        } else if (displayType == 1) {
            // Same rule as type 0, but using the in-price settings and the in-price permission,
            // with the purchase-price label.
            if (showPrice) {
                boolean is_priv_stock = BaseApplication.getInstance().getSettings().getBoolean(
                        "SP_SHOW_PURCHASE_INPRICE", true);
                boolean isUserRight = BaseApplication.getInstance().getSettings()
                        .getBoolean("SP_USER_RIGHT", false);
                //判断用户状态
                if (isUserRight) {
                    boolean isright = BaseApplication.getInstance().getPermission().isInPrice_show();
                    is_priv_stock = is_priv_stock && isright;
                }

                //显示进货价
                if (is_priv_stock) {
                    goodsViewHolder.priceLabel.setText("进价：");
                    goodsViewHolder.price.setText(NumberUtils.formatMoney(goods.getPrice(), true));
                } else {
                    goodsViewHolder.priceLabel.setVisibility(View.GONE);
                    goodsViewHolder.price.setVisibility(View.GONE);
                }
            } else {
                boolean is_priv_stock = BaseApplication.getInstance().getSettings().getBoolean(
                        "SP_SHOW_RECEIVER_BACK_INPRICE", true);
                boolean isUserRight = BaseApplication.getInstance().getSettings()
                        .getBoolean("SP_USER_RIGHT", false);
                if (isUserRight) {
                    boolean isright = BaseApplication.getInstance().getPermission().isInPrice_show();
                    is_priv_stock = is_priv_stock && isright;
                }
                if (is_priv_stock) {
                    goodsViewHolder.priceLabel.setText("进价：");
                    goodsViewHolder.price.setText(NumberUtils.formatMoney(goods.getPrice(), true));
                } else {
                    goodsViewHolder.priceLabel.setVisibility(View.GONE);
                    goodsViewHolder.price.setVisibility(View.GONE);
                }
            }
            //盘点
        } else if (displayType == 2) {
            // For the stock-count type, the count pair and the subtotal are hidden, and the price
            // slot shows stock only when "SP_SEE_QUANTITY" is set.
            goodsViewHolder.countLabel.setVisibility(View.GONE);
            goodsViewHolder.spec.setVisibility(View.GONE);
            goodsViewHolder.subtotal.setVisibility(View.GONE);
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_SEE_QUANTITY")) {// 盘点时，是否可以看库存
                goodsViewHolder.priceLabel.setVisibility(View.VISIBLE);
                goodsViewHolder.price.setVisibility(View.VISIBLE);
                goodsViewHolder.priceLabel.setText("库存：");
                goodsViewHolder.price.setText(goods.getQty() + "");
            } else { // 不显示库存
                goodsViewHolder.priceLabel.setVisibility(View.GONE);
                goodsViewHolder.price.setVisibility(View.GONE);
            }
        } else if (displayType == 4) {
            // The count slot holds the formatted sale price, and the price slot holds the line
            // total, price times count.
            goodsViewHolder.countLabel.setText("售价：");
            goodsViewHolder.spec.setText(NumberUtils.formatMoney(goods.getPrice(), true));
            goodsViewHolder.priceLabel.setText("小计：");
            goodsViewHolder.price.setText(NumberUtils.formatMoney(NumberUtils.multiply(goods.getPrice(), goods.getCount()), true));
        } else if (displayType == 5) {
            // Stock goes in the count slot, and the price is shown raw through String.valueOf
            // rather than through the money formatter.
            goodsViewHolder.countLabel.setText("库存");
            goodsViewHolder.spec.setText(String.valueOf(goods.getQty()));
            goodsViewHolder.subtotal.setVisibility(View.GONE);
            goodsViewHolder.priceLabel.setText("价格：");
            goodsViewHolder.price.setText(String.valueOf(goods.getPrice()));
        } else if (displayType == 6) {
            goodsViewHolder.countLabel.setVisibility(View.GONE);
            goodsViewHolder.spec.setVisibility(View.GONE);
            goodsViewHolder.subtotal.setVisibility(View.GONE);
            // Shows the goods' in-price rather than its current price, unformatted.
            goodsViewHolder.priceLabel.setText("进价：");
            goodsViewHolder.price.setText(String.valueOf(goods.getInprice()));
        } else {
            // Any other type, including 3, hides the count pair and the subtotal and shows stock
            // in the price slot.
            goodsViewHolder.countLabel.setVisibility(View.GONE);
            goodsViewHolder.spec.setVisibility(View.GONE);
            goodsViewHolder.subtotal.setVisibility(View.GONE);
            goodsViewHolder.priceLabel.setText("库存：");
            goodsViewHolder.price.setText(String.valueOf(goods.getQty()));
        }

        // When showSelectState is false, the marker's visibility is never set here, so it keeps
        // the layout's default.
        if (showSelectState) {
            if (goods.getCount() > 0) {
                goodsViewHolder.select.setVisibility(View.VISIBLE);
            } else {
                goodsViewHolder.select.setVisibility(View.GONE);
            }
        }

        // Runs after the type branch, so for types 0 and 1 the count slot ends up showing stock.
        if (displayType == 0 || displayType == 1) {
            goodsViewHolder.countLabel.setText("库存：");
            goodsViewHolder.spec.setText(goods.getQty() + "");
        }
        // Applied last so it wins over the stock text and over the hiding done by types 2, 6 and
        // the fallback.
        if (orderCountEnabled) {
            goodsViewHolder.countLabel.setVisibility(View.VISIBLE);
            goodsViewHolder.spec.setVisibility(View.VISIBLE);
            goodsViewHolder.countLabel.setText("订单数量：");
            goodsViewHolder.spec.setText(String.valueOf(goods.getBillCount()));
        }
        return convertView;
    }

    /**
     * Holds each row's looked-up views. priceLabel pairs with price, and countLabel pairs with
     * spec, as the label and value slots that the display types fill differently.
     */
    static class GoodsViewHolder {
        private TextView priceLabel;
        private TextView countLabel;
        private TextView name;
        private TextView code;
        private TextView spec;
        private TextView unit;
        private TextView price;
        private TextView count;
        private TextView specText;
        private TextView select;
        private TextView discount;
        private LinearLayout discountLayout;
        private TextView subtotal;
        private TextView productDate;
        private TextView expireDate;
        private TextView batchNo;
        private LinearLayout batchLayout;
    }
}
