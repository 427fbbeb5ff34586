/*
 * Runs an outbound picking screen: the user picks a receipt number, then scans goods against that
 * receipt's unverified local rows, sets the quantities, saves them and finally verifies the
 * receipt. Hardware scans (ScanEvent) and camera scans (request 1001) both reach the handler as
 * message 11. Each scan is matched in the local database and opens either a count prompt or a
 * detail dialog. transferItems, scannedBarCodes and scannedGoodsIds are kept in step as one list
 * of picked items. Download and upload tasks report back through event-bus Result objects, and
 * their database write-back runs on worker threads. A receipt must be chosen before scanning, and
 * the verify button only turns on after a successful save.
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

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for picking goods against an outbound receipt. It also handles its own button clicks, and
 * onSubmit opens the select-all screen.
 */
public class SelectGoodsOutActivity3 extends BaseActivity implements View.OnClickListener {


    private TextView receiptNoView;
    private Button spreadButton;
    private Button cleanButton;
    private Button holdButton;
    private Button codeButton;
    private Button downloadButton;
    private Button uploadButton;
    private Button diffButton;
    private LinearLayout topLayout;
    private ListView dataListView;
    private Button verifyButton;
    /**
     * Holds the barcode of the last matched scan. A scanned goods number is replaced with the
     * barcode of the row it matched.
     */
    private String barCode = "";
    /**
     * Holds the goods number of the last matched scan, taken from the same row as barCode.
     */
    private String goodsId = "";
    // 数据库查询
    private QueryBuilder<TransferItem> transferItemQuery;
    /**
     * Runs on the main thread. Message 11 carries a scanned code in obj, and message 12 refreshes
     * the list after a download. This handler is also passed to the detail dialogs and upload
     * tasks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:// 扫描结果
                    //判断出库单号是否选择
                    if(TextUtils.isEmpty(receiptNoView.getText().toString())){
                        showToast("请先选择出库单");
                        break;
                    }
                    barCode = msg.obj.toString();
                    // Finds unverified rows of the current mode and receipt whose barcode or goods
                    // number equals the scanned text. The whereOr adds one OR condition, which is
                    // ANDed with the where conditions. Only the first match is used.
                    List<TransferItem> items = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false)).whereOr(TransferItemDao.Properties.BarCode.eq(barCode), TransferItemDao.Properties.GoodsID.eq(barCode)).list();
                    if (items != null && items.size() > 0) { // 本地查询到
                        barCode = items.get(0).getBarCode();//获取扫描到的商品条码，防止扫描的是货号
                        goodsId = items.get(0).getGoodsID();//获取扫描到的商品货号，防止扫描的是条码
                        // An item counts as new only if neither its barcode nor its goods number
                        // is already listed.
                        if (!scannedBarCodes.contains(barCode)&&!scannedGoodsIds.contains(goodsId)) {// 未扫描
                            final TransferItem transferItem = items.get(0);
                            GoodsDialogUtil.toggleSoftKeyboard(SelectGoodsOutActivity3.this);
                            // A row that already has a quantity, for example from an earlier save,
                            // opens the detail dialog with mode 2. A row without one prompts for a
                            // count instead.
                            if (transferItem.getScanQty() > 0) {
                                new GoodsDialogUtil().showGoodsDetailDialog(SelectGoodsOutActivity3.this, transferItem, barCode, goodsId, scannedBarCodes, scannedGoodsIds, transferItems, goodsAdapter, 2,null, handler, 11011);
                            } else {// 弹出输入框
                                DialogHelper.showTransferCountDialog(SelectGoodsOutActivity3.this, transferItem, new DialogHelper.CountCallback() {
                                    @Override
                                    public void onSure(int[] counts, String count, boolean isCancel) {
                                        // A blank or zero count adds nothing, so the item stays
                                        // unlisted and the next scan of it prompts again.
                                        if (!TextUtils.isEmpty(count) && Integer.parseInt(count) > 0) {
                                            transferItem.setScanQty(Integer.parseInt(count));
                                            // The three lists are appended in the same order, so
                                            // index i refers to the same item in each. The
                                            // already-scanned branch and the list click rely on
                                            // this.
                                            scannedBarCodes.add(transferItem.getBarCode());
                                            scannedGoodsIds.add(transferItem.getGoodsID());
                                            transferItems.add(transferItem);
                                            goodsAdapter.notifyDataSetChanged();
                                            GoodsDialogUtil.hideKeyboard(SelectGoodsOutActivity3.this);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        GoodsDialogUtil.hideKeyboard(SelectGoodsOutActivity3.this);
                                    }
                                });
                            }
                        } else {// 已扫描
                            // Finds the item by barcode first, then by goods number. The index is
                            // used in transferItems because the lists are parallel.
                            int pos = scannedBarCodes.indexOf(barCode);//获取条码在扫描商品中的位置
                            if(pos==-1){
                                //根据货号获取条形码的位置
                                pos = scannedGoodsIds.indexOf(goodsId);
                            }
                            // A repeat scan opens the listed item with mode 1, the same mode a tap
                            // on the list uses.
                            final TransferItem item = transferItems.get(pos);
                            GoodsDialogUtil.toggleSoftKeyboard(SelectGoodsOutActivity3.this);
                            new GoodsDialogUtil().showGoodsDetailDialog(SelectGoodsOutActivity3.this, item, barCode, goodsId, scannedBarCodes, scannedGoodsIds, transferItems, goodsAdapter, 1,null, handler, 11011);
                        }
                    } else {
                        showToast("无此商品");
                    }
                    break;
                // Posted from the download handler after the reloaded rows were added to the
                // lists.
                case 12:
                    goodsAdapter.notifyDataSetChanged();
                    showToast("下载完成");
                    break;
                case 40:
                    showToast("零售系统未新建盘点单!");
                    break;
            }
        }
    };
    private LinearLayout receiptLayout;
    private EditText storeIdEdit;
    private String receiptNo;
    private ScanEvent scanEvent;
    private TransferItemAdapter2 goodsAdapter;
    private List<TransferItem> transferItems = new ArrayList<>();
    private List<String> scannedBarCodes = new ArrayList<String>();
    private List<String> scannedGoodsIds = new ArrayList<String>();
    private String sheetNo;
    private int uploadType = 0;
    /**
     * Receives event-bus results and branches on their code. One Result is checked against all
     * three codes in turn.
     */
    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // Keeps the connection opened by connectDatabase in onCreate. The upload and download
            // tasks use it, and the progress dialog shown in onCreate is closed here.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    progressDialog.dismiss();
                    dbConnection = result.getConn();
                }
            }
            // A finished download clears the lists and reloads the rows through transferItemQuery
            // off the main thread. The lists are filled back on the main thread. If the query
            // returns nothing, nothing is posted and no completion toast appears.
            if (TransferItemTask.TRANSFER_ITEM_TYPE.equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    scannedGoodsIds.clear();
                    scannedBarCodes.clear();
                    transferItems.clear();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<TransferItem> items = transferItemQuery.list();
                            if (items != null && items.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every downloaded row is listed as already scanned, so a
                                        // later scan of it opens the detail dialog rather than the
                                        // count prompt.
                                        scannedGoodsIds.addAll(GoodsDialogUtil.getGoodsIds(items));
                                        scannedBarCodes.addAll(GoodsDialogUtil.getBarCodes(items));
                                        transferItems.addAll(items);
                                        handler.sendEmptyMessage(12);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    showToast("下载出错:" + result.getMsg());
                }
            }
            // uploadType is set just before each task runs, so it tells whether this result
            // answers a save (0) or a verify (1).
            if ("UPLOAD_TRANSFERITEM".equals(result.getCode())) {
                // The lists are cleared and the verify button is enabled only after a successful
                // save.
                if (uploadType == 0) {
                    // Takes a copy on the main thread, so the worker loop runs over a fixed set of
                    // items even if the UI lists change meanwhile.
                    final List<TransferItem> uploadedItems = new ArrayList<>(transferItems);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                for (TransferItem myTransferItem : uploadedItems) {
                                    // Looks up the local unverified row with the same mode,
                                    // barcode, goods number and receipt. It copies the uploaded
                                    // quantity in, marks the row uploaded and writes it back by
                                    // key.
                                    TransferItem transferItem = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.BarCode.eq(myTransferItem.getBarCode()), TransferItemDao.Properties.GoodsID.eq(myTransferItem.getGoodsID()), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false)).list().get(0);
                                    transferItem.setScanQty(myTransferItem.getScanQty());
                                    transferItem.setIsUpload(true);
                                    daoSession.getTransferItemDao().insertOrReplace(transferItem);
                                }
                            }
                            // UI changes run after the database writes. On failure the lists are
                            // kept, so the user can retry the save.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.isSuccess()) {
                                        transferItems.clear();
                                        scannedBarCodes.clear();
                                        scannedGoodsIds.clear();
                                        goodsAdapter.notifyDataSetChanged();
                                        showToast("上传完成");
                                        // A successful save is what enables verification.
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
                if (uploadType == 1) {
                    if (result.isSuccess()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (TransferItem myTransferItem : transferItems) {
                                    // Writes the quantities of the listed items back to their
                                    // local rows before the receipt is marked verified.
                                    TransferItem transferItem = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.BarCode.eq(myTransferItem.getBarCode()), TransferItemDao.Properties.GoodsID.eq(myTransferItem.getGoodsID()), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false)).list().get(0);
                                    transferItem.setScanQty(myTransferItem.getScanQty());
                                    transferItem.setIsUpload(true);
                                    daoSession.getTransferItemDao().insertOrReplace(transferItem);
                                }
                                // Marks every row of this receipt and mode as verified in one
                                // transaction. Since all scan and load queries filter on IsVerify
                                // false, these rows no longer appear for this receipt.
                                List<TransferItem> items = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.ReceiptNO.eq(receiptNo)).list();
                                for (TransferItem item : items) {
                                    item.setIsVerify(true);
                                }
                                daoSession.getTransferItemDao().insertOrReplaceInTx(items);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        verifyButton.setEnabled(false);
                                        verifyButton.setTextColor(Color.YELLOW);
                                        showToast("拣货审核成功");
                                        // After a successful verify the screen closes.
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
        }

        @Subscribe
        public void onEvent(String message) {
            dismissProgressDialog();
            showToast(message);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_out);
        // Every query here filters Type on this static value, so it is set before any query runs.
        AppConfig.mode = 0;
        // Registered before connectDatabase, so the SQL_SUCCESS result is received.
        EventBusHelper.register(this, eventListener);
        // A database connection is only requested here when the network is available and the app
        // is not probational.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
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
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter is built on transferItems, so a list position indexes that list
                // directly.
                final TransferItem transferItem = transferItems.get(position);
                GoodsDialogUtil.toggleSoftKeyboard(SelectGoodsOutActivity3.this);

                new GoodsDialogUtil().showGoodsDetailDialog(SelectGoodsOutActivity3.this, transferItem, transferItem.getBarCode(),transferItem.getGoodsID(), scannedBarCodes, scannedGoodsIds, transferItems, goodsAdapter, 1,null, handler, 11011);
            }
        });
        diffButton.setOnClickListener(this);
    }

    private void initData() {
    }

    private void initViews() {
        // Delivers scanned codes to the handler as message 11. onStop discards it and onRestart
        // creates it again.
        scanEvent = new ScanEvent(this, handler, 11);
        receiptNoView = (TextView) findViewById(R.id.tv_receiptno);
        receiptLayout = (LinearLayout) findViewById(R.id.ll_receiptno);
        storeIdEdit = (EditText) findViewById(R.id.et_storeid);
        sheetNo = preferences.getStringOr("SHEET_NO", "");
        storeIdEdit.setText(userInfo.getStoreid());

        codeButton = (Button) findViewById(R.id.btn_code);
        spreadButton = (Button) findViewById(R.id.btn_spread);

        dataListView = (ListView) findViewById(R.id.lv_data);
        downloadButton = (Button) findViewById(R.id.btn_download);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        // The clean button is hidden, but its click handler below is still bound.
        cleanButton.setVisibility(View.GONE);
        holdButton = (Button) findViewById(R.id.btn_hold);
        uploadButton = (Button) findViewById(R.id.btn_upload);
        verifyButton = (Button) findViewById(R.id.btn_verify);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        diffButton = (Button) findViewById(R.id.btn_diff);
        diffButton.setVisibility(View.GONE);
        // Verify stays off until a save succeeds. The yellow text marks the disabled state.
        verifyButton.setEnabled(false);
        verifyButton.setTextColor(Color.YELLOW);
        //设置显示扫描商品列表的适配器
        goodsAdapter = new TransferItemAdapter2(SelectGoodsOutActivity3.this, transferItems, false);
        dataListView.setAdapter(goodsAdapter);

        if (daoSession != null) {
            // Clears greenDAO's identity cache, so the following queries read rows from the
            // database rather than cached entities.
            daoSession.clear();
        }
        // receiptNo is still unset here. Case 2001 rebuilds this query once a receipt is chosen.
        transferItemQuery = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false));
    }

    @Override
    public void onSubmit(View v) {
        //跳转到选择所有商品的界面
        if(TextUtils.isEmpty(receiptNoView.getText())){
            showToast("请先选择出库单");
        }else {
            Bundle bundle = new Bundle();
            // Sends the receipt number and the current list. The returned selection under request
            // 8004 replaces all three lists.
            bundle.putString("receipno", receiptNoView.getText().toString().trim());
            bundle.putParcelableArrayList("list", (ArrayList) transferItems);
            startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle, 8004);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //选择了出库单号
            case R.id.ll_receiptno:
                // Choosing a receipt clears the lists in case 2001, so a non-empty list asks for
                // confirmation first.
                if (transferItems != null && transferItems.size() <= 0) {
                    startActivityForResultWithAnimation(
                            SearchBillsNoActivity.class, null,
                            2001);
                } else {
                    DialogHelper.showMessageDialog(this, "温馨提示", "更换出库单将清空商品列表",
                            new DialogHelper.OkCallback() {
                                @Override
                                public void onSure() {
                                    startActivityForResultWithAnimation(
                                            SearchBillsNoActivity.class, null,
                                            2001);
                                }
                            });
                }
                break;

            // The camera scanner returns its text under request 1001, which is turned into message
            // 11.
            case R.id.btn_code:// 扫描二维码
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_spread: {
                // The button text holds the state: "收起" means the top panel is showing.
                if (spreadButton.getText().equals("收起")) {
                    spreadButton.setText("展开");
                    topLayout.setVisibility(View.GONE);
                } else {
                    spreadButton.setText("收起");
                    topLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.btn_clean:// 清空未拣货单
                DialogHelper.showMessageDialog(this, "清空提示", "确定要清空当前商品列表信息吗？清空操作记录无法恢复", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        transferItems.clear();
                        scannedBarCodes.clear();
                        scannedGoodsIds.clear();
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.btn_diff:// 差异表
                if(TextUtils.isEmpty(receiptNoView.getText())){
                    showToast("请先选择出库单");
                }else {
                    if (transferItems != null && transferItems.size() == 0) {
                        showToast("商品列表没有商品");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("list", (ArrayList) transferItems);
                        startActivityWithAnimation(DifferentActivity.class, bundle);
                    }
                }
                break;
            case R.id.btn_upload:// 保存上传
                DialogHelper.showMessageDialog(this, "上传提示", "确认要保存上传当前商品列表信息吗?", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        // Set before the task runs, so the UPLOAD_TRANSFERITEM event is handled as
                        // a save.
                        uploadType = 0;
                        // An empty list is not uploaded, and a toast asks the user to scan first.
                        if (transferItems != null && transferItems.size() > 0) {
                            new UploadTransferItemTask(dbConnection, storeIdEdit.getText().toString(), receiptNoView.getText().toString().trim(), null, transferItems, handler, uploadType).execute();
                        } else {
                            showToast("还未扫描商品");
                        }
                    }
                });
                break;
            case R.id.btn_verify:// 上传审核
                DialogHelper.showMessageDialog(this, "审核提示", "确定要进行拣货审核吗?", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        // Marks the result as a verify. The task is given no item list here.
                        uploadType = 1;
                        new UploadTransferItemTask(dbConnection, storeIdEdit.getText().toString(), receiptNoView.getText().toString().trim(), null, null, handler, uploadType).execute();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // The camera result follows the same path as a hardware scan, receipt check
                    // included.
                    Bundle bundle = data.getExtras();
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = bundle.getString("result");
                    handler.sendMessage(msg);
                    break;
                case 2001:
                    // For example, if the new receipt has three unverified local rows, all three
                    // are listed as scanned and nothing is downloaded. If it has none, the rows
                    // are fetched by TransferItemTask, whose result arrives as a
                    // TRANSFER_ITEM_TYPE event.
                    receiptNo = data.getStringExtra("receiptno");
                    receiptNoView.setText(receiptNo);
                    // Rebuilt before any download starts, so the download handler reloads this
                    // receipt's rows.
                    transferItemQuery = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false));
                    scannedGoodsIds.clear();
                    scannedBarCodes.clear();
                    transferItems.clear();
                    goodsAdapter.notifyDataSetChanged();
                    if (daoSession != null) {
                        daoSession.clear();
                    }
                    List<TransferItem> itemList = daoSession.getTransferItemDao().queryBuilder().where(TransferItemDao.Properties.Type.eq(AppConfig.mode), TransferItemDao.Properties.ReceiptNO.eq(receiptNo), TransferItemDao.Properties.IsVerify.eq(false)).list();
                    if (itemList != null && itemList.size() > 0) {
                        transferItems.addAll(itemList);
                        scannedGoodsIds.addAll(GoodsDialogUtil.getGoodsIds(itemList));
                        scannedBarCodes.addAll(GoodsDialogUtil.getBarCodes(itemList));
                        goodsAdapter.notifyDataSetChanged();
                    } else {
                        showProgressMessage("下载出库单数据...");
                        new TransferItemTask(dbConnection, userInfo.getStoreid(), receiptNo).execute();
                    }
                    break;
                case 8004:
                    /**
                     * 点击了选择所有商品的
                     */
                    ArrayList<TransferItem> allSelectedItems = data.getParcelableArrayListExtra("list");
                    transferItems.clear();
                    scannedBarCodes.clear();
                    scannedGoodsIds.clear();
                    transferItems.addAll(allSelectedItems);
                    scannedBarCodes.addAll(GoodsDialogUtil.getBarCodes(allSelectedItems));
                    scannedGoodsIds.addAll(GoodsDialogUtil.getGoodsIds(allSelectedItems));
                    goodsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the scanner that onStop released.
        if (scanEvent == null) {
            scanEvent = new ScanEvent(this, handler, 11);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops scanning while the screen is not visible and drops the instance, so onRestart
        // makes a fresh one.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is passed to ScanConnect before the default key handling.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

}
