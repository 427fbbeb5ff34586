/*
 * Runs the outbound picking screen: the user picks a receipt, chooses its goods, scans items to
 * set quantities, uploads them and then confirms the pick. Picking a receipt (request 2001) loads
 * its unverified rows from the local database, or downloads them with TransferItemTask first;
 * SelectAllGoodsActivity (request 8004) then returns the working list. Hardware scans and camera
 * scans (request 1001) both reach messageHandler as message 11, which looks up the row and opens a
 * quantity dialog. Uploads and pick confirmation go through UploadTransferItemTask, and
 * resultListener tells the two apart by uploadMode. The verify button is enabled only after a
 * successful upload.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.jalnevel.sale.task.TransferItemTask;
import com.jalnevel.sale.task.UploadTransferItemTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.dao.TransferItemDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.WhereCondition;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SelectGoodsOutActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout topLayout;
	private LinearLayout receiptNoLayout;
	private EditText storeIdEdit;
	private TextView receiptNoText;
	private Button codeButton;
	private Button spreadButton;
	private ListView dataListView;
	private Button downloadButton;
	private Button cleanButton;
	private Button holdButton;
	private Button uploadButton;
	private Button verifyButton;
	private Button diffButton;

	private ScanEvent scanEvent;// 扫码模块

	private String receiptNo;
	private String sheetNo;
	private String barCode = "";
	private String goodsId = "";

	/**
	 * transferItems, scannedBarCodes and scannedGoodsIds are parallel lists: every add or clear in
	 * this class changes all three together, so index i in each describes the same item. The scan
	 * lookup depends on this alignment.
	 */
	private List<TransferItem> transferItems = new ArrayList<>();
	private List<String> scannedBarCodes = new ArrayList<>();
	private List<String> scannedGoodsIds = new ArrayList<>();
	private TransferItemAdapter2 transferItemAdapter;
	/**
	 * Both upload kinds return the same UPLOAD_TRANSFERITEM result code, so resultListener reads
	 * this field to know which one finished.
	 */
	private int uploadMode = 0;// 0为上传数据1为拣货审核
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:// 扫码结果
				// A scan only counts once a receipt is shown, because the lookup below filters by
				// receiptNo.
				if (TextUtils.isEmpty(receiptNoText.getText().toString())) {
					showToast("请先选择出库单");
					return;
				}
				barCode = msg.obj.toString();

				WhereCondition where1 = TransferItemDao.Properties.IsVerify.eq(false);
				// Matches rows of the current mode and receipt that are not yet verified, where
				// the scanned text equals either the bar code or the goods id. A scanned goods id
				// therefore finds its item just as its bar code would.
				List<TransferItem> items = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), where1).whereOr(TransferItemDao.Properties.BarCode.eq(barCode), TransferItemDao.Properties.GoodsID.eq(barCode)).list();

				if (items == null || items.size() <= 0) {
					showToast("无此商品");
					return;
				}
				// The scanned text is replaced by the first matching row's own bar code and goods
				// id, so the duplicate check below compares stored values and not raw input.
				barCode = items.get(0).getBarCode();
				goodsId = items.get(0).getGoodsID();
				
				// The item is already in the list if either key matches. The bar code index is
				// tried first and the goods id index is the fallback. For example, if the goods id
				// sits at position 2 and its bar code was never recorded, indexOf(barCode) gives
				// -1 and then 2 is used.
				if (scannedBarCodes.contains(barCode) || scannedGoodsIds.contains(goodsId)) {
					int index = scannedBarCodes.indexOf(barCode);
					if (index == -1) {
						index = scannedGoodsIds.indexOf(goodsId);
					}
					TransferItem model = transferItems.get(index);
					GoodsDialogUtil.toggleSoftKeyboard(SelectGoodsOutActivity.this);
					GoodsDialogUtil gdu = new GoodsDialogUtil();
					gdu.showGoodsDetailDialog(SelectGoodsOutActivity.this, model, barCode, goodsId, scannedBarCodes, scannedGoodsIds, transferItems, transferItemAdapter, 1, null, messageHandler, 11011);
				} else {
					final TransferItem transferItem = items.get(0);
					// A new item that already carries a positive ScanQty opens the detail dialog
					// with flag 2 instead of the count dialog. Flag 1 is used for items already in
					// the list.
					if (transferItem.getScanQty() > 0) {// 该商品有预设置数量
						GoodsDialogUtil.toggleSoftKeyboard(SelectGoodsOutActivity.this);
						GoodsDialogUtil gdu = new GoodsDialogUtil();
						gdu.showGoodsDetailDialog(SelectGoodsOutActivity.this, transferItem, barCode, goodsId, scannedBarCodes, scannedGoodsIds, transferItems, transferItemAdapter, 2, null, messageHandler, 11011);
					} else {
						DialogHelper.showTransferCountDialog(SelectGoodsOutActivity.this, transferItem, new DialogHelper.CountCallback() {

							@Override
							public void onSure(int[] counts, String goodsRemark, boolean smzk) {
								// The remark text is read as the quantity. "3" sets ScanQty to 3
								// and appends the item to all three lists. Empty input or a value
								// of zero or less leaves the list unchanged.
								if (!TextUtils.isEmpty(goodsRemark) && Integer.parseInt(goodsRemark) > 0) {
									transferItem.setScanQty(Integer.parseInt(goodsRemark));

									scannedBarCodes.add(transferItem.getBarCode());// 保存已扫描过的条码
									scannedGoodsIds.add(transferItem.getGoodsID());// 保存已扫描过的商品
									transferItems.add(transferItem);

									transferItemAdapter.notifyDataSetChanged();
									GoodsDialogUtil.hideKeyboard(SelectGoodsOutActivity.this);
								}
							}

							@Override
							public void onCancel() {
								GoodsDialogUtil.hideKeyboard(SelectGoodsOutActivity.this);
							}
						});
					}
				}
				break;
			// Message 40 is only turned into a toast here.
			case 40:
				showToast("零售系统未新建盘点单!");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_goods_out);
		// AppConfig.mode is shared static state. Every query in this class filters Type by it, so
		// setting it to 0 before any query limits this screen to rows of that type.
		AppConfig.mode = 0;
		setSubmitText("出库拣货");
		EventBusHelper.register(this, resultListener);
		// The database connection is only requested with network available and when the app is not
		// probational. It arrives later as a SQL_SUCCESS event, which stores dbConnection and
		// dismisses this progress dialog.
		if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
			progressDialog.show();
			connectDatabase();
		}
		initViews();
		initData();
		bindListeners();

	}

	private void bindListeners() {
		receiptNoLayout.setOnClickListener(this);
		spreadButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TransferItem model = transferItems.get(position);
				GoodsDialogUtil.toggleSoftKeyboard(SelectGoodsOutActivity.this);
				GoodsDialogUtil gdu = new GoodsDialogUtil();
				gdu.showGoodsDetailDialog(SelectGoodsOutActivity.this, model, model.getBarCode(), model.getGoodsID(), scannedBarCodes, scannedGoodsIds, transferItems, transferItemAdapter, 1, null, messageHandler, 11011);
			}
		});

		diffButton.setOnClickListener(this);

	}

	private void initData() {
	}

	private void initViews() {
		// Hands the scanner messageHandler and the what value 11, the same code handleMessage
		// treats as a scan result.
		scanEvent = new ScanEvent(this, messageHandler, 11);
		receiptNoText = (TextView) findViewById(R.id.tv_receiptno);
		receiptNoLayout = (LinearLayout) findViewById(R.id.ll_receiptno);
		storeIdEdit = (EditText) findViewById(R.id.et_storeid);
		// sheetNo is read from preferences here.
		sheetNo = preferences.getStringOr("SHEET_NO", "");
		storeIdEdit.setText(userInfo.getStoreid());
		codeButton = (Button) findViewById(R.id.btn_code);
		spreadButton = (Button) findViewById(R.id.btn_spread);
		dataListView = (ListView) findViewById(R.id.lv_data);

		downloadButton = (Button) findViewById(R.id.btn_download);
		cleanButton = (Button) findViewById(R.id.btn_clean);
		holdButton = (Button) findViewById(R.id.btn_hold);
		uploadButton = (Button) findViewById(R.id.btn_upload);
		verifyButton = (Button) findViewById(R.id.btn_verify);
		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		diffButton = (Button) findViewById(R.id.btn_diff);

		// Pick confirmation stays disabled until an upload succeeds and resultListener enables the
		// button.
		verifyButton.setEnabled(false);
		verifyButton.setTextColor(Color.YELLOW);

		transferItemAdapter = new TransferItemAdapter2(this, transferItems, false);
		dataListView.setAdapter(transferItemAdapter);
		// Runs after the text set in onCreate, so this label is the one shown.
		setSubmitText("选择商品");
	}

	@Override
	public void onSubmit(View v) {
		// The selection screen needs a receipt number to list its goods.
		if (TextUtils.isEmpty(receiptNoText.getText())) {
			showToast("请先选择出库单");
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("receipno", receiptNoText.getText().toString().trim());
		// The current list is passed so the selection screen can start from it. The cast holds
		// because the field is created as an ArrayList and never reassigned.
		bundle.putParcelableArrayList("list", (ArrayList<TransferItem>) transferItems);
		startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle, 8004);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_receiptno:// 搜索单号
			// With an empty list the receipt search opens at once. Otherwise the user confirms
			// first, because a 2001 result clears the list.
			if (transferItems != null && transferItems.size() <= 0) {
				startActivityForResultWithAnimation(SearchBillsNoActivity.class, null, 2001);
			} else {
				DialogHelper.showMessageDialog(SelectGoodsOutActivity.this, "温馨提示", "更换出库单将清空商品列表",new DialogHelper.OkCallback() {
					@Override
					public void onSure() {
						startActivityForResultWithAnimation(SearchBillsNoActivity.class, null, 2001);
						
					}
				});
			}
			
			
			break;
		case R.id.btn_code:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The camera result comes back as request 1001 and is forwarded to messageHandler as a
			// scan.
			startActivityForResult(intent, 1001);
			break;
		case R.id.btn_spread:
			// The current button text decides the state, so the two labels here must stay in step.
			if (spreadButton.getText().equals("收起")) {
				spreadButton.setText("展开");
				topLayout.setVisibility(View.GONE);
			} else {
				spreadButton.setText("收起");
				topLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_clean:
			DialogHelper.showMessageDialog(SelectGoodsOutActivity.this, "清空提示", "确定要清空当前商品列表信息吗？清空操作记录无法恢复", new DialogHelper.OkCallback() {

				@Override
				public void onSure() {
					transferItems.clear();
					scannedBarCodes.clear();
					scannedGoodsIds.clear();
					transferItemAdapter.notifyDataSetChanged();
				}
			});
			break;
		case R.id.btn_diff:// 差异处理
			if (TextUtils.isEmpty(receiptNoText.getText())) {
				showToast("请先选择出库单");
				return;
			}

			if (transferItems != null && transferItems.size() == 0) {
				showToast("商品列表没有商品");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("list", (ArrayList<TransferItem>) transferItems);
			startActivityWithAnimation(DifferentActivity.class, bundle);
			break;
		case R.id.btn_upload:
			// The upload sends the working list as it stands. An empty list only shows a toast and
			// starts no task.
			DialogHelper.showMessageDialog(SelectGoodsOutActivity.this, "上传提示", "确认要保存上传当前商品列表信息吗?", new DialogHelper.OkCallback() {

				@Override
				public void onSure() {
					uploadMode = 0;
					if (transferItems != null && transferItems.size() > 0) {
						new UploadTransferItemTask(dbConnection, storeIdEdit.getText().toString(), receiptNoText.getText().toString().trim(), null, transferItems, messageHandler, uploadMode).execute();
					} else {
						showToast("还未扫描商品");
					}
				}
			});
			break;
		case R.id.btn_verify:
			// The confirmation dialog only appears when GoodsDialogUtil.isDoubleClick() returns
			// true.
			if (GoodsDialogUtil.isDoubleClick()) {
				DialogHelper.showMessageDialog(SelectGoodsOutActivity.this, "审核提示", "确定要进行拣货审核吗?", new DialogHelper.OkCallback() {

					@Override
					public void onSure() {
						uploadMode = 1;
						// Confirmation sends no item list, only the store id and receipt number,
						// with uploadMode 1.
						new UploadTransferItemTask(dbConnection, storeIdEdit.getText().toString(), receiptNoText.getText().toString().trim(), null, null, messageHandler, uploadMode).execute();
					}
				});
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				Bundle bundle = data.getExtras();
				// 处理扫描结果
				Message msg = new Message();
				msg.what = 11;
				msg.obj = bundle.getString("result");
				messageHandler.sendMessage(msg);
				break;
			case 2001:
				// Picking a new receipt drops the old working list before loading the new one.
				receiptNo = data.getStringExtra("receiptno");
				receiptNoText.setText(receiptNo);
				
				scannedGoodsIds.clear();
				scannedBarCodes.clear();
				transferItems.clear();
				transferItemAdapter.notifyDataSetChanged();
				
				if (daoSession != null) {
					// Clearing the session cache makes the query below read current rows instead
					// of cached entity objects.
					daoSession.clear();
				}
				
				List<TransferItem> itemsDb = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false)).list();
				// If unverified rows already exist locally, the selection screen opens straight
				// away. Otherwise they are downloaded first, and the TRANSFER_ITEM_TYPE event
				// opens the same screen when the download finishes.
				if (itemsDb != null && itemsDb.size() > 0) {
					scannedGoodsIds.clear();
					scannedBarCodes.clear();
					transferItems.clear();
					transferItemAdapter.notifyDataSetChanged();
					
					Bundle bundle2 = new Bundle();
					bundle2.putString("receipno", receiptNoText.getText().toString().trim());
					bundle2.putParcelableArrayList("list", (ArrayList<TransferItem>) transferItems);
					startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle2, 8004);
					
				} else {
					showProgressMessage("下载出库单数据...");
					new TransferItemTask(dbConnection, userInfo.getStoreid(), receiptNo).execute();
				}
				break;
			case 8004:// 从商品选择界面返回的商品列表
				ArrayList<TransferItem> listTemp = data.getParcelableArrayListExtra("list");
				transferItems.clear();
				scannedBarCodes.clear();
				scannedGoodsIds.clear();

				// The returned selection replaces the list. The key lists are built from the same
				// listTemp, which keeps all three aligned.
				transferItems.addAll(listTemp);
				scannedBarCodes.addAll(GoodsDialogUtil.getBarCodes(listTemp));
				scannedGoodsIds.addAll(GoodsDialogUtil.getGoodsIds(listTemp));

				transferItemAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private EventSubscriber resultListener = new EventSubscriber() {
		@Subscribe
		public void onEvent(Result result) {
			// Stores the connection that later TransferItemTask and UploadTransferItemTask calls
			// depend on.
			if ("SQL_SUCCESS".equals(result.getCode()) && result.isSuccess()) {
				progressDialog.dismiss();
				dbConnection = result.getConn();
			}

			// A successful download resets the list and opens selection with an empty list, just
			// like the path where rows already exist locally.
			if (TransferItemTask.TRANSFER_ITEM_TYPE.equals(result.getCode())) {
				dismissProgressDialog();
				if (result.isSuccess()) {
					scannedGoodsIds.clear();
					scannedBarCodes.clear();
					transferItems.clear();
					transferItemAdapter.notifyDataSetChanged();
					showToast("下载完成");

					Bundle bundle2 = new Bundle();
					bundle2.putString("receipno", receiptNoText.getText().toString().trim());
					bundle2.putParcelableArrayList("list", (ArrayList<TransferItem>) transferItems);
					startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle2, 8004);
				} else {
					showToast("下载出错:" + result.getMsg());
				}
			}

			if ("UPLOAD_TRANSFERITEM".equals(result.getCode()) && uploadMode == 0) {// 调拨上传
				// The list is copied before the background thread starts, so the database writes
				// go over the items that were actually uploaded.
				final List<TransferItem> uploadedItems = new ArrayList<TransferItem>(transferItems);
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (result.isSuccess()) {
							for (TransferItem model : uploadedItems) {// 保存数据
								// The row is located by type, bar code, goods id, receipt and
								// unverified state. The first match takes the uploaded ScanQty and
								// is marked uploaded.
								List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.BarCode.eq(model.getBarCode()), TransferItemDao.Properties.GoodsID.eq(model.getGoodsID()), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false)).list();
								TransferItem transfer = list.get(0);
								transfer.setScanQty(model.getScanQty());
								transfer.setIsUpload(true);
								daoSession.getTransferItemDao().insertOrReplace(transfer);
							}
						}
						// List and button changes are posted to the UI thread because the adapter
						// and views may only be touched there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The in-memory lists are cleared only after a successful upload.
								if (result.isSuccess()) {
									transferItems.clear();
									scannedBarCodes.clear();
									scannedGoodsIds.clear();
								}
								transferItemAdapter.notifyDataSetChanged();
								if (result.isSuccess()) {
									showToast("上传完成");
									verifyButton.setEnabled(true);
									verifyButton.setTextColor(Color.WHITE);
								} else {
									showToast(result.getMsg());
								}
							}
						});
					}
				}).start();
			}

			if ("UPLOAD_TRANSFERITEM".equals(result.getCode()) && uploadMode == 1) {// 调拨审核
				if (result.isSuccess()) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							// Writes the current quantities back the same way as the upload path
							// before verification.
							for (TransferItem model : transferItems) {// 保存数据
								List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.BarCode.eq(model.getBarCode()), TransferItemDao.Properties.GoodsID.eq(model.getGoodsID()), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false)).list();

								TransferItem transfer = list.get(0);
								transfer.setScanQty(model.getScanQty());
								transfer.setIsUpload(true);
								daoSession.getTransferItemDao().insertOrReplace(transfer);
							}

							// Every row of this receipt and mode, uploaded or not, is marked
							// verified and saved in one transaction. From then on the IsVerify
							// false filters hide these rows, so scans no longer match them and
							// choosing the receipt again downloads it.
							List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.ReceiptNO.eq(receiptNo)).list();
							for (TransferItem model : list) {
								model.setIsVerify(true);
							}
							daoSession.getTransferItemDao().insertOrReplaceInTx(list);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									verifyButton.setEnabled(false);
									verifyButton.setTextColor(Color.YELLOW);
									showToast("拣货审核成功");
									// The screen closes once the pick is confirmed.
									finish();
								}
							});
						}
					}).start();

				} else {
					showToast(result.getMsg());
				}
			}
		}

		@Subscribe
		public void onEvent(String error) {
			dismissProgressDialog();
			showToast(error);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 重新进入界面时恢复扫码模块
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop releases the scanner, so it is recreated here and scans are only delivered while
		// the screen is visible.
		if (scanEvent == null) {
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
		// Every key code goes to ScanConnect.receive before the default key handling.
		ScanConnect.receive(keyCode);
		return super.onKeyDown(keyCode, event);
	}

}
