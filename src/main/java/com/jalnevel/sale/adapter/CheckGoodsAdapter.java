/*
 * Shows CheckGoods rows with barcode, goods name, id, spec, counter number and stock quantity.
 * Rows are inflated once from item_counter_list and then recycled through a holder in the view
 * tag. The list is used by reference for count, item and view lookup.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.tianmei.R;

import java.util.List;

public class CheckGoodsAdapter extends BaseAdapter {
	private Context context;
	private List<CheckGoods> checkGoods;
	private boolean editable;
	private boolean checked;

	public CheckGoodsAdapter(Context context, List<CheckGoods> checkGoods, boolean editable, boolean checked) {
		this.context = context;
		this.checkGoods = checkGoods;
		this.editable = editable;
		this.checked = false;
	}

	public int getCount() {
		return checkGoods.size();
	}

	public Object getItem(int position) {
		return checkGoods.get(position);
	}

	/**
	 * The id equals the position.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CheckGoods cg = checkGoods.get(position);
		CheckGoodsViewHolder holder;
		if (convertView == null) {
			holder = new CheckGoodsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_counter_list, null);
			holder.barcodeView = (TextView) convertView.findViewById(R.id.tv_goods_barcode);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.idView = (TextView) convertView.findViewById(R.id.tv_goods_id);
			holder.specView = (TextView) convertView.findViewById(R.id.tv_goods_spec);
			holder.counterNoView = (TextView) convertView.findViewById(R.id.tv_counter_no);
			holder.qtyView = (TextView) convertView.findViewById(R.id.tv_goods_qty);

			convertView.setTag(holder);
		} else {
			holder = (CheckGoodsViewHolder) convertView.getTag();
		}
		// All six fields are set on every call, recycled rows included, so no text is left over
		// from an earlier item.
		holder.barcodeView.setText(cg.getBarcode());
		holder.nameView.setText(cg.getGoodsname());
		holder.idView.setText(cg.getGoodsId());
		holder.specView.setText(cg.getSpec());
		holder.counterNoView.setText(cg.getCounter_no());
		holder.qtyView.setText(cg.getStockqty());

		return convertView;
	}

	/**
	 * Caches the six TextViews of one row.
	 */
	static class CheckGoodsViewHolder {
		private TextView barcodeView;
		private TextView nameView;
		private TextView idView;
		private TextView specView;
		private TextView counterNoView;
		private TextView qtyView;
	}

}
