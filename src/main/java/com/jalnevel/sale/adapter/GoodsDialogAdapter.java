/*
 * Lists Goods for a picker dialog, each row showing name, unit and barcode from the
 * item_goods_dialog layout. The caller's list is held by reference and read by position in
 * getCount, getItem and getView. The holder tagged on each row lets recycled rows skip the three
 * view lookups.
 */
package com.jalnevel.sale.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Goods;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsDialogAdapter extends BaseAdapter {
	Context context;
	/**
	 * The ArrayList made at declaration is replaced by the constructor argument, so passing null
	 * leaves the field null.
	 */
	private List<Goods> goods=new ArrayList<Goods>();
	public GoodsDialogAdapter(Context context,List<Goods> goods){
		this.context=context;
		this.goods=goods;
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
		// The position is used as the id, so ids follow list order and are not tied to a
		// particular goods item.
		return position;
	}

	/**
	 * The lint warning is silenced because a null root is passed below, which drops the layout
	 * parameters on the item layout's root.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Goods good=goods.get(position);
		GoodsDialogViewHolder holder=null;
		if(convertView==null){
			holder=new GoodsDialogViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_goods_dialog, null);
			holder.goodsName=(TextView)convertView.findViewById(R.id.tv_name);
			holder.unit=(TextView)convertView.findViewById(R.id.tv_unit);
			holder.barcode=(TextView)convertView.findViewById(R.id.tv_code);
			convertView.setTag(holder);
		}else{
			holder=(GoodsDialogViewHolder)convertView.getTag();
		}
		holder.goodsName.setText(good.getGoodsname());
		holder.unit.setText(good.getUnit());
		holder.barcode.setText(good.getBarcode());
		return convertView;
	}
	static class GoodsDialogViewHolder{
		private TextView goodsName;
		private TextView unit;
		private TextView barcode;
	}

}
