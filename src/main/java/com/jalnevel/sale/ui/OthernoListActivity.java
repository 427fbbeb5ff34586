/*
 * Lists records of the type given in the "type" extra for the branch in "branch_no", and returns
 * the tapped record as the "bills" extra. When online and not probational it connects first; once
 * connected it runs MasterTask and shows the results newest first by optime. Offline, or when the
 * connection fails, type 9 falls back to local MasterDao records of type 9. A scanned code is put
 * into the search field and searched like typed text.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.MasterAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.dao.MasterDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.MasterTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 入库-查询单号界面
 *
 */

public class OthernoListActivity extends BaseActivity {
	
	private ListView listView;

	private MasterAdapter adapter = null;

	private ArrayList<Master> masters = new ArrayList<Master>();

	private int type;

	private String branchNo;

	private EditText searchEdit;

	private Button searchButton;

	private ScanEvent scanEvent;

	/**
	 * Message 11 carries a scanned code from ScanEvent; it plays the ring tone and runs a search
	 * with that code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				BaseApplication.getInstance().playRingtone();
				String scanedCode = msg.obj.toString();

				searchEdit.setText(scanedCode);
				search();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_otherno_list);

		setTopBarTitle(getString(R.string.purchase_other_no));

		EventBusHelper.register(this, eventListener);
		
		type = getIntent().getExtras().getInt("type");
		branchNo = getIntent().getExtras().getString("branch_no");
		if (type == 9) {
			setTopBarTitle(getString(R.string.storage_batch_no_list));
		}

		// The scanner is created only when AppConfig.scanEnabled is false; onDestroy stops it.
		if (!AppConfig.scanEnabled) {
			scanEvent = new ScanEvent(OthernoListActivity.this, mHandler, 11);
		}

		searchEdit = (EditText) findViewById(R.id.et_text);
		searchButton = (Button) findViewById(R.id.btn_search);

		listView = (ListView) findViewById(R.id.lv_data);
		adapter = new MasterAdapter(OthernoListActivity.this, masters, type);
		listView.setAdapter(adapter);

		// The progress dialog stays up until a String or Result event dismisses it.
		if (NetworkUtils.isNetworkAvailable(OthernoListActivity.this) && !BaseApplication.getInstance().isProbational()) {
			progressDialog.show();
			connectDatabase();
		} else {
			// Only type 9 has a local fallback; other types show an empty list while offline.
			if (type == 9) {
				List<Master> temp = daoSession.getMasterDao().queryBuilder()
						.where(MasterDao.Properties.Type.eq(9))
						.list();
				masters.addAll(temp);
				adapter.notifyDataSetChanged();
			}
		}

		bindListeners();
	}

	private EventSubscriber eventListener = new EventSubscriber() {

		@Subscribe
		public void onEvent(String msg) {
			dismissProgressDialog();
			showToast(msg);
		}
		
		@SuppressWarnings("unchecked")
		@Subscribe
		public void onEvent(Result result) {
			if ("SQL_SUCCESS".equals(result.getCode())) {
				if (!result.isSuccess()) {
					dismissProgressDialog();
					showSnackbar(getCurrentFocus());
					// On connection failure the list is cleared before the local type 9 records
					// are added, so no rows are doubled.
					if (type == 9) {
						List<Master> temp = daoSession.getMasterDao().queryBuilder()
								.where(MasterDao.Properties.Type.eq(9))
								.list();
						masters.clear();
						masters.addAll(temp);
						adapter.notifyDataSetChanged();
					}
				} else {
					dbConnection = result.getConn();
					// The first query uses an empty date and key, meaning no search text has been
					// applied yet.
					MasterTask queryTask = new MasterTask(dbConnection, type + "", "", "",
							2);
					queryTask.setBranchNo(branchNo);
					queryTask.execute();
				}
			}

			if ("SQL_MASTER".equals(result.getCode())) {
				dismissProgressDialog();
				List<Master> temp = result.getMasterList();
				
				masters.clear();
				
				// 按操作时间倒序排列
				Collections.sort(temp, new Comparator<Master>() {
					@Override
					public int compare(Master lhs, Master rhs) {
						Date cl1 = DateUtils.parseDate(lhs.getOptime());
						Long time1 = cl1.getTime();
						Date cl2 = DateUtils.parseDate(rhs.getOptime());
						Long time2 = cl2.getTime();
						return time2.compareTo(time1);
					}
				});
				
				masters.addAll(temp);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private void bindListeners() {
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,
										  long id) {
						Intent intent = new Intent();
						// The caller reads the chosen record from the "bills" extra; the cast
						// requires Master to be serializable.
						intent.putExtra("bills", (Serializable)masters.get(position));
						setResult(RESULT_OK, intent);
						finishWithAnimation();
					}
				}
		);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		searchEdit.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						boolean handled = false;
						// Only the search action is consumed; other editor actions return false
						// and keep their default behaviour.
						if(actionId == EditorInfo.IME_ACTION_SEARCH) {
							search();
							handled = true;
						}
						return handled;
					}
				}
		);
	}

	/**
	 * The list is cleared before querying, so old rows disappear even offline, where no query runs
	 * and the list stays empty. Input "abc" becomes the key "%abc%", and the date filter is left
	 * empty.
	 */
	private void search() {
		String tDate = "";
		String key = "%" + searchEdit.getText().toString() + "%";
		masters.clear();
		adapter.notifyDataSetChanged();
		searchEdit.clearFocus();
		if (NetworkUtils.isNetworkAvailable(OthernoListActivity.this) && !BaseApplication.getInstance().isProbational()) {
			progressDialog.show();
			MasterTask queryTask = new MasterTask(dbConnection, type + "", tDate, key,
					2);
			queryTask.setBranchNo(branchNo);
			queryTask.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ScanConnect.receive(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scanner exists only if it was created in onCreate; pending mHandler messages are
		// removed in every case.
		if (scanEvent != null) {
			scanEvent.scan_stop();
		}
		mHandler.removeCallbacksAndMessages(null);
	}
	
}
