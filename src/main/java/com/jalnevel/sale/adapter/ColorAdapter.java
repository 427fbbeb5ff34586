/*
 * Shows Color beans as single-line rows, each putting the value of getColor_name into the tv_name
 * view of the shared item_list layout. The caller's list is held by reference and read by
 * position, and a holder tagged on each row lets recycled rows skip the view lookup.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.Color;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends BaseAdapter {
	private Context context;
	private List<Color> colors;

	public ColorAdapter(Context context, List<Color> colors) {
		// This empty list is overwritten two lines later by the argument, so a null argument
		// leaves colors null and getCount throws.
		this.colors = new ArrayList<Color>();
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Color color = colors.get(position);
		ColorViewHolder holder = null;
		if (convertView == null) {
			holder = new ColorViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list, null);
			holder.colorName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ColorViewHolder) convertView.getTag();
		}
		holder.colorName.setText(color.getColor_name());
		return convertView;
	}

	static class ColorViewHolder {
		private TextView colorName;
	}

}
