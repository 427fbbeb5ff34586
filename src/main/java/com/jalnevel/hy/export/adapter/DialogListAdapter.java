/*
 * Feeds a list view with plain strings, one text row each. Recycled rows are reused through a
 * ViewHolder kept in the view's tag. Row ids are the positions.
 */
package com.jalnevel.hy.export.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.hy.export.ResourceIds;

public class DialogListAdapter extends BaseAdapter {
	private Context context;
	private String[] items;

	public DialogListAdapter(Context context, String[] items) {
		this.context = context;
		// Cloning means later changes to the caller's array don't reach the list. A null array
		// fails here.
		this.items = items.clone();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int i) {
		return items[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup viewGroup) {
		ViewHolder holder = null;
		
		// A row is inflated only when no recycled view is offered. Otherwise the holder saved in
		// its tag is reused.
		if(v == null){
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(ResourceIds.Layouts.item_listview_dialog, null);
			holder.itemText = (TextView) v.findViewById(ResourceIds.Ids.tv_item);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		holder.itemText.setText(items[i]);
		return v;
	}
	
	static class ViewHolder{
		private TextView itemText;
	}
}
