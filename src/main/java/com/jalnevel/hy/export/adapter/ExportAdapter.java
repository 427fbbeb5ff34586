/*
 * Binds a list of ExportField objects to editable rows for export settings and writes user edits
 * straight back into those objects. The list is kept by reference, not copied, so changes land in
 * the caller's objects. Each getView binds the row's values, then installs new listeners that
 * capture that call's position. Text fields save when they lose focus, and the checkbox saves on
 * click. lengthVisible decides whether the length label and editor are shown.
 */
package com.jalnevel.hy.export.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.hy.export.ResourceIds;
import com.jalnevel.hy.export.model.ExportField;

import java.util.List;

public class ExportAdapter extends BaseAdapter {

	private List<ExportField> items;
	private Context context;
	private boolean lengthVisible = false;

	public ExportAdapter(Context context, List<ExportField> items,
			boolean lengthVisible) {
		this.context = context;
		this.items = items;
		this.lengthVisible = lengthVisible;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Read only while binding, so a change shows on rows bound afterwards, for example after
	 * notifyDataSetChanged.
	 */
	public void setLengthVisible(boolean visible) {
		lengthVisible = visible;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ExportField item = items.get(position);
		// Child views are looked up once per inflated row and cached in the tag, and recycled rows
		// reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					ResourceIds.Layouts.item_list_format_out, null);
			holder.posView = (TextView) convertView
					.findViewById(ResourceIds.Ids.tv_pos);
			holder.seqNoView = (TextView) convertView
					.findViewById(ResourceIds.Ids.tv_nseqno);
			holder.fieldNameView = (TextView) convertView
					.findViewById(ResourceIds.Ids.tv_cfieldName);
			holder.displayNameView = (TextView) convertView
					.findViewById(ResourceIds.Ids.tv_cdisplayName);
			holder.titleView = (EditText) convertView
					.findViewById(ResourceIds.Ids.et_ctitle);
			holder.exportFlagView = (CheckBox) convertView
					.findViewById(ResourceIds.Ids.ckb_bexportflag);
			holder.exportLenView = (EditText) convertView
					.findViewById(ResourceIds.Ids.et_nexportLen);
			holder.exportNoView = (EditText) convertView
					.findViewById(ResourceIds.Ids.et_nexportno);
			holder.formatStrView = (EditText) convertView
					.findViewById(ResourceIds.Ids.et_cFormatStr);
			holder.lengthView = (TextView) convertView
					.findViewById(ResourceIds.Ids.tv_Length);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding runs on every call, recycled or not, so a reused row shows this position's
		// values and not the previous ones. The checkbox is ticked only when the flag is exactly
		// "Y".
		holder.seqNoView.setText(item.getSeqNo().toString());
		holder.fieldNameView.setText(item.getFieldName());
		holder.displayNameView.setText(item.getDisplayName());
		holder.titleView.setText(item.getTitle());
		holder.exportNoView.setText(item.getExportNo().toString());
		holder.exportLenView.setText(item.getExportLen().toString());
		holder.exportFlagView.setChecked(item.getExportFlag().equals("Y"));
		// One flag toggles both the length label and its editor.
		holder.lengthView.setVisibility(lengthVisible ? View.VISIBLE
				: View.GONE);
		holder.exportLenView.setVisibility(lengthVisible == true ? View.VISIBLE
				: View.GONE);
		holder.formatStrView.setText(item.getFormatStr());

		// Listeners are replaced on each bind so a recycled row writes to the item at its current
		// position, not the one it showed before. On focus loss the trimmed format string is
		// stored, even when it is empty.
		holder.formatStrView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if(v != null){
						EditText et = (EditText) v;
						if (et.getText().toString().trim().length() >= 0) {
							if (items.size() > 0) {
								items.get(position)
								.setFormatStr(et.getText().toString().trim());
							}
						}
					}
				}
			}
		});
		
		// A blank title is not stored, so clearing the field keeps the previous title.
		holder.titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if(v != null){
						EditText et = (EditText) v;
						if (et.getText().toString().trim().length() > 0) {
							if (items.size() > 0) {
								items.get(position).setTitle(
										et.getText().toString().trim());
							}
						}
					}
				}
			}
		});

		// Non-empty trimmed text is parsed with Integer.valueOf, so it must be a decimal integer.
		// Blank text keeps the old number. Example: " 12 " is stored as 12.
		holder.exportNoView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							if(v != null){
								EditText et = (EditText) v;
								if (et.getText().toString().trim().length() > 0) {
									if (items.size() > 0) {
										items.get(position)
												.setExportNo(Integer.valueOf(et.getText()
														.toString().trim()));
									}
								}
							}
						}
					}
				});

		// Same rule as the export number, applied to the export length.
		holder.exportLenView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							if(v != null){
								EditText et = (EditText) v;
								if (et.getText().toString().trim().length() > 0) {
									if (items.size() > 0) {
										items.get(position)
												.setExportLen(Integer.valueOf(et.getText()
														.toString().trim()));
									}
								}
							}
						}
					}
				});

		// A click listener fires only on user clicks, not on the setChecked call above, so binding
		// never writes back. The stored flag becomes "Y" or "N".
		holder.exportFlagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					if (items.size() > 0) {
						items.get(position)
								.setExportFlag(((CheckBox) v).isChecked() ? "Y" : "N");
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches each row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		private TextView posView;
		private TextView seqNoView;
		private TextView fieldNameView;
		private TextView displayNameView;
		private EditText titleView;
		private TextView lengthView;
		private EditText exportLenView;
		private EditText exportNoView;
		private CheckBox exportFlagView;
		private EditText formatStrView;
	}
}
