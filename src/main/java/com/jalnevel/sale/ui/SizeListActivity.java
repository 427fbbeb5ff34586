/*
 * Shows a list of sizes and returns the one the user taps to the calling screen. With a network
 * available and a non-probational app, it shows a progress dialog and connects to the database;
 * the connection arrives as a Result event, LoadSizesTask then loads the sizes, and they arrive as
 * a List event. Otherwise the list is read from the local DAO.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnevel.sale.adapter.SizeAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Size;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.LoadSizesTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SizeListActivity extends BaseActivity{

	private SizeAdapter adapter;
	private ListView listView;
	/**
	 * The adapter is built on this same list, so additions only need notifyDataSetChanged to
	 * appear.
	 */
	private List<Size> sizes = new ArrayList<>();
	/**
	 * The bus delivers each event to the handler whose parameter type matches it.
	 */
	private EventSubscriber eventSubscriber = new EventSubscriber() {
		@Subscribe
		public void onEvent(List<Size> list) {
			dismissProgressDialog();
			sizes.addAll(list);
			adapter.notifyDataSetChanged();
		}
		@Subscribe
		public void onEvent (String failedMsg) {
			dismissProgressDialog();
			showToast(failedMsg);
		}
		@Subscribe
		public void onEvent (Result result) {
			// Results with any other code are ignored here.
			if ("SQL_SUCCESS".equals(result.getCode())) {
				if (result.isSuccess()) {
					dbConnection = result.getConn();
					// The sizes this task loads come back through the List<Size> handler above.
					new LoadSizesTask(dbConnection).execute();
				} else {
					dismissProgressDialog();
					// The snackbar stays until its retry action is tapped; that action shows the
					// progress dialog again and restarts the connect, Result, load chain.
					Snackbar.make(findViewById(android.R.id.content), "数据库连接失败", Snackbar.LENGTH_INDEFINITE).setAction("重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							progressDialog.show();
							connectDatabase();
						}
					}).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTopBarTitle(getString(R.string.size_list));
		EventBusHelper.register(this, eventSubscriber);
		List<Size> sizeList = new ArrayList<Size>();
		// On the network path sizeList stays empty, so nothing is added below and the rows come
		// only from the event.
		if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
		} else {
			sizeList = daoSession.getSizeDao().queryBuilder().list();
		}
		sizes.addAll(sizeList);
		listView = (ListView) findViewById(R.id.lv_data);
		adapter = new SizeAdapter(this, sizes);
		listView.setAdapter(adapter);
		setupItemClickListener();
	}

	private void setupItemClickListener () {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The caller receives the tapped Size under the "size" extra, with RESULT_OK.
				intent.putExtra("size", (Parcelable) sizes.get(position));
				setResult(RESULT_OK, intent);
				finishWithAnimation();
			}
		});
	}
}
