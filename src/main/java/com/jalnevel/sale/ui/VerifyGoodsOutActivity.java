/*
 * Runs outbound goods verification against one chosen outbound receipt. The user picks a receipt,
 * and its unverified local TransferItem rows are either used directly or downloaded first. The
 * user then chooses goods or scans barcodes, which are matched to those rows and given counts in
 * an on-screen list. The list is uploaded, and an audit then marks every row of the receipt as
 * verified. Three in-memory lists are kept index-aligned and are read by the dialogs. Background
 * task results come back as EventBus Result events keyed by code. The audit button only becomes
 * enabled after a successful upload, which forces upload before audit.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.jalnevel.sale.dao.TransferItemDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.TransferItemTask;
import com.jalnevel.sale.task.UploadTransferItemTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own buttons; onClick dispatches on the view id.
 */
public class VerifyGoodsOutActivity extends BaseActivity implements View.OnClickListener {

    private TextView receiptNoText;
    private LinearLayout receiptNoLayout;
    private Button codeButton;
    private Button spreadButton;
    private Button downloadButton;
    private Button cleanButton;
    private Button holdButton;
    private Button uploadButton;
    private Button verifyButton;
    private ListView dataList;
    private LinearLayout topLayout;
    private Button diffButton;
    private EditText storeIdInput;

    /**
     * Hardware scanner that posts what=11 messages to the handler. It is stopped and nulled in
     * onPause and onStop, and recreated in onResume and onRestart.
     */
    private ScanEvent scanEvent;
    /**
     * Holds the matched row's codes, not the raw scan text: the handler overwrites them from the
     * database match before using them.
     */
    private String barCode = "";
	private String goodsId = "";
    private TransferItemAdapter2 adapter;
	/**
	 * transferItems, barCodeList and goodsIds are index-aligned: the handler finds a position in
	 * barCodeList or goodsIds and reads transferItems at that index. Every add, clear or refill
	 * here updates all three together.
	 */
	private List<TransferItem> transferItems = new ArrayList<TransferItem>();
    private List<String> barCodeList = new ArrayList<String>();
	private List<String> goodsIds = new ArrayList<String>();

