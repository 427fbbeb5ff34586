/*
 * Shows Brand beans as single-line rows, each putting the value of getItem_brand_name into the
 * tv_name view of the shared item_list layout. The caller's list is held directly, and the holder
 * tagged on each row saves the view lookup when a row is recycled.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Brand;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends BaseAdapter {
	private Context context;
	private List<Brand> brands;

	public BrandAdapter(Context context, List<Brand> brands) {
		// The empty ArrayList made here is replaced two lines later by the caller's list, so
		// passing null leaves brands null and getCount then throws NullPointerException.
		this.brands = new ArrayList<Brand>();
		this.context = context;
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Brand brand = brands.get(position);
		BrandViewHolder holder = null;
		if (convertView == null) {
			holder = new BrandViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list, null);
			holder.brandName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (BrandViewHolder) convertView.getTag();
		}
		holder.brandName.setText(brand.getItem_brand_name());

		return convertView;
	}

	static class BrandViewHolder {
		private TextView brandName;
	}

}
