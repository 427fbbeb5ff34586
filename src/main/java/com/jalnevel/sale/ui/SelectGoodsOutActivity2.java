/*
 * Runs a stock-out picking screen where the user picks a dispatch receipt, builds a list of picked
 * goods by scanning or on a full goods list screen, uploads the picked quantities, and then
 * approves them. Three parallel lists (scanned items, their barcodes, their goods IDs) hold the
 * current pick and feed the list adapter, and every path that changes them clears or fills all
 * three together. Child screens report back through onActivityResult with request codes 2001, 1001
 * and 8004. Database connection, download and upload outcomes arrive as Result events on the bus,
 * and scans are routed through messageHandler. Local TransferItem rows are filtered by
 * AppConfig.mode, receipt number and verify flag.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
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

/**
 * Picking activity; handles its own button clicks through onClick and adds an upload-then-verify
 * flow on top of the base screen's dialogs, preferences and database session.
 */
public class SelectGoodsOutActivity2 extends BaseActivity implements View.OnClickListener
{
    // 单号布局
    private LinearLayout receiptNoLayout;

    // 店号
    private EditText storeIdEdit;

    // 单号
    private TextView receiptNoView;

    // 展开折叠
    private Button spreadButton;

    // 扫码
    private Button codeButton;

    // 商品明细
    private ListView goodsListView;

    // 下载
    private Button downloadButton;

    // 清空
    private Button cleanButton;

    // 保存
    private Button holdButton;

    // 拣货上传
    private Button uploadButton;

    // 验货审核按钮
    private Button verifyButton;

    // 查看差异
    private Button diffButton;

    // 扫码条码值
    private String barCode = "";

    // 扫码商品值
    private String goodsId = "";

    // 上传提交的明细
    private List<TransferItem> verifyItems = new ArrayList<TransferItem>();

    // 扫描上传的明细
    private List<TransferItem> scannedItems = new ArrayList<TransferItem>();

    // 商品条码列表
    private List<String> scannedBarCodes = new ArrayList<String>();

    // 商品代码列表
    private List<String> scannedGoodsIds = new ArrayList<String>();

    /**
     * Bound to the scannedItems list object itself, so that list is only ever changed in place
     * (clear, add, addAll) and then notifyDataSetChanged is called; assigning a new list would
     * leave the adapter showing the old one.
     */
    private TransferItemAdapter2 itemAdapter;

    // 出库单
    private String receiptNo;

    // 盘点单
    private String sheetNo;

    // 0-拣货上传；1-验货审核；
    private int uploadMode = 0;

    // 顶部布局
    private LinearLayout topLayout;

    /**
     * Order matters here: the mode is fixed before any query, the bus listener is registered
     * before the connection request so the SQL_SUCCESS event is not missed, and views are found
     * before listeners are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_out);
        // Every local query in this screen filters TransferItem rows by Type equal to this shared
        // static value, so it is set to 0 before anything reads it.
        AppConfig.mode = 0;
        EventBusHelper.register(this, eventHandler);
        // A database connection is only requested when the network is up and the app is not in
        // probation; otherwise no connection is requested and later tasks are handed whatever
        // dbConnection already holds.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();// 连接数据库
        }
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Download and hold buttons get no listener here, so tapping them does nothing in this screen.
     */
    private void bindListeners() {
        receiptNoLayout.setOnClickListener(this);
        spreadButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        diffButton.setOnClickListener(this);
    }

    /**
     * Empty; all starting state comes from field initialisers and initViews.
     */
    private void initData() {

    }

