/*
 * Builds the rows of a price-adjustment list. Each row shows a goods name, barcode and unit, then
 * four prices (in, out, second out, VIP) in an old column and a new column, all formatted by
 * NumberUtils.formatMoney. A new price is coloured red when it differs from its old counterpart,
 * and otherwise gets the top bar colour. Rows are recycled through a holder stored in the view
 * tag.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The constructor always replaces this initial empty list with the one passed in.
	 */
	private List<Goods> goodsList = new ArrayList<Goods>();

	public GoodsAdapter(Context context, List<Goods> goodsList) {
		this.context = context;
		this.goodsList = goodsList;
	}

	public int getCount() {
		return goodsList.size();
	}

	public Object getItem(int position) {
		return goodsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Goods goods = goodsList.get(position);
		GoodsViewHolder holder;
		if (convertView == null) {
			holder = new GoodsViewHolder();
			// The eleven views are looked up only here, on first inflation. Recycled rows reuse
			// the holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_allot_price, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
			holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
			holder.oldInpriceView = (TextView) convertView.findViewById(R.id.tv_old_inprice);
			holder.oldOutpriceView = (TextView) convertView.findViewById(R.id.tv_old_outprice);
			holder.oldOutprice2View = (TextView) convertView.findViewById(R.id.tv_old_outprice2);
			holder.oldVippriceView = (TextView) convertView.findViewById(R.id.tv_old_vipprice);
			holder.newInpriceView = (TextView) convertView.findViewById(R.id.tv_new_inprice);
			holder.newOutpriceView = (TextView) convertView.findViewById(R.id.tv_new_outprice);
			holder.newOutprice2View = (TextView) convertView.findViewById(R.id.tv_new_outprice2);
			holder.newVippriceView = (TextView) convertView.findViewById(R.id.tv_new_vipprice);
			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}

		holder.nameView.setText(goods.getGoodsname());
		// An empty or null barcode shows the placeholder text.
		if (!TextUtils.isEmpty(goods.getBarcode()))
			holder.codeView.setText(goods.getBarcode());
		else
			holder.codeView.setText("无");
		// Same placeholder rule for the unit.
		if (!TextUtils.isEmpty(goods.getUnit()))
			holder.unitView.setText(goods.getUnit());
		else
			holder.unitView.setText("无");
		// All eight prices are formatted with the same formatMoney call and flag, so old and new
		// columns read alike.
		holder.oldInpriceView.setText(NumberUtils.formatMoney(goods.getInprice(), true));
		holder.oldOutpriceView.setText(NumberUtils.formatMoney(goods.getOutprice(), true));
		holder.oldOutprice2View.setText(NumberUtils.formatMoney(goods.getOutprice2(), true));
		holder.oldVippriceView.setText(NumberUtils.formatMoney(goods.getVipprice(), true));

		holder.newInpriceView.setText(NumberUtils.formatMoney(goods.getNew_inprice(), true));
		holder.newOutpriceView.setText(NumberUtils.formatMoney(goods.getNew_outprice(), true));
		holder.newOutprice2View.setText(NumberUtils.formatMoney(goods.getNew_outprice2(), true));
		holder.newVippriceView.setText(NumberUtils.formatMoney(goods.getNew_vipprice(), true));

		// 判断不同的价格显示红色的字体
		if (goods.getInprice() != goods.getNew_inprice())
			holder.newInpriceView.setTextColor(ContextCompat.getColor(context, R.color.red));
		else
			holder.newInpriceView.setTextColor(ContextCompat.getColor(context, R.color.top_bar_color));

		// Each comparison sets a colour in both branches, because a recycled row could otherwise
		// keep red from an earlier item. For example, in-price 10 with new in-price 12 turns only
		// the new in-price red. The old-price views are never recoloured here.
		if (goods.getOutprice() != goods.getNew_outprice())
			holder.newOutpriceView.setTextColor(ContextCompat.getColor(context, R.color.red));
		else
			holder.newOutpriceView.setTextColor(ContextCompat.getColor(context, R.color.top_bar_color));

		if (goods.getOutprice2() != goods.getNew_outprice2())
			holder.newOutprice2View.setTextColor(ContextCompat.getColor(context, R.color.red));
		else
			holder.newOutprice2View.setTextColor(ContextCompat.getColor(context, R.color.top_bar_color));

		if (goods.getVipprice() != goods.getNew_vipprice())
			holder.newVippriceView.setTextColor(ContextCompat.getColor(context, R.color.red));
		else
			holder.newVippriceView.setTextColor(ContextCompat.getColor(context, R.color.top_bar_color));

		// The returned row is either newly inflated or the recycled one, now fully rebound.
		return convertView;
	}

	/**
	 * Holds three descriptive views, four old-price views and four new-price views.
	 */
	static class GoodsViewHolder {
		private TextView nameView;
		private TextView codeView;
		private TextView unitView;

		private TextView oldInpriceView;
		private TextView oldOutpriceView;
		private TextView oldOutprice2View;
		private TextView oldVippriceView;

		private TextView newInpriceView;
		private TextView newOutpriceView;
		private TextView newOutprice2View;
		private TextView newVippriceView;

	}

}