    /**
     * Set only when a receipt is chosen (request 2001); every DAO query in this class filters on
     * it.
     */
    private String receiptNo;
	private String sheetNo;
    // 0: upload scanned items, 1: audit the receipt
    private int uploadMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_out);

        // Global mode used as the Type filter in every query here; it is set before any query can
        // run.
        AppConfig.mode = 1;
        setSubmitText("出库验货");
        EventBusHelper.register(this, eventSubscriber);
        // The connection arrives later as a SQL_SUCCESS Result, which stores dbConnection and
        // closes this progress dialog.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        }
        // initViews must run before bindListeners, because the listeners attach to views looked up
        // there.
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
		// Tapping a row opens the detail dialog in mode 1 with message code 11011. The dialog gets
		// the shared lists and adapter so it can act on the same data.
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TransferItem item = transferItems.get(position);
				GoodsDialogUtil.toggleSoftKeyboard(VerifyGoodsOutActivity.this);
				GoodsDialogUtil goodsDialogUtil = new GoodsDialogUtil();
				goodsDialogUtil.showGoodsDetailDialog(VerifyGoodsOutActivity.this, item, item.getBarCode(), item.getGoodsID(),
						barCodeList, goodsIds, transferItems, adapter, 1, null,
						handler, 11011);
			}
		});
		diffButton.setOnClickListener(this);
	}

	private void initData() {
	}

	private void initViews() {
		// Code 11 routes hardware scans into the handler's scan case.
		scanEvent = new ScanEvent(this, handler, 11);
		receiptNoText = (TextView) findViewById(R.id.tv_receiptno);
		receiptNoLayout = (LinearLayout) findViewById(R.id.ll_receiptno);
		storeIdInput = (EditText) findViewById(R.id.et_storeid);
		sheetNo = preferences.getStringOr("SHEET_NO", "");
		// Uploads and audits read this field's current text, so the user may edit the prefilled
		// store id before sending.
		storeIdInput.setText(userInfo.getStoreid());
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
		// Audit stays disabled until an upload succeeds. -0x100 is the same colour value restored
		// at 504 for the disabled state.
		verifyButton.setEnabled(false);
		verifyButton.setTextColor(-0x100);
		verifyButton.setText("验货审核");
		adapter = new TransferItemAdapter2(this, transferItems, false);
		dataList.setAdapter(adapter);
		// Overrides the label set in onCreate, because initViews runs after it.
		setSubmitText("选择商品");
	}

	/**
	 * A receipt is required first. The current list goes to SelectAllGoodsActivity, and its result
	 * (8004) replaces all three lists.
	 */
	@Override
	public void onSubmit(View view){
		if(TextUtils.isEmpty(receiptNoText.getText())){
			showToast("请先选择出库单");
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("receipno", receiptNoText.getText().toString().trim());
			bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) transferItems);
			startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle, 8004);
		}
	}

	/**
	 * Case 11 handles a scanned code from the hardware scanner or from the camera result; case 40
	 * only shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 11:
					// Scans are ignored until a receipt has been chosen.
					if (TextUtils.isEmpty(receiptNoText.getText().toString())) {
						showToast("请先选择出库单");
					}else {
						barCode = msg.obj.toString();
						// The scanned text is matched against either BarCode or GoodsID. greenDAO
						// ANDs this OR group with the type, receipt and unverified conditions.
						// Only the first match is used.
						List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder()
								.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
										TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
										TransferItemDao.Properties.IsVerify.eq(false))
								.whereOr(TransferItemDao.Properties.BarCode.eq(barCode),
										TransferItemDao.Properties.GoodsID.eq(barCode)).list();
						if (list != null && list.size() > 0) {
							// Keying by the stored barcode means a scan by goods ID lands on the
							// same list entry as a scan by barcode.
							barCode = list.get(0).getBarCode();
							goodsId = list.get(0).getGoodsID();
							// The item is treated as new only if neither its barcode nor its goods
							// id is already listed.
							if (!barCodeList.contains(barCode) && !goodsIds.contains(goodsId)) {
								final TransferItem transferItem = list.get(0);
								GoodsDialogUtil.toggleSoftKeyboard(VerifyGoodsOutActivity.this);
								// A row that already has a positive scanQty opens the detail
								// dialog in mode 2; otherwise the user is asked for a count.
								if (transferItem.getScanQty() > 0) {// show goods detail dialog
									final GoodsDialogUtil goodsDialogUtil = new GoodsDialogUtil();
									goodsDialogUtil.showGoodsDetailDialog(VerifyGoodsOutActivity.this, transferItem, barCode, goodsId, barCodeList, goodsIds,
											transferItems, adapter, 2,null, handler, 11011);
								} else {// show input count dialog
									DialogHelper.showTransferCountDialog(VerifyGoodsOutActivity.this, transferItem, new DialogHelper.CountCallback() {
										@Override
										public void onSure(int[] countStorage, String nums, boolean checked) {
											// A blank or zero count leaves all lists unchanged.
											if (!TextUtils.isEmpty(nums) && Integer.parseInt(nums) > 0) {
												transferItem.setScanQty(Integer.parseInt(nums));
												// Appending to all three lists keeps their indices
												// aligned.
												barCodeList.add(transferItem.getBarCode());
												goodsIds.add(transferItem.getGoodsID());
												transferItems.add(transferItem);
												adapter.notifyDataSetChanged();
												GoodsDialogUtil.hideKeyboard(VerifyGoodsOutActivity.this);
											}
										}

										@Override
										public void onCancel() {
											GoodsDialogUtil.hideKeyboard(VerifyGoodsOutActivity.this);
										}
									});
								}
							} else {// if goods is already exists, show goods detail dialog
								int position = barCodeList.indexOf(barCode);
								if (position == -1) {
									position = goodsIds.indexOf(goodsId);
								}
								TransferItem item = transferItems.get(position);
								GoodsDialogUtil.toggleSoftKeyboard(VerifyGoodsOutActivity.this);
								GoodsDialogUtil goodsDialogUtil = new GoodsDialogUtil();
								goodsDialogUtil.showGoodsDetailDialog(VerifyGoodsOutActivity.this, item, barCode, goodsId, barCodeList, goodsIds,
										transferItems, adapter, 1, null,handler, 11011);
							}
						} else {
							showToast("无此商品");
						}
					}
					break;

				case 40: {
					showToast("零售系统未新建盘点单!");
				}
			}
		}
	};

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_receiptno:
				// The receipt is switched at once when the list is empty and after confirmation
				// otherwise. The list itself is cleared when the choice returns as request 2001.
				if (transferItems != null && transferItems.size() <= 0) {
					startActivityForResultWithAnimation(SearchBillsNoActivity.class, null, 2001);
				} else {
					DialogHelper.showMessageDialog(this, "温馨提示", "更换出库单将清空商品列表", new DialogHelper.OkCallback() {
						@Override
						public void onSure() {
							startActivityForResultWithAnimation(SearchBillsNoActivity.class, null, 2001);
						}
					});
				}
				break;

			case R.id.btn_code:
				// The camera scanner's "result" extra comes back as request 1001 and is re-posted
				// as a what=11 message.
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1001);
				break;

			case R.id.btn_spread:
				// The button label records the state, so the header toggles between shown and
				// hidden.
				if (spreadButton.getText().equals("收起")) {
					spreadButton.setText("展开");
					topLayout.setVisibility(View.GONE);
				} else {
					spreadButton.setText("收起");
					topLayout.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.btn_diff:
				// The differences screen needs a receipt and at least one listed item.
				if(TextUtils.isEmpty(receiptNoText.getText())){
					showToast("请先选择出库单");
				}else if (transferItems != null && transferItems.size() == 0) {
					showToast("商品列表没有商品");
				} else {
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) transferItems);
					startActivityWithAnimation(DifferentActivity.class, bundle);
				}
				break;

			case R.id.btn_verify:
				// The audit sends a null item list in mode 1. The Result handler below then writes
				// the local rows and marks them verified.
				DialogHelper.showMessageDialog(this, "审核提示", "确定要进行拣货审核吗?", new DialogHelper.OkCallback() {
					@Override
					public void onSure() {
						uploadMode = 1;
						new UploadTransferItemTask(dbConnection, storeIdInput.getText().toString(),
									receiptNoText.getText().toString().trim(), null, null,
									handler, uploadMode).execute();
					}

				});
				break;

			case R.id.btn_clean:
				// Clears only the in-memory lists; database rows keep any earlier upload state.
				DialogHelper.showMessageDialog(this, "清空提示", "确定要清空当前商品列表信息吗？清空操作记录无法恢复", new DialogHelper.OkCallback() {
							@Override
							public void onSure() {
								transferItems.clear();
								barCodeList.clear();
								goodsIds.clear();
								adapter.notifyDataSetChanged();
							}
						});
				break;

			case R.id.btn_upload:
				// Mode 0 uploads the current list. Its Result clears the list and enables audit
				// only on success.
				DialogHelper.showMessageDialog(this, "上传提示", "确认要保存上传当前商品列表信息吗?", new DialogHelper.OkCallback() {
							@Override
							public void onSure() {
								uploadMode = 0;
								if (transferItems != null && transferItems.size() > 0) {
									new UploadTransferItemTask(dbConnection, storeIdInput.getText().toString(),
											receiptNoText.getText().toString().trim(), null, transferItems,
											handler, uploadMode).execute();
								} else {
									showToast("还未扫描商品");
								}
							}
						});
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any screen are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode){
                case 1001:
                    Bundle bundle = data.getExtras();
                    Message message = new Message();
                    message.what = 11;
                    message.obj = bundle.getString("result");
                    handler.sendMessage(message);
                    break;
                // A new receipt resets the lists, and clearing the session's identity cache makes
                // the query read current rows.
                case 2001:
                    receiptNo = data.getStringExtra("receiptno");
                    receiptNoText.setText(receiptNo);
					goodsIds.clear();
					barCodeList.clear();
					transferItems.clear();
					adapter.notifyDataSetChanged();
					if(daoSession != null)
						daoSession.clear();
					List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder()
							.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
							TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
							TransferItemDao.Properties.IsVerify.eq(false)).list();
					// If unverified local rows exist, selection opens at once. Otherwise
					// TransferItemTask downloads them, and its TRANSFER_ITEM_TYPE Result opens the
					// selection afterwards.
					if(list != null && list.size() > 0){
						goodsIds.clear();
						barCodeList.clear();
						transferItems.clear();
						adapter.notifyDataSetChanged();
						Bundle bundle1 = new Bundle();
						bundle1.putString("receipno", receiptNoText.getText().toString().trim());
						bundle1.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) transferItems);
						startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle1, 8004);
					}else{
						showProgressMessage("下载出库单数据...");
						new TransferItemTask(dbConnection, userInfo.getStoreid(), receiptNo).execute();
					}
					break;
				// The returned list replaces the current one, and barCodeList and goodsIds are
				// rebuilt from it to stay aligned.
				case 8004:
					ArrayList<TransferItem> list1 = data.getParcelableArrayListExtra("list");
					transferItems.clear();
					barCodeList.clear();
					goodsIds.clear();
					transferItems.addAll(list1);
					barCodeList.addAll(GoodsDialogUtil.getBarCodes(list1));
					goodsIds.addAll(GoodsDialogUtil.getGoodsIds(list1));
					adapter.notifyDataSetChanged();
            }
		}
	}

	/**
	 * Stopping the scanner and dropping pending messages keeps scans from arriving while the
	 * screen is paused.
	 */
	@Override
    protected void onPause() {
        super.onPause();
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner is recreated here only while AppConfig.scanEnabled is false; onRestart
        // recreates it unconditionally.
        if (!AppConfig.scanEnabled) {
            if (scanEvent == null)
                scanEvent = new ScanEvent(this, handler, 11);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(daoSession != null)
			daoSession.clear();
		if(scanEvent != null) {
			scanEvent.scan_stop();
			scanEvent = null;
		}
		handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(scanEvent == null){
            scanEvent = new ScanEvent(this, handler, 11);
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
		if(scanEvent != null){
			scanEvent.scan_stop(); //关闭扫码环境
			scanEvent = null;
		}
	}

	/**
	 * Registered in onCreate. Each Result is checked against all three code branches below, so one
	 * event can match more than one.
	 */
	private EventSubscriber eventSubscriber = new EventSubscriber() {
        @Subscribe
        public void onEvent(String resultMessage) {
            dismissProgressDialog();
            showToast(resultMessage);

        }
        @Subscribe
        public void onEvent(final Result result){
            // Stores the connection that every later task uses.
            if("SQL_SUCCESS".equals(result.getCode()) && result.isSuccess()){
				progressDialog.dismiss();
				dbConnection = result.getConn();
			}
			// After a successful download the lists are emptied, and selection opens against the
			// freshly stored rows.
			if (TransferItemTask.TRANSFER_ITEM_TYPE.equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
					goodsIds.clear();
					barCodeList.clear();
					transferItems.clear();
					adapter.notifyDataSetChanged();
					showToast("下载完成");
					Bundle bundle1 = new Bundle();
					bundle1.putString("receipno", receiptNoText.getText().toString().trim());
					bundle1.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) transferItems);
					startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle1, 8004);
				} else {
                    showToast("下载出错:"+result.getMsg());
                }
            }

			// The list is copied on the main thread because the worker reads it while the UI can
			// still change transferItems. For each item, the first matching unverified row for
			// this receipt gets the scanned quantity and isUpload set to true.
			if ("UPLOAD_TRANSFERITEM".equals(result.getCode()) && uploadMode == 0) {
				final List<TransferItem> uploadedItems = new ArrayList<TransferItem>(transferItems);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess()) {
							for (TransferItem transferItem : uploadedItems) {
								TransferItem item = daoSession.getTransferItemDao().queryBuilder()
										.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
												TransferItemDao.Properties.BarCode.eq(transferItem.getBarCode()),
												TransferItemDao.Properties.GoodsID.eq(transferItem.getGoodsID()),
												TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
												TransferItemDao.Properties.IsVerify.eq(false)).list().get(0);
								item.setScanQty(transferItem.getScanQty());
								item.setIsUpload(true);
								daoSession.getTransferItemDao().insertOrReplace(item);
							}
						}
						// The list is emptied and audit is enabled only on success.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result.isSuccess()) {
									transferItems.clear();
									barCodeList.clear();
									goodsIds.clear();
									adapter.notifyDataSetChanged();
									showToast("上传完成");
                                    verifyButton.setEnabled(true);
                                    verifyButton.setTextColor(-0x1);
								} else {
									showToast(result.getMsg());
								}
							}
						});
					}
				}).start();
			}

			// On success, the rows for listed items are updated first. Then every row of the
			// receipt, whatever its IsVerify value, is marked verified in one transaction, and the
			// screen closes. After a successful mode-0 upload the list is empty, so the first loop
			// only has work for items added since then.
			if ("UPLOAD_TRANSFERITEM".equals(result.getCode()) && uploadMode == 1) {
				if (result.isSuccess()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (TransferItem transferItem : transferItems) {
								TransferItem item = daoSession.getTransferItemDao().queryBuilder()
										.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
												TransferItemDao.Properties.BarCode.eq(transferItem.getBarCode()),
												TransferItemDao.Properties.GoodsID.eq(transferItem.getGoodsID()),
												TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
												TransferItemDao.Properties.IsVerify.eq(false)).list().get(0);
								item.setScanQty(transferItem.getScanQty());
								item.setIsUpload(true);
								daoSession.getTransferItemDao().insertOrReplace(item);
							}
							List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder()
									.where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
											TransferItemDao.Properties.ReceiptNO.eq(receiptNo)).list();
							for (TransferItem item : list) {
								item.setIsVerify(true);
							}
							daoSession.getTransferItemDao().insertOrReplaceInTx(list);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									verifyButton.setEnabled(false);
									verifyButton.setTextColor(-256);
									showToast("验货审核成功");
									finish();
								}
							});
						}
					}).start();
				}else{
					showToast(result.getMsg());
				}
			}
        }
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each key code is also passed to ScanConnect before the default key handling runs.
		ScanConnect.receive(keyCode);
		return super.onKeyDown(keyCode, event);
	}

}