    /**
     * Looks up every view, fills the store ID from the logged-in user, hides the camera scan
     * button, and wires the adapter to the shared scanned list.
     */
    private void initViews() {
        receiptNoView = (TextView)findViewById(R.id.tv_receiptno);
        receiptNoLayout = (LinearLayout)findViewById(R.id.ll_receiptno);
        storeIdEdit = (EditText)findViewById(R.id.et_storeid);
        sheetNo = preferences.getStringOr("SHEET_NO", "");// 当前盘点单
        storeIdEdit.setText(userInfo.getStoreid());// 设置店号
        codeButton = (Button)findViewById(R.id.btn_code);
        codeButton.setVisibility(View.GONE);
        spreadButton = (Button)findViewById(R.id.btn_spread);
        goodsListView = (ListView)findViewById(R.id.lv_data);
        downloadButton = (Button)findViewById(R.id.btn_download);
        cleanButton = (Button)findViewById(R.id.btn_clean);
        holdButton = (Button)findViewById(R.id.btn_hold);
        uploadButton = (Button)findViewById(R.id.btn_upload);
        verifyButton = (Button)findViewById(R.id.btn_verify);
        topLayout = (LinearLayout)findViewById(R.id.ll_top);
        diffButton = (Button)findViewById(R.id.btn_diff);
        // 设置验货按钮为不可用状态
        verifyButton.setEnabled(false);
        verifyButton.setTextColor(Color.YELLOW);
        // The third argument false is passed straight to the adapter; its meaning lives in the
        // adapter's own code.
        itemAdapter = new TransferItemAdapter2(SelectGoodsOutActivity2.this, scannedItems, false);
        goodsListView.setAdapter(itemAdapter);
        // 设置右边按钮文本
        setSubmitText("选择商品");
    }

