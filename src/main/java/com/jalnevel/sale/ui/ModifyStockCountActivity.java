/*
 * Edits one stock count entry described by shared AppConfig state: the check goods list, its
 * parallel key list, the selected goods, the caller's handler and the message code used for
 * results. An empty goods id selects add mode. In add mode a barcode from the search field or the
 * scanner is looked up with GetGoodsTask. The lookup result arrives as a Result event, and each
 * chosen match is fed to scanHandler as message 30001, which loads it into the form. The add and
 * cover buttons validate the expiry date, send the goods back through the caller's handler and
 * finish; cancel sends message 11012 instead.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.SoftInputHelper;
import com.jalnevel.sale.task.GetGoodsTask;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 盘点Dialog
 *
 */

public class ModifyStockCountActivity extends BaseActivity {

	TextView barcodeText;
	TextView goodsNameText;
	TextView goodsIdText;
	TextView specText;
	TextView countText;
	TextView stockqtyText;
	TextView stockqtyLabel;
	TextView counterNoText;

	EditText countEdit;
	Button addButton;
	Button coverButton;
	Button cancelButton;
	Button deleteButton;
	EditText expirDateEdit;

	/**
	 * Last code received through message 11, kept whichever mode is active.
	 */
	private String scannedCode;
	private EditText searchEdit;
	private Button searchButton;
	private ScanEvent scanEvent;
	private LinearLayout searchLayout;
	LinearLayout expirDateLayout;

	int mode = 0;

	private CheckGoods currentGoods;

	private List<CheckGoods> goodsList;

	private List<String> keyList;

	/**新增*/
	private final static int ADD = 1;

	/**修改*/
	private final static int MODIFY = 2;

	/**
	 * Set once in onCreate to ADD or MODIFY and read by the scan handling, focus rules and date
	 * validation.
	 */
	private int addMode = 0;

	/**
	 * Message code taken from AppConfig.checkStatus and used for both the add and cover results
	 * sent to the caller.
	 */
	private int resultWhat;

	/**调用者的handler*/
	private Handler parentHandler;

	/**
	 * Sheet id and counter number are captured from the selected goods at creation so every
	 * looked-up goods is stamped with the same values.
	 */
	private String sheetId;

	private String counterNo;

