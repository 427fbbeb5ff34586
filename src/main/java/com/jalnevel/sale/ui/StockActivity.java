/*
 * Runs a warehouse goods-checking screen: pick a bill number, download its items, add goods by
 * scan or selection with counts, upload the counts and verify the bill. Choosing a bill (request
 * 2001) empties the lists and local TransferItem rows and starts TransferItemTask. Its Result
 * event opens SelectAllGoodsActivity (request 8004), whose result fills the lists. Scans from the
 * hardware scanner or the camera (1001) all arrive as message 11 on messageHandler and are looked
 * up in the local DAO. Upload and verify run UploadTransferItemTask, and its Result event is
 * handled by the branch that matches uploadMode.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.TransferItemAdapter2;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.dao.TransferItemDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.TransferItemTask;
import com.jalnevel.sale.task.UploadTransferItemTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.sale.widget.DialogHelper.CountCallback;
import com.jalnevel.sale.widget.DialogHelper.OkCallback;
import com.jalnevel.tianmei.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class StockActivity extends BaseActivity implements OnClickListener {
	private String sheetNo; // 盘点单据号
	private Button codeButton;
	private Button spreadButton;
	private ListView dataList;
	private Button downloadButton;
	private Button cleanButton;
	private Button holdButton;
	private Button uploadButton;
	private Button verifyButton;
	private Button diffButton; // 差异盘点单
	private LinearLayout topLayout;
	private TextView receiptNoView; // 单据号
	private EditText storeIdEdit; // 分店号
	private LinearLayout receiptLayout; // 选择单据号布局
	private TextView billNameView; // 单据类别
	private TextView usernameView; // 操作员名称
	private ScanEvent scanEvent;

	private TransferItemAdapter2 itemAdapter;
	private String receiptNo; // 当前单据号
	private List<TransferItem> transferItems = new ArrayList<>();
	private List<String> scannedBarCodes = new ArrayList<>();
	private List<String> scannedGoodsIds = new ArrayList<>();

	private int opType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_goods_out);
		// opType stays 1 only when the intent has no extras at all; with extras but no "optype"
		// key, getInt gives 0.
		opType = 1;
		if (getIntent().getExtras() != null) {
			opType = getIntent().getExtras().getInt("optype");
			String title = getIntent().getExtras().getString("title");
			if (title != null) {
				setTopBarTitle(title);
			}
		}
		// AppConfig.mode later filters every DAO query by the Type column, so each opType sees
		// only its own rows.
		AppConfig.mode = opType;

		// The subscriber is registered before the connection is started, so the connection's
		// SQL_SUCCESS Result has a receiver that stores dbConnection and closes the progress
		// dialog.
		EventBusHelper.register(this, eventReceiver);
		// Without a network or for a probational user no connection is opened, and dbConnection
		// stays unset for the tasks started later.
		if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
			progressDialog.show();
			connectDatabase(); // 连接数据库
		}
		initViews();
		initData();
		bindListeners();
	}

	private void bindListeners() {
		receiptLayout.setOnClickListener(this);
		spreadButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);

		// A tapped row opens the detail dialog in mode 1 with messageHandler and code 11011, so an
		// edited item comes back to case 11011 and is uploaded on its own.
		dataList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TransferItem transferItem = transferItems.get(position);
				GoodsDialogUtil.toggleSoftKeyboard(StockActivity.this);
				GoodsDialogUtil goodsDialogUtil = new GoodsDialogUtil();
				goodsDialogUtil.showGoodsDetailDialog(StockActivity.this, transferItem, transferItem.getBarCode(),
						transferItem.getGoodsID(), scannedBarCodes, scannedGoodsIds, transferItems, itemAdapter, 1, null,
						messageHandler, 11011);
			}
		});
		diffButton.setOnClickListener(this);
	}

	private void initData() {
	}

	private void initViews() {
		receiptNoView = (TextView) findViewById(R.id.tv_receiptno);
		receiptLayout = (LinearLayout) findViewById(R.id.ll_receiptno);
		storeIdEdit = (EditText) findViewById(R.id.et_storeid);
		sheetNo = preferences.getStringOr("SHEET_NO", "");
		storeIdEdit.setText(userInfo.getStoreid());
		codeButton = (Button) findViewById(R.id.btn_code);
		spreadButton = (Button) findViewById(R.id.btn_spread);
		dataList = (ListView) findViewById(R.id.lv_data);
		downloadButton = (Button) findViewById(R.id.btn_download);
		cleanButton = (Button) findViewById(R.id.btn_clean);
		holdButton = (Button) findViewById(R.id.btn_hold);
		uploadButton = (Button) findViewById(R.id.btn_upload);
		verifyButton = (Button) findViewById(R.id.btn_verify);
		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		diffButton = (Button) findViewById(R.id.btn_diff);
		billNameView = (TextView) findViewById(R.id.ll_billname);
		usernameView = (TextView) findViewById(R.id.tv_username);

		// The verify button starts yellow; a successful upload turns it white, and a successful
		// verification turns it yellow and disables it.
		diffButton.setVisibility(View.GONE);
		uploadButton.setVisibility(View.GONE);
		verifyButton.setTextColor(Color.YELLOW);
		verifyButton.setText("验货审核");

		billNameView.setText("仓库单据");

		// The adapter holds this same list object, so the code elsewhere always changes
		// transferItems in place with clear and addAll, never by reassigning it, and then calls
		// notifyDataSetChanged.
		itemAdapter = new TransferItemAdapter2(this, transferItems, false);
		dataList.setAdapter(itemAdapter);
		setSubmitText("选择商品");
		usernameView.setText(BaseApplication.getInstance().getUserInfo().getUsername());
	}

	@Override
	public void onSubmit(View view) {
		// Goods can only be chosen once a bill number is shown; the current list is sent along and
		// the chosen list comes back under request 8004.
		if (TextUtils.isEmpty(receiptNoView.getText())) {
			showToast("请先选择" + billNameView.getText().toString());
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("receipno", receiptNoView.getText().toString().trim());
			bundle.putString("storeid", storeIdEdit.getText().toString().trim());
			// The cast holds because transferItems is created as an ArrayList.
			bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) transferItems);
			startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle, 8004);
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.ll_receiptno: // 选择单据号
			// When the list already has goods the user is asked first, because the 2001 result
			// clears the list and the local rows.
			if (transferItems == null || transferItems.size() > 0) {
				DialogHelper.showMessageDialog(this, "温馨提示", "更换" + billNameView.getText().toString() + "将清空商品列表",
						new OkCallback() {
							@Override
							public void onSure() {
								Bundle bundle = new Bundle();
								bundle.putInt("optype", opType);
								bundle.putString("receipno", receiptNoView.getText().toString().trim());
								bundle.putString("storeid", storeIdEdit.getText().toString().trim());
								startActivityForResultWithAnimation(SearchBillsNoActivity.class, bundle, 2001);
							}
						});
			} else {
				bundle = new Bundle();
				bundle.putInt("optype", opType);
				bundle.putString("receipno", receiptNoView.getText().toString().trim());
				bundle.putString("storeid", storeIdEdit.getText().toString().trim());
				startActivityForResultWithAnimation(SearchBillsNoActivity.class, bundle, 2001);
			}
			break;
		case R.id.btn_code:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1001);
			break;
		case R.id.btn_spread: // 展开 收起
			// The button text itself holds the toggle state: "收起" means the top panel is open.
			if (spreadButton.getText().equals("收起")) {
				spreadButton.setText("展开");
				topLayout.setVisibility(View.GONE);
			} else {
				spreadButton.setText("收起");
				topLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_clean: // 清空
			DialogHelper.showMessageDialog(this, "清空提示", "确定要清空当前商品列表信息吗？清空操作记录无法恢复", new OkCallback() {
				@Override
				public void onSure() {
					// All three lists are cleared together, because the scan handler uses a
					// position in the code lists as a position in transferItems.
					transferItems.clear();
					scannedBarCodes.clear();
					scannedGoodsIds.clear();
					itemAdapter.notifyDataSetChanged();
				}
			});
			break;
		case R.id.btn_diff: // 差异盘点单
			if (TextUtils.isEmpty(receiptNoView.getText())) {
				showToast("请先选择" + billNameView.getText().toString());
				return;
			}
			if (transferItems != null && transferItems.size() == 0) {
				showToast("商品列表没有商品");
				return;
			}
			bundle = new Bundle();
			bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) transferItems);
			startActivityWithAnimation(DifferentActivity.class, bundle);
			break;
		case R.id.btn_upload: // 上传
			DialogHelper.showMessageDialog(this, "上传提示", "确认要保存上传当前商品列表信息吗?", new OkCallback() {
				@Override
				public void onSure() { // 上传
					// Mode 0 is set before the task runs so its UPLOAD_TRANSFERITEM event takes
					// the upload branch, which clears the lists on success.
					uploadMode = 0;
					if (transferItems == null || transferItems.size() <= 0) {
						showToast("还未扫描商品");
					} else {
						UploadTransferItemTask uploadTransferItems = new UploadTransferItemTask(dbConnection,
								storeIdEdit.getText().toString(), receiptNoView.getText().toString().trim(), null,
								transferItems, messageHandler, uploadMode);
						uploadTransferItems.execute();
					}
				}
			});
			break;
		case R.id.btn_verify: // 验货审核
			DialogHelper.showMessageDialog(this, "审核提示", (opType == 1) ? "确定完成吗?" : "确定要进行审核吗?",
					new OkCallback() {
						@Override
						public void onSure() {
							// Mode 1 sends no items; its result takes the verify branch, which
							// marks every local row of the bill verified.
							uploadMode = 1;
							UploadTransferItemTask uploadTransferItems = new UploadTransferItemTask(dbConnection,
									storeIdEdit.getText().toString(), receiptNoView.getText().toString().trim(), null,
									null, messageHandler, uploadMode);
							uploadTransferItems.execute();
						}
					});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; for RESULT_OK each case reads data without a null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 8004:
				@SuppressWarnings("unchecked")
				List<TransferItem> goods = data.getParcelableArrayListExtra("list");
				// The list is refilled in place and the code lists are rebuilt from the returned
				// goods, keeping all three lists in step.
				transferItems.clear();
				scannedBarCodes.clear();
				scannedGoodsIds.clear();
				transferItems.addAll(goods);
				scannedBarCodes.addAll(GoodsDialogUtil.getBarCodes(goods));
				scannedGoodsIds.addAll(GoodsDialogUtil.getGoodsIds(goods));
				itemAdapter.notifyDataSetChanged();
				break;
			case 1001: // 条码扫描
				Bundle extras = data.getExtras();
				// The camera result is fed into message 11, the same path the hardware scanner
				// uses.
				Message msg = new Message();
				msg.what = 11;
				msg.obj = extras.getString("result");
				messageHandler.sendMessage(msg);
				break;
			case 2001:
				receiptNo = data.getStringExtra("receiptno");
				receiptNoView.setText(receiptNo);
				scannedGoodsIds.clear();
				scannedBarCodes.clear();
				transferItems.clear();
				itemAdapter.notifyDataSetChanged();
				if (daoSession != null) {
					daoSession.clear();
				}
				// deleteAll removes every TransferItem row, not only those of the old bill, before
				// the new bill is downloaded; daoSession.clear first drops the session's cached
				// entities.
				daoSession.getTransferItemDao().deleteAll();
				showProgressMessage("下载" + billNameView.getText().toString() + "数据...");
				// The task's Result, with code TransferItemTask.TRANSFER_ITEM_TYPE, is handled in
				// eventReceiver.
				TransferItemTask transferItemTask = new TransferItemTask(dbConnection, userInfo.getStoreid(), receiptNo);
				transferItemTask.execute();
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The scanner is stopped and pending messages dropped so no scan result is handled while
		// paused; onResume or onRestart creates a new one.
		if (scanEvent != null) {
			scanEvent.scan_stop();
			scanEvent = null;
			messageHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A ScanEvent is created only when none is active and AppConfig.scanEnabled is false; it
		// posts results as message 11.
		if (scanEvent == null && !AppConfig.scanEnabled) {
			scanEvent = new ScanEvent(this, messageHandler, 11);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (daoSession != null) {
			daoSession.clear();
		}
		if (scanEvent != null) {
			scanEvent.scan_stop();
			scanEvent = null;
		}
		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (scanEvent == null && !AppConfig.scanEnabled) {
			scanEvent = new ScanEvent(this, messageHandler, 11);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (scanEvent != null) {
			scanEvent.scan_stop();
			scanEvent = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each key code goes to ScanConnect first, then normal key handling runs as usual.
		ScanConnect.receive(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * barCode and goodsId hold the codes of the most recent scan. The count dialog callback takes
	 * the codes from its own item instead.
	 */
	private String barCode = "";
	private String goodsId = "";
	private int uploadMode = 0; // 上传模式 0.上传 1.审核

	/**
	 * Built on the UI thread, so every case runs there and can touch views and the lists directly.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11: // 扫描结果
				if (TextUtils.isEmpty(receiptNoView.getText().toString())) {
					showToast("请先选择" + billNameView.getText().toString());
				} else {
					barCode = msg.obj.toString();
					// A scanned code finds a row of the current mode and bill that is not yet
					// verified, whose bar code or goods ID equals it, so either code can be
					// scanned; the first match supplies both codes.
					List<TransferItem> transferItems = daoSession.getTransferItemDao().queryBuilder()
							.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
									TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
									TransferItemDao.Properties.IsVerify.eq(false))
							.whereOr(TransferItemDao.Properties.BarCode.eq(barCode), TransferItemDao.Properties.GoodsID.eq(barCode))
							.list();
					if (transferItems != null && transferItems.size() > 0) {
						barCode = transferItems.get(0).getBarCode();
						goodsId = transferItems.get(0).getGoodsID();
						// The item is already listed: its position is found by bar code, else by
						// goods ID, and that position picks the entry in transferItems, so the
						// lists must stay aligned.
						if (scannedBarCodes.contains(barCode) || scannedGoodsIds.contains(goodsId)) { // 已经扫过
							int index = scannedBarCodes.indexOf(barCode);
							if (index == -1) {
								index = scannedGoodsIds.indexOf(goodsId);
							}
							TransferItem transferItem = StockActivity.this.transferItems.get(index);
							GoodsDialogUtil.toggleSoftKeyboard(StockActivity.this);
							GoodsDialogUtil goodsDialogUtil = new GoodsDialogUtil();
							goodsDialogUtil.showGoodsDetailDialog(StockActivity.this, transferItem, barCode, goodsId,
									scannedBarCodes, scannedGoodsIds, StockActivity.this.transferItems, itemAdapter, 1,
									null, messageHandler, 11011);
						} else { // 没有扫过
							final TransferItem transferItem = transferItems.get(0);
							GoodsDialogUtil.toggleSoftKeyboard(StockActivity.this);
							// The item is not listed but its local row already has a count, for
							// example from an earlier upload, so the detail dialog opens in mode 2
							// instead of asking for a fresh count.
							if (transferItem.getScanQty() > 0) { // 已有数量
								GoodsDialogUtil goodsDialogUtil = new GoodsDialogUtil();
								goodsDialogUtil.showGoodsDetailDialog(StockActivity.this, transferItem, barCode, goodsId,
										scannedBarCodes, scannedGoodsIds, StockActivity.this.transferItems, itemAdapter, 2,
										null, messageHandler, 11011);
							} else {
								DialogHelper.showTransferCountDialog(StockActivity.this, transferItem,
										new CountCallback() {
											@Override
											public void onSure(int[] which, String price, boolean hasUpload) {
												// Only a positive count adds the item: "3" sets
												// scanQty to 3 and appends the item and its two
												// codes; an empty or "0" entry leaves the lists
												// unchanged.
												if (!TextUtils.isEmpty(price) && Integer.parseInt(price) > 0) {
													transferItem.setScanQty(Integer.parseInt(price));
													scannedBarCodes.add(transferItem.getBarCode());
													scannedGoodsIds.add(transferItem.getGoodsID());
													StockActivity.this.transferItems.add(transferItem);
													itemAdapter.notifyDataSetChanged();
													GoodsDialogUtil.hideKeyboard(StockActivity.this);
												}
											}

											@Override
											public void onCancel() {
												GoodsDialogUtil.hideKeyboard(StockActivity.this);
											}
										});
							}
						}
					} else { // 无此商品
						showToast("无此商品");
					}
				}
				break;
			case 40:
				showToast("零售系统未新建盘点单!");
				break;
			// The detail dialog sends an edited item here. It is uploaded alone, in upload mode 0.
			case 11011:
				uploadMode = 0;
				// The task takes a list, so the single edited item is wrapped in a one-element
				// list.
				List<TransferItem> uploadItems = new ArrayList<>();
				TransferItem transferItem = (TransferItem) msg.obj;
				uploadItems.add(transferItem);
				UploadTransferItemTask uploadTransferItems = new UploadTransferItemTask(dbConnection,
						storeIdEdit.getText().toString(), receiptNoView.getText().toString().trim(), null, uploadItems,
						messageHandler, uploadMode);
				uploadTransferItems.execute();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives Results and error strings posted on the event bus by the connection and the tasks,
	 * and routes each Result by its code.
	 */
	private EventSubscriber eventReceiver = new EventSubscriber() {

		@Subscribe
		public void onEvent(Result r) {
			if ("SQL_SUCCESS".equals(r.getCode()) && r.isSuccess()) {
				progressDialog.dismiss();
				// This connection is then passed to every TransferItemTask and
				// UploadTransferItemTask created later.
				dbConnection = r.getConn();
			}
			if (TransferItemTask.TRANSFER_ITEM_TYPE.equals(r.getCode())) {
				dismissProgressDialog();
				if (r.isSuccess()) {
					// The lists are emptied and an empty list goes to SelectAllGoodsActivity; the
					// downloaded goods reach the screen only through its 8004 result.
					scannedGoodsIds.clear();
					scannedBarCodes.clear();
					transferItems.clear();
					itemAdapter.notifyDataSetChanged();
					showToast("下载完成");
					Bundle bundle = new Bundle();
					bundle.putString("receipno", receiptNoView.getText().toString().trim());
					bundle.putString("storeid", storeIdEdit.getText().toString().trim());
					bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) transferItems);
					startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle, 8004);
				} else {
					showToast("下载出错:" + r.getMsg());
				}
			}
			if ("UPLOAD_TRANSFERITEM".equals(r.getCode()) && uploadMode == 0) {
				// Local database updates run off the UI thread on a copy of the list. Clearing the
				// lists and the adapter refresh go back through runOnUiThread. The lists are
				// cleared only when the upload succeeded.
				final List<TransferItem> uploadedItems = new ArrayList<>(transferItems);
				new Thread(new Runnable() { // 上传
					@Override
					public void run() {
						// On failure no local row changes; the UI step below still refreshes and
						// shows the error message.
						if (r.isSuccess()) {
							for (TransferItem transfer : uploadedItems) {
								List<TransferItem> localTransfers = daoSession.getTransferItemDao().queryBuilder()
										.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
												TransferItemDao.Properties.BarCode.eq(transfer.getBarCode()),
												TransferItemDao.Properties.GoodsID.eq(transfer.getGoodsID()),
												TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
												TransferItemDao.Properties.IsVerify.eq(false))
										.list();
								// The first matching unverified row of this bill gets the uploaded
								// count and the uploaded flag, and insertOrReplace writes it back.
								TransferItem localTransferItem = localTransfers.get(0);
								localTransferItem.setScanQty(transfer.getScanQty());
								localTransferItem.setIsUpload(true);
								daoSession.getTransferItemDao().insertOrReplace(localTransferItem);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (r.isSuccess()) {
									transferItems.clear();
									scannedBarCodes.clear();
									scannedGoodsIds.clear();
								}
								itemAdapter.notifyDataSetChanged();
								if (r.isSuccess()) {
									showToast("上传完成");
									verifyButton.setEnabled(true);
									verifyButton.setTextColor(Color.WHITE);
								} else {
									showToast(r.getMsg());
								}
							}
						});
					}
				}).start();
			}
			if ("UPLOAD_TRANSFERITEM".equals(r.getCode()) && uploadMode == 1) {
				if (r.isSuccess()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The current list's counts are first written to the local rows, as in
							// an upload.
							for (TransferItem transfer : transferItems) {
								List<TransferItem> localTransfers = daoSession.getTransferItemDao().queryBuilder()
										.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
												TransferItemDao.Properties.BarCode.eq(transfer.getBarCode()),
												TransferItemDao.Properties.GoodsID.eq(transfer.getGoodsID()),
												TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
												TransferItemDao.Properties.IsVerify.eq(false))
										.list();
								TransferItem localTransferItem = localTransfers.get(0);
								localTransferItem.setScanQty(transfer.getScanQty());
								localTransferItem.setIsUpload(true);
								daoSession.getTransferItemDao().insertOrReplace(localTransferItem);
							}
							// Then every local row of this mode and bill is marked verified in one
							// transaction, so scans, which look only for unverified rows, no
							// longer find the bill's goods.
							List<TransferItem> localTransfers = daoSession.getTransferItemDao().queryBuilder()
									.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
											TransferItemDao.Properties.ReceiptNO.eq(receiptNo))
									.list();

							for (TransferItem localTransferItem : localTransfers) {
								localTransferItem.setIsVerify(true);
							}
							daoSession.getTransferItemDao().insertOrReplaceInTx(localTransfers);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									verifyButton.setEnabled(false);
									verifyButton.setTextColor(Color.YELLOW);
									if (opType == 1) {
									}
									showToast(receiptNoView.getText().toString() + "验货审核成功");
									// The bill number is cleared, so the next scan or goods
									// selection first asks for a new bill.
									receiptNoView.setText("");
									scannedGoodsIds.clear();
									scannedBarCodes.clear();
									transferItems.clear();
									itemAdapter.notifyDataSetChanged();
									if (daoSession != null) {
										daoSession.clear();
									}
								}
							});
						}
					}).start(); // 审核
				} else {
					showToast(r.getMsg());
				}
			}
		}

		@Subscribe
		public void onEvent(String err) {
			dismissProgressDialog();
			showToast(err);
		}
	};

}
