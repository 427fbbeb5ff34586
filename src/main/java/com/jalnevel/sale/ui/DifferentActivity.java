/*
 * Shows the TransferItem list passed in the "list" extra through DifferentItemAdapter, with no
 * further loading or editing.
 */
package com.jalnevel.sale.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.jalnevel.sale.adapter.DifferentItemAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class DifferentActivity extends BaseActivity {
	
	private List<TransferItem> transferItems = new ArrayList<>();
	
	private ListView listView;
    private DifferentItemAdapter diffAdapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_diff);
		listView = (ListView) findViewById(R.id.lv_data);
		loadItems();
	}

	private void loadItems() {
		// Replaces the empty initial list; getParcelableArrayListExtra returns null when the extra
		// is missing, so callers must supply it.
		transferItems = getIntent().getParcelableArrayListExtra("list");
		diffAdapter = new DifferentItemAdapter(this, transferItems);
		listView.setAdapter(diffAdapter);
	}
}