    /**
     * The right-hand title button opens the full goods list for the chosen receipt; the current
     * pick is sent along and the edited list comes back under request code 8004.
     */
    @Override
    public void onSubmit(View v) {
        if (TextUtils.isEmpty(receiptNoView.getText())) {
            showToast("请先选择出库单");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("receipno", receiptNoView.getText().toString().trim());
        // The cast holds because scannedItems was created as an ArrayList and is never reassigned.
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>)scannedItems);
        startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle, 8004);
    }

    /**
     * Central click handler; each case that changes data first asks for confirmation through
     * DialogHelper, and the actual work runs in the OK callback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_receiptno:// 单号布局
                // With goods already picked, the user must confirm before choosing a new receipt;
                // the lists are actually cleared later, in onActivityResult for code 2001.
                if (scannedItems == null || scannedItems.size() > 0) {
                    DialogHelper.showMessageDialog(this, "温馨提示", "更换出库单将清空商品列表", new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            startActivityForResultWithAnimation(SearchBillsNoActivity.class, null, 2001);
                        }
                    });
                } else {
                    startActivityForResultWithAnimation(SearchBillsNoActivity.class, null, 2001);
                }
                break;
            case R.id.btn_code:// 扫码
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(getActivity(), MipcaActivityCapture.class);
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openCameraIntent, 1001);
                break;
            case R.id.btn_spread:// 展开折叠
                // Toggles on the button's current label; any label other than the collapse text
                // counts as collapsed, so the first tap always shows the top area.
                if (spreadButton.getText().equals("收起")) {
                    spreadButton.setText("展开");
                    topLayout.setVisibility(View.GONE);
                } else {
                    spreadButton.setText("收起");
                    topLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_clean:// 清空
                DialogHelper.showMessageDialog(this, "清空提示", "确定要清空当前商品列表信息吗？清空操作记录无法恢复", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        // All three parallel lists are cleared together so later index lookups
                        // between them stay aligned.
                        scannedItems.clear();
                        scannedBarCodes.clear();
                        scannedGoodsIds.clear();
                        itemAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.btn_diff:// 查看拣货差异
                if (TextUtils.isEmpty(receiptNoView.getText())) {
                    showToast("请先选择出库单");
                    return;
                }
                // The diff screen is only opened when both a receipt is chosen and at least one
                // item is picked.
                if (scannedItems != null && scannedItems.size() == 0) {
                    showToast("商品列表没有商品");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>)scannedItems);
                startActivityWithAnimation(DifferentActivity.class, bundle);
                break;
            case R.id.btn_upload:// 拣货上传
                DialogHelper.showMessageDialog(this, "上传提示", "确认要保存上传当前商品列表信息吗?", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        // Before uploading, the pick is copied into verifyItems, because a
                        // successful upload clears scannedItems while the later approval step
                        // still needs those items.
                        uploadMode = 0;// 拣货上传
                        if (scannedItems != null && scannedItems.size() > 0) {
                            verifyItems.clear();
                            verifyItems.addAll(scannedItems);
                            new UploadTransferItemTask(dbConnection, storeIdEdit.getText().toString(), receiptNoView.getText().toString().trim(), null,
                                scannedItems, messageHandler, uploadMode).execute();
                        } else {
                            showToast("还未扫描商品");
                        }
                    }
                });
                break;
            case R.id.btn_verify:// 拣货审核
                DialogHelper.showMessageDialog(this, "审核提示", "确定要进行拣货审核吗?", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        uploadMode = 1;// 验货审核
                        // Sends verifyItems with mode 1; the button is only enabled after a
                        // successful mode 0 upload, which is when verifyItems has been filled.
                        new UploadTransferItemTask(dbConnection,storeIdEdit.getText().toString(), receiptNoView.getText().toString().trim(), null,verifyItems, messageHandler, uploadMode).execute();
                    }
                });
                break;
        }
    }
    /**
     * Only RESULT_OK results are handled; a cancelled child screen leaves the current pick
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = null;
            switch (requestCode) {
                // Choosing a receipt always wipes the current pick, then either goes straight to
                // the goods list when local unverified rows exist for that receipt, or downloads
                // them first.
                case 2001:// 选择出库单
                    receiptNo = data.getStringExtra("receiptno");
                    receiptNoView.setText(receiptNo);
                    // 清空扫描商品记录
                    scannedGoodsIds.clear();
                    scannedBarCodes.clear();
                    scannedItems.clear();
                    itemAdapter.notifyDataSetChanged();

                    if (daoSession != null) {
                        daoSession.clear();
                    }
                    // Finds rows of the current mode for this receipt that are not yet verified;
                    // after a successful approval every row of the receipt is verified, so picking
                    // the same receipt again goes down the download branch.
                    List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder()
                        .where(TransferItemDao.Properties.Type.eq(AppConfig.mode), new WhereCondition[]{TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
                            TransferItemDao.Properties.IsVerify.eq(false)})
                        .list();
                    if (list != null && list.size() > 0) {
                        // 加载当前出库单的所有商品
                        // 清空扫描商品记录
                        scannedGoodsIds.clear();
                        scannedBarCodes.clear();
                        scannedItems.clear();
                        itemAdapter.notifyDataSetChanged();
                        bundle = new Bundle();
                        bundle.putString("receipno", receiptNoView.getText().toString().trim());
                        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>)scannedItems);
                        startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle, 8004);
                    } else {
                        // 下载数据
                        showProgressMessage("下载出库单数据...");
                        // The download outcome comes back as a Result event with
                        // TransferItemTask.TRANSFER_ITEM_TYPE, handled in eventHandler, which then
                        // opens the goods list.
                        new TransferItemTask(dbConnection, userInfo.getStoreid(), receiptNo).execute();
                    }
                    break;
                case 1001:// 扫码
                    // The camera result is handed to messageHandler as message 11, the same path
                    // that processes a scanned code.
                    bundle = data.getExtras();
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = bundle.getString("result");
                    messageHandler.sendMessage(msg);
                    break;
                case 8004:// 所有商品清单里面返回后刷新商品
                    // The returned list replaces the whole pick, and the barcode and goods ID
                    // lists are rebuilt from it so all three stay aligned.
                    ArrayList<TransferItem> parcelableArrayListExtra = data.getParcelableArrayListExtra("list");
                    scannedItems.clear();
                    scannedBarCodes.clear();
                    scannedGoodsIds.clear();
                    scannedItems.addAll(parcelableArrayListExtra);
                    scannedBarCodes.addAll(GoodsDialogUtil.getBarCodes(parcelableArrayListExtra));
                    scannedGoodsIds.addAll(GoodsDialogUtil.getGoodsIds(parcelableArrayListExtra));
                    itemAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
    /**
     * Runs on the main thread; message 11 turns a scanned code into a picked item, message 40 only
     * shows a warning.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:// SCAN_GOODS
                    if (TextUtils.isEmpty(receiptNoView.getText().toString())) {
                        showToast("请先选择出库单");
                        return;
                    }
                    // The scanned string is matched against both barcode and goods ID, so typing
                    // or scanning a goods ID finds the item too; barCode and goodsId are then
                    // replaced with the stored values of the first match.
                    barCode = msg.obj.toString();
                    List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder()
                        .where(TransferItemDao.Properties.Type.eq(AppConfig.mode), new WhereCondition[]{TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
                            TransferItemDao.Properties.IsVerify.eq(false)})
                        .whereOr(TransferItemDao.Properties.BarCode.eq(barCode), TransferItemDao.Properties.GoodsID.eq(barCode))
                        .list();

                    if (list != null && list.size() > 0) {
                        barCode = list.get(0).getBarCode();
                        goodsId = list.get(0).getGoodsID();
                        // 商品已在扫描列表中
                        if (scannedBarCodes.contains(barCode) || scannedGoodsIds.contains(goodsId)) {
                            int index = scannedBarCodes.indexOf(barCode);
                            if (index == -1) {
                                index = scannedGoodsIds.indexOf(goodsId);
                            }
                            TransferItem transferItem = scannedItems.get(index);

                            GoodsDialogUtil.toggleSoftKeyboard(SelectGoodsOutActivity2.this);
                            // Mode 1 tells the dialog helper the item is already in the pick; the
                            // lists and adapter are passed so the dialog can change them itself.
                            new GoodsDialogUtil().showGoodsDetailDialog(SelectGoodsOutActivity2.this, transferItem, barCode, goodsId, scannedBarCodes,
                                scannedGoodsIds, scannedItems, itemAdapter, 1, null, messageHandler, 11011);

                        } else {
                            final TransferItem transferItem = list.get(0);
                            GoodsDialogUtil.toggleSoftKeyboard(SelectGoodsOutActivity2.this);
                            // A row that already carries a scan quantity, for example from an
                            // earlier upload saved to the database, opens the detail dialog with
                            // mode 2 instead of asking for a count.
                            if (transferItem.getScanQty() > 0) {// 商品有拣货数量，弹出详情
                                new GoodsDialogUtil().showGoodsDetailDialog(SelectGoodsOutActivity2.this, transferItem, barCode, goodsId, scannedBarCodes,
                                    scannedGoodsIds, scannedItems, itemAdapter, 2, null, messageHandler, 11011);
                            } else {
                                // 弹出拣货数量输入框
                                DialogHelper.showTransferCountDialog(SelectGoodsOutActivity2.this, transferItem, new DialogHelper.CountCallback() {
                                    @Override
                                    public void onSure(int[] proId, String count, boolean showSc) {
                                        // Only a positive count adds the item: entering 3 sets its
                                        // scan quantity to 3 and appends it to all three lists; an
                                        // empty or zero entry adds nothing.
                                        if (!TextUtils.isEmpty(count) && Integer.parseInt(count) > 0) {
                                            transferItem.setScanQty(Integer.parseInt(count));
                                            scannedBarCodes.add(transferItem.getBarCode());
                                            scannedGoodsIds.add(transferItem.getGoodsID());
                                            scannedItems.add(transferItem);
                                            itemAdapter.notifyDataSetChanged();
                                            GoodsDialogUtil.getVersionName(SelectGoodsOutActivity2.this);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        GoodsDialogUtil.getVersionName(SelectGoodsOutActivity2.this);
                                    }

                                });
                            }
                        }
                    } else {
                        showToast("无此商品");
                    }
                    break;
                case 40:
                    showToast("零售系统未新建盘点单!");
                    break;
            }
        }
    };

    /**
     * Receives bus events; a Result is told apart by its code, and the two upload branches are
     * also told apart by the uploadMode set just before the upload ran.
     */
    private EventSubscriber eventHandler = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // Stores the connection that uploads and downloads are given; the progress dialog
            // shown in onCreate is closed here.
            if ("SQL_SUCCESS".equals(result.getCode()) && result.isSuccess()) {// 获取数据库连接
                progressDialog.dismiss();
                dbConnection = result.getConn();
            }
            if (TransferItemTask.TRANSFER_ITEM_TYPE.equals(result.getCode())) {
                dismissProgressDialog();
                // After a successful download the pick is emptied and the full goods list opens
                // with an empty list, the same as when rows already existed locally.
                if (result.isSuccess()) {
                    // 清空扫描商品记录
                    scannedGoodsIds.clear();
                    scannedBarCodes.clear();
                    scannedItems.clear();
                    itemAdapter.notifyDataSetChanged();
                    showToast("下载完成");
                    Bundle bundle = new Bundle();
                    bundle.putString("receipno", receiptNoView.getText().toString().trim());
                    bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>)scannedItems);
                    startActivityForResultWithAnimation(SelectAllGoodsActivity.class, bundle, 8004);

                } else {
                    showToast("下载出错:" + result.getMsg());
                }
            }
            // Handles the picking upload result; the database writes run on a worker thread and
            // the screen is updated back on the UI thread.
            if ("UPLOAD_TRANSFERITEM".equals(result.getCode()) && uploadMode == 0) {// 拣货上传结果回调
                // Copies the pick before the thread starts, because the UI callback below clears
                // scannedItems and the loop must still see every uploaded item.
                final List<TransferItem> uploadedItems = new ArrayList<TransferItem>(scannedItems);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {// 上传成功后更新本地数据库的拣货数量和上传状态
                            for (TransferItem item : uploadedItems) {
                                // Each uploaded item is matched to its stored row by barcode,
                                // goods ID, receipt and unverified flag, then saved with the
                                // uploaded quantity and marked as uploaded.
                                TransferItem transferItem = daoSession.getTransferItemDao().queryBuilder()
                                    .where(TransferItemDao.Properties.Type.eq(AppConfig.mode), new WhereCondition[]{TransferItemDao.Properties.BarCode.eq(item.getBarCode()),
                                        TransferItemDao.Properties.GoodsID.eq(item.getGoodsID()), TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
                                        TransferItemDao.Properties.IsVerify.eq(false)})
                                    .list().get(0);
                                transferItem.setScanQty(item.getScanQty());
                                transferItem.setIsUpload(true);
                                daoSession.getTransferItemDao().insertOrReplace(transferItem);
                            }
                        }
                        // 刷新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    scannedItems.clear();
                                    scannedBarCodes.clear();
                                    scannedGoodsIds.clear();
                                    itemAdapter.notifyDataSetChanged();
                                    showToast("上传完成");
                                    // Approval becomes possible only after a successful picking
                                    // upload; on failure the pick stays on screen so it can be
                                    // sent again.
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

            // Handles the approval result; on failure only the message is shown and the verify
            // button stays enabled for another try.
            if ("UPLOAD_TRANSFERITEM".equals(result.getCode()) && uploadMode == 1) {// 验货审核结果回调
                if (result.isSuccess()) {// 审核成功后更新本地数据库的拣货数量和上传状态
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (TransferItem item : verifyItems) {
                                TransferItem transferItem = daoSession.getTransferItemDao().queryBuilder()
                                    .where(TransferItemDao.Properties.Type.eq(AppConfig.mode), new WhereCondition[]{TransferItemDao.Properties.BarCode.eq(item.getBarCode()),
                                        TransferItemDao.Properties.GoodsID.eq(item.getGoodsID()), TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
                                        TransferItemDao.Properties.IsVerify.eq(false)})
                                    .list().get(0);
                                transferItem.setScanQty(item.getScanQty());
                                transferItem.setIsUpload(true);
                                daoSession.getTransferItemDao().insertOrReplace(transferItem);
                            }// 将所有的验货信息变为已经验货
                            // Marks every row of this receipt and mode as verified, including rows
                            // never picked, and saves them in one transaction.
                            List<TransferItem> list = daoSession.getTransferItemDao().queryBuilder()
                                .where(TransferItemDao.Properties.Type.eq(AppConfig.mode), new WhereCondition[]{TransferItemDao.Properties.ReceiptNO.eq(receiptNo)}).list();
                            for (TransferItem transferItem : list) {
                                transferItem.setIsVerify(true);
                            }
                            daoSession.getTransferItemDao().insertOrReplaceInTx(list);
                            // 刷新UI
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    verifyButton.setEnabled(false);
                                    verifyButton.setTextColor(Color.YELLOW);
                                    showToast("拣货审核成功");
                                    verifyItems.clear();
                                    // After a successful approval the saved items are dropped and
                                    // the screen closes.
                                    finish();
                                }
                            });
                        };
                    }).start();
                } else {
                    showToast(result.getMsg());
                }
            }
        }

        @Subscribe
        public void onEvent(String errorMsg) {
            dismissProgressDialog();
            showToast(errorMsg);
        }
    };
    /**
     * Only passes through to the base class; the bus listener registered in onCreate is not
     * removed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 将按键交给扫描枪处理
        ScanConnect.receive(keyCode);
        // Each key is first passed to the scanner hook and then still handled normally, so Back
        // and other keys keep working.
        return super.onKeyDown(keyCode, event);
    }

}
