/*
 * Binds stock-check goods to list rows, one CheckGoods per row showing name, barcode, spec, price,
 * counted quantity, goods id and valid date. It extends BaseGoodsAdapter but keeps its own context
 * and list, which getCount, getItem and getView all read. Whether the valid-date pair is shown
 * depends on the global AppConfig.mode, which is read again on every bind, so rows drawn after a
 * mode change follow the new value.
 */
package com.jalnevel.sale.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseGoodsAdapter;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning for inflating with a null parent, which getView does for every new
 * row.
 */
@SuppressLint("InflateParams") 

//盘点商品适配器
public class CheckGoodsAdapter2 extends BaseGoodsAdapter {
	private Context context3;
	private List<CheckGoods> checkGoods = new ArrayList<CheckGoods>();

	public CheckGoodsAdapter2(Context context3, List<CheckGoods> checkGoods) {
		this.context3 = context3;
		this.checkGoods = checkGoods;
	}

	@Override
	public int getCount() {
		return checkGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return checkGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final alongside the final position, though only used directly in this method.
		final CheckGoods checkGood = checkGoods.get(position);

		CheckGoodsViewHolder holder;
		if (convertView == null) {
			holder = new CheckGoodsViewHolder();
			convertView = LayoutInflater.from(context3).inflate(R.layout.item_check_goods_list, null);
			holder.goodsName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.barcode = (TextView) convertView.findViewById(R.id.tv_code);
			holder.spec = (TextView) convertView.findViewById(R.id.tv_spec);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.checkCount = (TextView) convertView.findViewById(R.id.tv_check_count);
			holder.goodsId = (TextView) convertView.findViewById(R.id.tv_goods_id);
            holder.validDateLabel = (TextView) convertView.findViewById(R.id.tv_ValidDate_lbl);
			holder.validDate = (TextView) convertView.findViewById(R.id.tv_ValidDate);
			convertView.setTag(holder);
		} else {
			holder = (CheckGoodsViewHolder) convertView.getTag();
		}

		// A missing quantity is shown as "0" rather than left blank; all other fields are passed
		// straight to setText.
		holder.checkCount.setText(checkGood.getQty() == null ? "0" : checkGood.getQty());
		holder.barcode.setText(checkGood.getBarcode());
		holder.goodsName.setText(checkGood.getGoodsname());
		holder.price.setText(checkGood.getPrice());
		holder.spec.setText(checkGood.getSpec());
		holder.goodsId.setText(checkGood.getGoodsId());
		// The date text is set on every bind, even when the date views end up hidden.
		holder.validDate.setText(checkGood.getValidDate());
		// The valid-date label and value are switched to VISIBLE only when AppConfig.mode is 6 or
		// more; for lower modes this method leaves their visibility unchanged.
		if(AppConfig.mode >= 6) {
			holder.validDateLabel.setVisibility(View.VISIBLE);
			holder.validDate.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class CheckGoodsViewHolder {
		private TextView goodsName;
		private TextView barcode;
		private TextView spec;
		private TextView price;
		private TextView checkCount;
		private TextView goodsId;
		private TextView validDateLabel;
		private TextView validDate;
	}
}