	/**
	 * Receives scanner codes (11), lookup errors (40) and looked-up goods (30001). It posts back
	 * to the main thread so view updates happen there.
	 */
	private Handler scanHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:// 扫描成功
				BaseApplication.getInstance().playRingtone();
				try {
					String scannedCode = msg.obj.toString();
					ModifyStockCountActivity.this.scannedCode = scannedCode;
					// In MODIFY mode a scan only plays the sound and records the code; no lookup
					// is started.
					if (addMode == ADD) {
						searchEdit.setText(scannedCode);
						queryByCode(scannedCode);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 40:
				showToast(msg.obj != null ? msg.obj.toString() : "查询出错");
				break;

			// The form works on the result of copyCheckGoods, not on the received object. Its
			// date, stock and count are reset so validateExpirDate can refill them from the
			// matching list entry.
			case 30001:
				CheckGoods tmpGoods = (CheckGoods) msg.obj;
				currentGoods = copyGoods(tmpGoods);
				currentGoods.setSheet_id(sheetId);
				currentGoods.setCounter_no(counterNo);
				currentGoods.setValidDate("");
				currentGoods.setStockqty("0.00");
				currentGoods.setQty("0");

				refreshViews();
				if (addMode == ADD) {	
					updateExpirFocus();
					{
						// For mode 6 and above, goods with propertyFlag 0 need no date and go
						// straight to the count; others start at the expiry field.
						if (AppConfig.mode >= 6) {
							if (currentGoods.getPropertyFlag() == 0) {
								countEdit.requestFocus();
							} else {
								expirDateEdit.requestFocus();
							}
						} else {
							// Selecting all lets the next typed number replace the "0" instead of
							// appending to it.
							countEdit.requestFocus();
							countEdit.selectAll();
						}
					}
				} else {
					countEdit.requestFocus();
					countEdit.selectAll();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_goods_count_2);

		// These AppConfig values must be set by the caller before this screen starts; the selected
		// goods and its goods id must not be null.
		goodsList = AppConfig.checkGoodsList;
		keyList = AppConfig.barcodeList;
		currentGoods = AppConfig.selectedCheckGoods;
		parentHandler = AppConfig.handler;
		resultWhat = AppConfig.checkStatus;

		sheetId = currentGoods.getSheet_id();
		counterNo = currentGoods.getCounter_no();

		// An empty goods id, for example a placeholder built only from a scanned barcode, means a
		// new entry.
		addMode = (currentGoods.getGoodsId().equals("")) ? ADD : MODIFY;

		initViews();
		EventBusHelper.register(this, eventListener);
		// A connection is requested only when the network is up and the app is not probational;
		// the SQL_SUCCESS event stores it in dbConnection.
		if (NetworkUtils.isNetworkAvailable(ModifyStockCountActivity.this) && !BaseApplication.getInstance().isProbational()) {
			connectDatabase();
		}

		refreshViews();
		bindListeners();

		if (addMode == ADD) {
			addButton.setVisibility(View.GONE);

			if (AppConfig.mode == 6) {
				addButton.setVisibility(View.GONE);
				coverButton.setText("确定");
			}
			setTopBarTitle("新增");
			searchLayout.setVisibility(View.VISIBLE);
			searchEdit.requestFocus();
			// A preset barcode is replayed as a scan after 300 ms, so it follows the same lookup
			// path as a hardware scan.
			if (currentGoods.getBarcode().length() > 0) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Message msg = Message.obtain();
						msg.what = 11;
						msg.obj = currentGoods.getBarcode();
						scanHandler.sendMessage(msg);
					}
				}, 300);
			}

		} else {
			setTopBarTitle("修改");
			searchLayout.setVisibility(View.GONE);
			countEdit.requestFocus();
		}
	}

	private void initViews() {
		int[] colors = { 0 };
		barcodeText = (TextView) findViewById(R.id.tv_goods_barcode);
		goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
		goodsIdText = (TextView) findViewById(R.id.tv_goods_id);
		specText = (TextView) findViewById(R.id.tv_goods_spec);
		countText = (TextView) findViewById(R.id.tv_count);
		countEdit = (EditText) findViewById(R.id.et_count);
		addButton = (Button) findViewById(R.id.btn_add);
		coverButton = (Button) findViewById(R.id.btn_cover);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		deleteButton = (Button) findViewById(R.id.btn_deletethis);
		expirDateEdit = (EditText) findViewById(R.id.et_expir_date);
		counterNoText = (TextView) findViewById(R.id.tv_counter_no);
		SoftInputHelper.showSoftInputDelayed(countEdit);
		searchEdit = (EditText) findViewById(R.id.et_text);

		searchLayout = (LinearLayout) findViewById(R.id.linear);
		searchButton = (Button) findViewById(R.id.btn_search);

		stockqtyLabel = (TextView) findViewById(R.id.tv_stockqty_label);
		stockqtyText = (TextView) findViewById(R.id.tv_stockqty);

		// When printing is enabled the soft keyboard is kept off the count field.
		if (AppConfig.printEnabled) {
			GoodsDialogUtil.hideKeyboardForView(getActivity(), countEdit);
		}
		expirDateLayout = (LinearLayout) findViewById(R.id.ll_expir_date);
		// Hidden by default; bindListeners shows the expiry row and the delete button only for
		// mode 6 and above.
		expirDateLayout.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	private CheckGoods copyGoods(CheckGoods goods) {
		CheckGoods cGoods = goods.copyCheckGoods(goods);
		return cGoods;
	}

	private void queryByCode(final String barcode) {
		GetGoodsTask queryTask = new GetGoodsTask(
				dbConnection, 
				userInfo.getStoreid(),
				currentGoods.getSheet_id(),
				barcode, 
				"",
				currentGoods.getCounter_no(),
				scanHandler, 
				8);
		queryTask.execute();
	}

	/**
	 * The expiry field takes focus only for mode 6 and above, in add mode, for goods whose
	 * propertyFlag is nonzero; every other case makes it non-focusable.
	 */
	private void updateExpirFocus() {
		if (AppConfig.mode >= 6) {
			if (addMode == MODIFY) {
				expirDateEdit.setFocusable(false);
			} else {
				if (currentGoods.getPropertyFlag() == 0) {
					expirDateEdit.setFocusable(false);
				} else {
					expirDateEdit.setFocusable(true);
					expirDateEdit.setFocusableInTouchMode(true);
				}
			}
		} else {
			expirDateEdit.setFocusable(false);
		}
	}

	/**
	 * For goods needing a date in add mode, input must be non-empty. It is parsed first with
	 * DateUtils.isValidDate, then with dashes removed as the compact form, and stored as
	 * DateUtils.formatDate output. On failure the count and stock displays are set to 0 and false
	 * is returned. The toast and selection happen only when showErrMsg is true.
	 */
	private boolean validateExpirDate(boolean showErrMsg) {		
		String expirDate = currentGoods.getValidDate();
		String newExpirDate = expirDateEdit.getText().toString();



		// In MODIFY the stored date is kept and the input is ignored.
		if (currentGoods.getPropertyFlag() == 0 || addMode == MODIFY || AppConfig.mode < 6)  {
			expirDate = currentGoods.getValidDate();
		} else {
			if (expirDateEdit.getText().toString().length() == 0) {
				countText.setText("0");
				this.stockqtyText.setText("0");
				if (showErrMsg) {
					Toast.makeText(getActivity(), "有效期必须输入", Toast.LENGTH_SHORT).show();
					expirDateEdit.selectAll();
				}
				return false;
			}
			Date date = null;
			String tempDate = newExpirDate;
			if (DateUtils.isValidDate(tempDate)) {
				date = DateUtils.parseDate(tempDate);
			}
			if (date == null) {
				tempDate = newExpirDate.replace("-", "");
				if (DateUtils.isValidCompactDate(tempDate)) {
					date = DateUtils.parseCompactDate(tempDate);
				}
			}
			if (date == null) {
				expirDateEdit.setTextColor(Color.RED);
				countText.setText("0");
				this.stockqtyText.setText("0");
				if (showErrMsg) {
					Toast.makeText(getActivity(), "有效期格式不正确(注意:有效期不能超过六年)", Toast.LENGTH_SHORT).show();
					expirDateEdit.selectAll();
				}
				return false;
			} else {
				expirDate = DateUtils.formatDate(date);
			}
		}

		// Resets the red colour set by an earlier failed parse and shows the normalised date.
		expirDateEdit.setTextColor(Color.BLACK);
		expirDateEdit.setText(expirDate);

		currentGoods.setValidDate(expirDate);
		// The index found in keyList is reused in goodsList, so the two lists must stay aligned
		// position by position. With no match the entry counts as new, with quantity and stock 0.
		if (keyList.contains(GoodsDialogUtil.buildCheckGoodsKey(currentGoods))) {
			int i = keyList.indexOf(GoodsDialogUtil.buildCheckGoodsKey(currentGoods));
			CheckGoods goods = goodsList.get(i);
			currentGoods.setQty(goods.getQty());
			currentGoods.setStockqty(goods.getStockqty());
		} else {
			currentGoods.setQty("0");
			currentGoods.setStockqty("0");
		}
		// The counter number is taken from the displayed text, which refreshViews filled from the
		// goods.
		currentGoods.setCounter_no(counterNoText.getText().toString());
		countText.setText(currentGoods.getQty());
		this.stockqtyText.setText(currentGoods.getStockqty() + "");
		return true;
	}

	private void bindListeners() {
		// Below mode 6 the search button gets no listener and the expiry row stays hidden.
		if (AppConfig.mode >= 6) {
			searchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					queryByCode(searchEdit.getText().toString().trim());
				}
			});
			expirDateLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);

			expirDateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Leaving the field revalidates silently so the count and stock displays
					// follow the typed date without a toast.
					if (!hasFocus) {
						validateExpirDate(false);
					}
				}
			});
		}

		// Clears the date and marks the goods as not updated; the button stays disabled for the
		// rest of this screen.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentGoods.setIsUpdate(false);
				deleteButton.setEnabled(false);
				expirDateEdit.setText("");
				expirDateEdit.selectAll();
			}
		});

		// Adds the typed amount to the quantity validateExpirDate took from the list. For example,
		// a stored "3" plus input "2" sends "5.0", the text String.valueOf gives for a double.
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validateExpirDate(true)) {
					double addCount;
					try {
						addCount = Double.valueOf(currentGoods.getQty())
								+ Double.valueOf(countEdit.getText().toString());
					} catch (NumberFormatException e) {
						showToast("数量格式不正确");
						return;
					}
					currentGoods.setQty(String.valueOf(addCount));

					Message msg = new Message();
					msg.what = resultWhat;
					msg.obj = currentGoods;
					parentHandler.sendMessage(msg);
					finish();
				}
			}
		});

		// Replaces the quantity with the typed amount. For example, input "4" is sent as "4.0"
		// whatever was stored.
		coverButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validateExpirDate(true)) {
					double count;
					try {
						count = Double.valueOf(countEdit.getText().toString());
					} catch (NumberFormatException e) {
						showToast("数量格式不正确");
						return;
					}
					currentGoods.setQty(String.valueOf(count));

					Message msg = new Message();
					msg.what = resultWhat;
					msg.obj = currentGoods;
					parentHandler.sendMessage(msg);
					finish();
				}
			}
		});

		// The caller is told of the cancel with message 11012 and a null object, so it is notified
		// even though no goods come back.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 11012;
				msg.obj = null;
				parentHandler.sendMessage(msg);
				finish();
			}
		});
	}

	/**
	 * Refills every field from currentGoods and reapplies the expiry focus rule, since
	 * propertyFlag can differ between goods.
	 */
	private void refreshViews() {
		countText.setText(currentGoods.getQty());
		barcodeText.setText(currentGoods.getBarcode());
		goodsIdText.setText(currentGoods.getGoodsId());
		goodsNameText.setText(currentGoods.getGoodsname());
		specText.setText(currentGoods.getSpec());
		counterNoText.setText(currentGoods.getCounter_no());

		expirDateEdit.setText(currentGoods.getValidDate());
		updateExpirFocus();
	}

	/**
	 * 显示商品列表
	 * @param goods
	 */
	private void showGoodsChoice(final List<Goods> goods) {
		// An empty result shows the no-goods toast instead of an empty dialog.
		if (goods.size() > 0) {
			DialogHelper.showGoodsListDialog(this, goods, new DialogHelper.ItemCallback() {
				@Override
				public void onItemSelect(int which) {
					queryGoodsDetail(goods.get(which));
				}
			});
		} else {
			showToastRes(R.string.toast_search_goods);
		}
	}

	/**
	 * 商品列表数据加载完毕
	 * @param goods
	 */
	private void onGoodsListLoaded(List<Goods> goods) {
	}

	/**
	 * 查询商品详细信息
	 * @param item
	 */
	private void queryGoodsDetail(Goods item) {

		//查询商品信息数据
		GetGoodsTask2 task = new GetGoodsTask2(dbConnection, item.getUnit(), "", item
				.getItem_id(), "", branch.getBranch_no(), 1, 1);
		task.execute();
	}

	/**
	 * String events close the progress dialog and show the text; Result events are routed by their
	 * code.
	 */
	private EventSubscriber eventListener = new EventSubscriber() {

		@Subscribe
		public void onEvent(String msg) {
			dismissProgressDialog();
			showToast(msg);
		}

		@SuppressWarnings("unchecked")
		@Subscribe
		public void onEvent(Result result) {
			//连接数据库成功
			if ("SQL_SUCCESS".equals(result.getCode())) {
				// On success the connection is kept for later lookups; on failure a snackbar is
				// shown on the focused view.
				if (result.isSuccess()) {
					//获取数据库连接对象
					dbConnection = result.getConn();
				} else {
					dismissProgressDialog();
					showSnackbar(getCurrentFocus());
				}
			}

			//获取商品
			if ("GET_GOOD".equals(result.getCode())) {
				dismissProgressDialog();
				if (result != null && result.isSuccess()) {
					final List<CheckGoods> list = result.getCheckGoodsList();
					if (list != null && list.size() >= 1) {
						// A single match goes straight to message 30001. Several matches open a
						// choice dialog whose selection takes the same path, and none shows a
						// not-found toast.
						if (list.size() == 1) {
							CheckGoods tmpGoods = list.get(0);
							if (tmpGoods != null) {
								Message msg = Message.obtain();
								msg.what = 30001;
								msg.obj = tmpGoods;
								scanHandler.sendMessage(msg);
							}
						} else {
							DialogHelper.showCheckGoodsDialog(getActivity(), list, new DialogHelper.ItemCallback() {
								@Override
								public void onItemSelect(int which) {
									CheckGoods tmpGoods = list.get(which);
									if (tmpGoods != null) {
										Message msg = Message.obtain();
										msg.what = 30001;
										msg.obj = tmpGoods;
										scanHandler.sendMessage(msg);
									}
								}
							}, false, false);
						}
					} else {
						showToast("查询无此商品");
					}
				} else {
					// Failed lookups go through message 40, which falls back to a generic error
					// text when the message is null.
					Message msg = Message.obtain();
					msg.what = 40;
					msg.obj = result.getMsg();
					scanHandler.sendMessage(msg);
				}
			}

			if ("SQL_GOODS_CODE".equals(result.getCode())) {
				dismissProgressDialog();
				List<Goods> goods = result.getGoodses();
				// Exactly one code match is detailed at once unless AppConfig.syncing is set. Any
				// other count, including zero, goes to showGoodsChoice, which toasts when the list
				// is empty.
				if (goods.size() == 1) {
					if (!AppConfig.syncing) {
						queryGoodsDetail(goods.get(0));
					} else {
						onGoodsListLoaded(goods);
					}
				} else {
					showGoodsChoice(goods);
				}
			}

			//获取商品id
			if ("SQL_GOODS_ID".equals(result.getCode())) {
				dismissProgressDialog();
				onGoodsListLoaded(result.getGoodses());
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1001 with RESULT_OK is handled; its "result" extra is forwarded to the
		// caller's handler as message 11.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				Bundle extras = data.getExtras();
				Message msg = new Message();
				msg.what = 11;
				msg.obj = extras.getString("result");
				parentHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key code is passed to ScanConnect before normal key handling, so hardware scan
		// keys reach the scanner library.
		ScanConnect.receive(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSubmit(View v) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The scanner is stopped and pending scanHandler messages are dropped while paused;
		// onResume creates a new scanner.
		if (scanEvent != null) {
			scanEvent.scan_stop();
			scanEvent = null;
			scanHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new scanner is made only for mode 6 and above, only when AppConfig.scanEnabled is
		// false, and only if none exists, so repeated resumes do not stack scanners.
		if (AppConfig.mode >= 6 && scanEvent == null) {
			if (!AppConfig.scanEnabled) {
				scanEvent = new ScanEvent(ModifyStockCountActivity.this, scanHandler,
						11);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On destroy, the DAO session is cleared and the scanner is stopped, along with its
		// pending handler messages.
		if (daoSession != null) {
			daoSession.clear();
		}
		if (scanEvent != null) {
			scanEvent.scan_stop();
			scanEvent = null;
		}
		scanHandler.removeCallbacksAndMessages(null);
	}

}
