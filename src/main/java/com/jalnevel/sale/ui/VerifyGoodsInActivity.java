/*
 * Runs a bill-based goods checking screen: the user selects an existing bill or creates one, scans
 * or types goods codes, edits each row's quantities and uploads each change, then finalizes the
 * whole bill. Control loops through messageHandler, where the scanner, camera result, search
 * button and edit dialogs post numbered messages, and through eventListener, which receives task
 * results from the event bus and turns them into handler messages or list updates. The rows live
 * in items with a parallel itemKeys list, mirrored into the local TransferItem table after each
 * download. Editors are fed through static AppConfig fields (list, keys, selected row, handler,
 * status codes), so those are set before ModifyBillActivity or the detail dialog opens. Every task
 * is given dbConnection, which is assigned when the SQL_SUCCESS event arrives after
 * connectDatabase.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputType;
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
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransFer;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.task.TransferByUserNameTask;
import com.jalnevel.sale.task.TransferItemTask;
import com.jalnevel.sale.task.UploadTransferItemTask;
import com.jalnevel.sale.task.GetSheetNoTask;
import com.jalnevel.sale.task.GetGoodsTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.dao.TransferItemDao;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Clicks on the receipt area and most action buttons go through onClick; list rows and the search
 * button have their own listeners set in bindListeners.
 */
public class VerifyGoodsInActivity extends BaseActivity  implements View.OnClickListener {

    private LinearLayout receiptLayout;
    private TextView receiptNoView;
    private TextView usernameView;
    private TextView qtyView;
    private Button codeButton;
    private Button searchButton;
    private Button spreadButton;
    private Button downloadButton;

    private Button holdButton;
    private LinearLayout topLayout;
    private TextView billNameView;
    private Button uploadButton;
    private Button cleanButton;
    private Button diffButton;
    private Button addButton;
    private Button verifyButton;
    private ListView dataList;
    private EditText scanEdit;
    private EditText storeIdEdit;

    private ScanEvent scanEvent;
    /**
     * Last code handed to lookupGoods; it is also passed to the detail dialog together with
     * extraCode, which stays empty in this class.
     */
    private String scannedCode = "";
    private String extraCode = "";
    private String sheetNo;
    private TransferItemAdapter2 adapter;
    /**
     * Rows keyed for lookup; it is rebuilt only from the difference-screen result (8004) and is
     * otherwise just cleared when the list resets.
     */
    private Map<String, TransferItem> itemMap = new LinkedHashMap<>();
    /**
     * One key per row, built by GoodsDialogUtil; addOrEditItem treats the index of a key here as
     * the index of the same row in items.
     */
    private List<String> itemKeys = new ArrayList<>();
    /**
     * The list the adapter shows; it is never reassigned, only cleared and refilled, so the
     * adapter and AppConfig.transferItems keep seeing this same instance.
     */
    private List<TransferItem> items = new ArrayList<>();
    /**
     * 1 when no extras arrive; the branches below treat 10 to 19 as a receipt bill and 20 or more
     * as a warehouse bill, and a 2001 result may raise it further.
     */
    private int opType = 0;
    /**
     * 0 for row uploads, 1 for finalizing the bill; the UPLOAD_TRANSFERITEM event is routed by
     * this value as it stands when the event arrives.
     */
    private int actionType = 0;
    /**
     * 0 after picking an existing bill, 1 after creating a new bill or adding through the detail
     * dialog, 2 for other adds and edits; passed to UploadTransferItemTask.setStepInfo and
     * AppConfig.batchNo.
     */
    private int receiptMode = 0;
    private String title = "";
    private List<TransferItem> selectedItems = new ArrayList<>();
    /**
     * A value of "3" turns on the adapter highlight and is passed as a flag to TransferItemTask;
     * null results are replaced with "" so the equals calls don't throw.
     */
    private String billStatus;
    private String receiptNo;
    private String toStoreId;
    private GoodsDialogUtil itemHelper = new GoodsDialogUtil();
    /**
     * Copied into the blank row built for message 30002.
     */
    private String counterNo = "";
    /**
     * Records the index reloadItems was called with, for example the current row after an upload.
     */
    private int loadPosition = 0;
    /**
     * False while a download is pending, true after a successful row upload.
     */
    private boolean itemsUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_out);
        // 获取前一个Intent传过来的标识
        opType = 1;
        if (getIntent().getExtras() != null) {
            opType = getIntent().getExtras().getInt("optype");
            title = getIntent().getExtras().getString("title");
            initTitle();
        }
        // Most later branches read this static copy rather than opType, so both are kept equal
        // here and again after a 2001 result.
        AppConfig.mode = opType;
        initViews();
        if (opType == 1) {
            setSubmitText("新单");
            diffButton.setVisibility(View.VISIBLE);
        }
        EventBusHelper.register(this, eventListener);
        // Without a network or on a trial account connectDatabase is not called, so the
        // SQL_SUCCESS event that starts GetSheetNoTask does not come from here.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if(BaseApplication.getInstance().isProbational()){
                // 试用账号中
            }else {
                progressDialog.show();
                connectDatabase();
            }
        }
        initHooks();
        bindListeners();
        billStatus = "";
        if(AppConfig.printEnabled) {
          // TYPE_NULL keeps the soft keyboard from opening on the scan field.
          scanEdit.setInputType(InputType.TYPE_NULL);
        }
        usernameView.setText(BaseApplication.getInstance().getUserInfo().getUsername());
        qtyView.setText("");
    }
    /**
     * A null title from the extras becomes "" before it reaches the top bar.
     */
    private void initTitle() {
        if (title == null) {
            title = "";
        }
        if (opType >= 20) {
            setTopBarTitle("" + title);
        } else {
            setTopBarTitle(title);
        }
    }

    private void bindListeners() {
        receiptLayout.setOnClickListener(this);
        spreadButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TransferItem item = items.get(position);
                GoodsDialogUtil.toggleSoftKeyboard(VerifyGoodsInActivity.this);
                // A copy goes to the editor so it starts from the row's values without handing
                // over the listed instance.
                TransferItem n = copyItem(item);
                addOrEditItem(n, 2, position);
            }
        });
        diffButton.setOnClickListener(this);
        // Typed text goes through the same message 11 path as the hardware scanner and the camera
        // result, so all three share the bill check and lookup.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 11;
                msg.obj =scanEdit.getText().toString().trim();
                messageHandler.sendMessage(msg);
            }
        });
    }

    private void initHooks() {
    }

    private void initViews() {

        receiptNoView = (TextView) findViewById(R.id.tv_receiptno);
        receiptLayout = (LinearLayout) findViewById(R.id.ll_receiptno);
        storeIdEdit = (EditText) findViewById(R.id.et_storeid);
        // Sheet number restored from preferences, and the destination store defaults to the user's
        // own store.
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
        diffButton = (Button)findViewById(R.id.btn_diff);
        billNameView = (TextView)findViewById(R.id.ll_billname);
        usernameView = (TextView)findViewById(R.id.tv_username);
        searchButton = (Button)findViewById(R.id.btn_search);
        scanEdit = (EditText)findViewById(R.id.et_text);
        qtyView = (TextView)findViewById(R.id.tv_qty);
        addButton = (Button)findViewById(R.id.btn_add);
        // Diff, upload and clean start hidden; only the diff button is made visible again in
        // onCreate, for opType 1.
        diffButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        verifyButton.setTextColor(Color.YELLOW);
        if (opType == 1) {
            // For opType 1 the second label overwrites the first, so the button shows 已拣完.
            verifyButton.setText("验货审核");
            verifyButton.setText("已拣完");
        } else if(opType >= 20){
            billNameView.setText("仓库单据");
            verifyButton.setText("整单完成");
        } else if(opType>= 10) {
            billNameView.setText("收货单");
            verifyButton.setVisibility(View.GONE);
        }
        // Manual adding is offered only for the warehouse types 20, 22 and 24.
        if(opType==20||opType==22||opType==24) {
            addButton.setVisibility(View.VISIBLE);
        }

        // The adapter is bound to the items instance itself, so notifyDataSetChanged after
        // clearing or refilling it is enough to redraw.
        adapter = new TransferItemAdapter2(this, items,false);
        dataList.setAdapter(adapter);

    }

    /**
     * 重写的下一步
     *
     * @param view
     */
    @Override
    public void onSubmit(View view) {

        // Opens the new-bill screen with the current bill and store; its 2009 result starts an
        // empty bill without downloading rows.
        Bundle bundle = new Bundle();
        bundle.putInt("optype", opType);
        bundle.putString("receipno", receiptNoView.getText().toString().trim());
        bundle.putString("storeid", storeIdEdit.getText().toString().trim());
        startActivityForResultWithAnimation(CreateNewBillsNoActivity.class,
                bundle, 2009);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_receiptno:
                // Changing the bill discards the list, so the user confirms first only when rows
                // exist; both paths open the bill search under request 2001, whose result triggers
                // a download.
                if (items!=null&&items.size()>0) {
                    String tipMsg = "更换" + billNameView.getText().toString() + "将清空商品列表";
                    DialogHelper.showMessageDialog(VerifyGoodsInActivity.this,"温馨提示",tipMsg,new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("optype", opType);
                            bundle.putString("receipno", receiptNoView.getText().toString().trim());
                            bundle.putString("storeid", storeIdEdit.getText().toString().trim());
                            startActivityForResultWithAnimation(SearchBillsNoActivity.class,bundle, 2001);
                        }
                    });

                } else {

                    Bundle bundle = new Bundle();
                    bundle.putInt("optype", opType);
                    bundle.putString("receipno", receiptNoView.getText().toString().trim());
                    bundle.putString("storeid", storeIdEdit.getText().toString().trim());


                    startActivityForResultWithAnimation(SearchBillsNoActivity.class,bundle, 2001);
                }
                break;
            case R.id.btn_code:

                // The camera result comes back under request 1001 and is reposted as message 11.
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_spread:
                // The toggle is keyed on the button's own label: 收起 hides the top area and
                // relabels it 展开, any other label shows it.
                if (spreadButton.getText().equals("收起")) {
                    spreadButton.setText("展开");
                    topLayout.setVisibility(View.GONE);

                } else {
                    spreadButton.setText("收起");
                    topLayout.setVisibility(View.VISIBLE);
                }


                break;

            case R.id.btn_add:
                // Adding needs a selected bill; the new row carries the current receipt and store
                // with zero quantities and empty codes, and opens as a new item (type 1).
                if (TextUtils.isEmpty(receiptNoView.getText())) {
                    showToast("请先选择" + billNameView.getText().toString());
                    return;
                }
                TransferItem item = new TransferItem();
                item.setReceiptNO(receiptNo);
                item.setStoreID(userInfo.getStoreid());
                item.setGoodsID("");
                item.setBarCode("");
                item.setScanQty(0);item.setStockQty(0.00);item.setValidDate("");item.setCounterNO("");
                item.setPropertyFlag(0);
                addOrEditItem(item,1,-1);
                break;
            case R.id.btn_clean:
                String tipMsg = "确定要清空当前商品列表信息吗？清空操作记录无法恢复";
                // After confirmation only the in-memory lists and the bill number are cleared; the
                // local table is left as it is.
                DialogHelper.showMessageDialog(VerifyGoodsInActivity.this,"清空提示",tipMsg,new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        items.clear();
                        itemMap.clear();
                        itemKeys.clear();
                        adapter.notifyDataSetChanged();
                        receiptNoView.setText("");
                    }
                });
                break;
            case R.id.btn_diff:
                // Needs a selected bill and at least one row before the difference screen opens.
                if (TextUtils.isEmpty(receiptNoView.getText())) {
                    showToast("请先选择" + billNameView.getText().toString());
                    return;
                }
                if (items != null && items.size() == 0) {
                    showToast("商品列表没有商品");
                    return;
                }

                Bundle bundle = new Bundle();
                // The cast holds because items is declared as an ArrayList and never reassigned.
                bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) items);
                startActivityWithAnimation(DifferentActivity.class,bundle);

                break;
            case R.id.btn_upload:
                String tipMsg2 = "确认要保存上传当前商品列表信息吗?";
                DialogHelper.showMessageDialog(VerifyGoodsInActivity.this, "上传提示", tipMsg2, new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        // actionType 0 sends the result to the row-upload branch of eventListener;
                        // in mode 22 the destination is the user's stock store rather than the
                        // typed store id.
                        actionType = 0;
                        if (items!=null&&items.size() > 0) {
                            String toStoreID = storeIdEdit.getText().toString();
                            if(AppConfig.mode==22) {
                                toStoreID = userInfo.getStockStoreID();
                            }
                            UploadTransferItemTask task = new UploadTransferItemTask(dbConnection, toStoreID, receiptNoView.getText().toString().trim(), null, items, messageHandler,actionType);
                            task.setStepInfo(receiptMode,AppConfig.transferStatus);
                            task.execute();
                        } else {
                            showToast("还未扫描商品");
                        }
                    }
                });
                break;
            case R.id.btn_verify:
                // Finalizing sends actionType 1 with a null item list, so only the bill-level step
                // is requested; the result goes to the second UPLOAD_TRANSFERITEM branch.
                String tipMsg3 = opType==1 ? "确定完成吗?" : "确定要进行审核吗?";
                DialogHelper.showMessageDialog(VerifyGoodsInActivity.this, "审核提示", tipMsg3, new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        actionType = 1;
                        String toStoreID = storeIdEdit.getText().toString();
                        if(AppConfig.mode==22) {
                            toStoreID = userInfo.getStockStoreID();
                        }
                        UploadTransferItemTask task = new UploadTransferItemTask(dbConnection, toStoreID, receiptNoView.getText().toString().trim(), null, null, messageHandler,actionType);
                        task.setStepInfo(receiptMode,AppConfig.transferStatus);
                        task.execute();
                    }
                });
                break;
        }

    }

    /**
     * Clears the list, the keys and the local table before the download so no rows from the
     * previous bill remain; the rows arrive in the TRANSFER_ITEM_TYPE event, and in mode 23 a
     * second task fetches the summary shown in qtyView.
     */
    private void reloadItems(int position) {
        loadPosition = position;
        itemsUpdated = false;
        items.clear();
        itemMap.clear();
        itemKeys.clear();
        adapter.notifyDataSetChanged();
        daoSession.getTransferItemDao().deleteAll();
        showProgressMessage("下载" + billNameView.getText().toString() + "数据..."); // 商品信息刷新中
        new TransferItemTask(dbConnection, userInfo.getStoreid(), receiptNo, "", "",billStatus.equals("3")).execute();
        if(AppConfig.mode==23) {
            new TransferByUserNameTask(dbConnection, "", 0, AppConfig.mode, userInfo.getStoreid(), receiptNo).execute();
        }
    }

    /**
     * The Bundle stays empty; the editor gets its state from static AppConfig fields, including
     * messageHandler as AppConfig.handler. Request 9004 has no case in onActivityResult.
     */
    private void openModifyBill(TransferItem item,int type, int index) {
        Bundle bundle = new Bundle();
        AppConfig.transferItems = items;
        AppConfig.barcodeList = itemKeys;
        AppConfig.selectedItem = item;
        AppConfig.handler = messageHandler;
        AppConfig.checkStatus = 11011;
        AppConfig.transferStatus = type;
        AppConfig.orderStatus = index;
        AppConfig.batchNo = receiptMode;
        startActivityForResultWithAnimation(ModifyBillActivity.class, bundle, 9004);
    }
    /**
     * type 1 means a new row and type 2 an existing one; mode 20 and above uses
     * ModifyBillActivity, lower modes use the detail dialog with callback code 11011. Example: a
     * scan matching the row at index 3 posts 30001, which calls this with type 2 and index 3; the
     * key is found at 3, scanQty is copied from items.get(3), and openModifyBill(item, 2, 3) runs.
     */
    private void addOrEditItem(TransferItem item, int type, int index) {
        // Stays 2 unless the non-warehouse new-row branch below sets it to 1.
        receiptMode = 2;
        if (type==1) {
            if(AppConfig.mode>=20){
                // A new row in warehouse mode records index 0 in AppConfig.orderStatus.
                openModifyBill(item,1,0);
            } else {
                receiptMode = 1;
                Bundle bundle = new Bundle();
                AppConfig.transferItems = items;
                AppConfig.barcodeList = itemKeys;
                AppConfig.selectedItem = item;
                AppConfig.handler = messageHandler;
                AppConfig.checkStatus = 11011;
                AppConfig.transferStatus = type;
                AppConfig.orderStatus = -1;
                AppConfig.batchNo = receiptMode;
                itemHelper.showGoodsDetailDialog3(this, item, scannedCode, extraCode, items, itemKeys, adapter, 1, null, messageHandler, 11011);
            }
        } else {
            // Set before the mode check so the dialog path also leaves the caller's index here, -1
            // for rows that aren't in the list.
            AppConfig.orderStatus = index;
            if(AppConfig.mode>=20) {
                // The position comes from the key, not from the index argument, and the current
                // scan count is copied so the editor starts from it; a key not in the list opens
                // as a new row with index -1.
                if (itemKeys.contains(GoodsDialogUtil.buildTransferKey(item))) {
                    int position = itemKeys.indexOf(GoodsDialogUtil.buildTransferKey(item));
                    item.setScanQty(items.get(position).getScanQty());
                    openModifyBill(item,2,position);
                } else {
                    openModifyBill(item,1,-1);
                }
            } else{
                // Both branches open the same dialog; the matched one first copies the listed
                // row's scan quantity into the copy.
                if (itemKeys.contains(GoodsDialogUtil.buildTransferKey(item))) {
                    int position = itemKeys.indexOf(GoodsDialogUtil.buildTransferKey(item));
                    item.setScanQty(items.get(position).getScanQty());
                    itemHelper.showGoodsDetailDialog3(this, item, scannedCode, extraCode, items, itemKeys, adapter, 1, null, messageHandler, 11011);
                } else {
                    itemHelper.showGoodsDetailDialog3(this, item, scannedCode, extraCode, items, itemKeys, adapter, 1, null, messageHandler, 11011);
                }

            }
        }
    }
    private TransferItem copyItem(TransferItem o) {
        // Delegates to copyTransferItem on the row itself.
        return o.copyTransferItem(o);

    }

    // called after onStart() or onPause()
    @Override
    protected void onResume() {
        super.onResume();
        // A scanner is made only when none exists and AppConfig.scanEnabled is false; it is given
        // messageHandler and code 11, the code the scan case handles.
        if(scanEvent==null&&!AppConfig.scanEnabled) {
            scanEvent = new ScanEvent(this,messageHandler, 11);
        }
    }

    // called after onResume() or onStop()
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the scanner here also drops pending handler messages, so a scan queued just
        // before the pause is discarded.
        if (scanEvent!=null) {
            scanEvent.scan_stop();
            scanEvent = null;
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    // called after onStop()
    @Override
    protected void onRestart() {
        super.onRestart();
        if(scanEvent==null&&!AppConfig.scanEnabled) {
            scanEvent = new ScanEvent(this,messageHandler, 11);
        }
    }

    // called after onStart()
    @Override
    protected void onStop() {
        super.onStop();
        // Covers a stop that follows without an onPause that found a scanner, leaving scanEvent
        // null for onRestart to rebuild.
        if (scanEvent!=null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if (daoSession != null) {
            daoSession.clear();
        }
        if (scanEvent!=null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }
        // Removing queued messages keeps any posted message from running after the screen is
        // destroyed.
        messageHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens leave the bill and list as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 扫码结果
                case 1001:
                    // Expects the capture screen to return its code under the "result" extra.
                    Bundle bundle = data.getExtras();
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = bundle.getString("result");
                    messageHandler.sendMessage(msg);
                    break;
                case 8004: // 获取从差异界面返回的值
                    // The difference screen's list replaces the rows, and keys and map are rebuilt
                    // from it so lookups match the new order.
                    ArrayList<TransferItem> returnList = data.getParcelableArrayListExtra("list");
                    items.clear();
                    itemMap.clear();
                    items.addAll(returnList);
                    itemKeys = GoodsDialogUtil.getTransferItemKeys(items);
                    itemMap = GoodsDialogUtil.transferItemListToMap(returnList);
                    adapter.notifyDataSetChanged();
                    break;
                case 2009:// 手工新开单
                    // A new bill gets status "1", so no highlight, and starts with an empty list
                    // and local table without a download.
                    receiptMode = 1;
                    receiptNo =  data.getStringExtra("receiptno");
                    billStatus = "1";
                    receiptNoView.setText(receiptNo);
                    adapter.setHighlighted(billStatus.equals("3"));
                    items.clear();itemMap.clear();itemKeys.clear(); adapter.notifyDataSetChanged();
                    daoSession.getTransferItemDao().deleteAll();
                    break;
                case 2001:// 流程返回
                    // A picked bill resets receiptMode to 0 and always triggers a download from
                    // row 0.
                    receiptMode = 0;
                    receiptNo =  data.getStringExtra("receiptno");
                    billStatus =  data.getStringExtra("billstatus");
                    toStoreId = data.getStringExtra("toStoreID");
                    if(billStatus==null) {
                        billStatus = "";
                    }
                    receiptNoView.setText(receiptNo);
                    adapter.setHighlighted(billStatus.equals("3"));
                    if(opType>=20) {
                        // For warehouse bills the memo holds a number added to 20, for example "2"
                        // gives opType 22, which sends uploads to the stock store; an empty memo
                        // keeps opType, and a non-numeric one makes Integer.parseInt throw
                        // NumberFormatException.
                        String buStatus = data.getStringExtra("memo");
                        if(buStatus==null){
                            buStatus="";
                        }
                        if(buStatus.length()>0) {
                            opType = Integer.parseInt(buStatus)+20;
                        }
                        AppConfig.mode = opType;
                    }
                    reloadItems(0);
                    break;
            }
        }

    }

    /**
     * Runs on the main thread; each case is a step in the scan, edit and upload flow, posted by
     * this class, the scanner, the dialogs or the editor.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 11: {
                    GoodsDialogUtil.hideKeyboardDelayed(scanEdit);
                    // 扫描货码事件
                    if (TextUtils.isEmpty(receiptNoView.getText().toString())) {
                        showToast("请先选择"+billNameView.getText().toString());
                        break;
                    }
                    scannedCode = msg.obj.toString();
                    lookupGoods(scannedCode);
                    break;
                }
                case 30001:
                    // The object is a listed row, so items.indexOf finds its position for the
                    // editor.
                    TransferItem pos =(TransferItem) msg.obj;
                    TransferItem nNew = copyItem(pos);
                    addOrEditItem(nNew, 2,items.indexOf(pos));
                    break;

                case 30002:
                    // Builds a blank copy with zero quantities and the current counter number; the
                    // -1 only lands in AppConfig.orderStatus because addOrEditItem looks the row
                    // up by key.
                    TransferItem y = (TransferItem) msg.obj;
                    TransferItem nN = copyItem(y);
                    nN.setScanQty(0);nN.setCounterNO(counterNo);nN.setStockQty(0.00);
                    addOrEditItem(nN,2,-1);
                    break;
                case 40: // 获取商品信息失败
                    if(receiptMode==1) {
                    }
                    showToast("无此商品!");
                    break;
                case 40001: // 获取商品信息成功
                    // A server lookup result becomes a fresh row with zero quantities and opens as
                    // a new item.
                    CheckGoods cg = (CheckGoods) msg.obj;
                    TransferItem qyTransferItem = new TransferItem();
                    qyTransferItem.setReceiptNO(receiptNo);
                    qyTransferItem.setStoreID(userInfo.getStoreid());
                    qyTransferItem.setGoodsID(cg.getGoodsId());
                    qyTransferItem.setBarCode(cg.getBarcode());
                    qyTransferItem.setName(cg.getGoodsname());
                    qyTransferItem.setSpecification(cg.getSpec());
                    qyTransferItem.setStockQty(0.00);
                    qyTransferItem.setScanQty(0);qyTransferItem.setSendQty(0.0);qyTransferItem.setOrderQty(0.0);
                    qyTransferItem.setValidDate("");qyTransferItem.setCounterNO("");
                    qyTransferItem.setPropertyFlag(cg.getPropertyFlag());
                    int mFlag = 1;
                    addOrEditItem(qyTransferItem, mFlag,-1);
                    break;
                case 11011: {
                    // 加商品至商品列表
                    GoodsDialogUtil.hideKeyboardDelayed(scanEdit);
                    // The edited row is uploaded on its own; for an edit (transferStatus 2) with
                    // AppConfig.orderStatus inside the list, the listed row is passed as
                    // toScanItem, while -1 or an index at or past the end leaves it null.
                    List<TransferItem> parList = new ArrayList<>();
                    parList.add((TransferItem) msg.obj);
                    TransferItem toScanItem =  null;
                    if(AppConfig.transferStatus==2){
                        if(AppConfig.orderStatus < items.size() && AppConfig.orderStatus >= 0) {
                            toScanItem = items.get(AppConfig.orderStatus);
                        }
                    }
                    String toStoreID = storeIdEdit.getText().toString();
                    if(AppConfig.mode==22) {
                        toStoreID = userInfo.getStockStoreID();
                    }
                    actionType = 0;
                    UploadTransferItemTask task = new UploadTransferItemTask(dbConnection, toStoreID, receiptNoView.getText().toString().trim(), toScanItem, parList, messageHandler,0);
                    task.setStepInfo(receiptMode,AppConfig.transferStatus);
                    task.execute();
                    break;
                }
                case 11012:
                    GoodsDialogUtil.hideKeyboardDelayed(scanEdit);
                    // Only mode 1 reloads the bill here.
                    if(AppConfig.mode==1){
                        reloadItems(0); // 重新从服务器下载数据
                    }
                    break;
                case 12:
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Plain String events only close the progress dialog and show the text.
     */
    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(String msg) {
            dismissProgressDialog();
            showToast(msg);
        }
        @Subscribe
        public void onEvent(Result event) {
            // On a good connection the connection is kept, the counter list in AppConfig.errorList
            // is reset, and the sheet number request starts; a failed connection shows a snackbar.
            if ("SQL_SUCCESS".equals(event.getCode())) {
                if (event.isSuccess()) {
                    progressDialog.dismiss();
                    dbConnection = event.getConn();
                    AppConfig.errorList.clear();
                    GetSheetNoTask task = new GetSheetNoTask(dbConnection, userInfo.getStoreid(), "", messageHandler, opType);
                    task.execute();
                } else {
                    //SQL连接错误
                    showSnackbar(getCurrentFocus());
                }
            }
            if ("GET_COUNTER_NO".equals(event.getCode())) {
                // Counter numbers accumulate in AppConfig.errorList until the next successful
                // connection clears it.
                if (event.getCounterList() != null && event.getCounterList().size() > 0) {
                    AppConfig.errorList.addAll(event.getCounterList());
                }
            }
            if (TransferItemTask.TRANSFER_ITEM_TYPE.equals(event.getCode())) {
                dismissProgressDialog();
                if (event.isSuccess()) {
                    // The download replaces the rows and keys and mirrors them into the local
                    // table that finalizing later queries; itemMap is left empty.
                    items.clear();itemMap.clear();items.clear();itemKeys.clear(); // 清空
                    items.addAll(event.getTransferItemList());
                    itemKeys = GoodsDialogUtil.getTransferItemKeys(items);
                    daoSession.getTransferItemDao().deleteAll();
                    daoSession.getTransferItemDao().insertOrReplaceInTx(items);
                    adapter.notifyDataSetChanged();
                    showToast("下载完成");

                } else {
                    showToast("下载出错:" + event.getMsg());
                }
            }

            if (TransferByUserNameTask.transferResultCode.equals(event.getCode())) {
                dismissProgressDialog();
                if (event.isSuccess()) {
                    List<TransFer> temList = event.getTransFerList();
                    // Only the first summary entry is shown.
                    if(temList.size()>0) {
                        qtyView.setText("SKU:" + temList.get(0).getVendor()+"/总发数:"+temList.get(0).getVendorID());
                    }
                }
            }
            if ("GET_GOOD".equals(event.getCode())) {
                dismissProgressDialog();
                // A failed lookup becomes message 40; one result goes straight to 40001, several
                // open a picker that posts 40001 for the chosen one, and an empty list shows a
                // toast.
                if(event==null||!event.isSuccess()) {
                    Message msg = Message.obtain();
                    msg.what = 40;
                    msg.obj = event.getMsg();
                    messageHandler.sendMessage(msg);
                } else{
                    final List<CheckGoods> goodsList = event.getCheckGoodsList();
                    if (goodsList != null&&goodsList.size() >= 1) {
                        if(goodsList.size()==1) {
                            CheckGoods item = goodsList.get(0);
                            if (item != null) {
                                Message msg = Message.obtain();
                                msg.what = 40001;
                                msg.obj = item;
                                messageHandler.sendMessage(msg);
                            }
                        }
                        else {
                            DialogHelper.showCheckGoodsDialog(getActivity(), goodsList, new DialogHelper.ItemCallback() {
                                @Override
                                public void onItemSelect(int index) {
                                    CheckGoods item = goodsList.get(index);
                                    if (item != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 40001;
                                        msg.obj = item;
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }, false,false);
                        }
                    } else {
                        showToast("查询无此商品");
                    }
                }
            }
            // Row upload result. In mode 1 a success opens the next row automatically. Example:
            // with 3 rows and orderStatus 0 the editor opens row 1, then row 2; at 2 the test 2 <
            // 2 fails, so reloadItems(2) runs. Other modes reload after every success.
            if ("UPLOAD_TRANSFERITEM".equals(event.getCode())&&actionType==0) {
                dismissProgressDialog();
                if (event.isSuccess()) {
                    showToast("更新成功");
                    itemsUpdated = true;
                    if(AppConfig.mode==1&&AppConfig.orderStatus<items.size()-1) {
                        AppConfig.orderStatus+=1;
                        TransferItem nTI = items.get(AppConfig.orderStatus);
                        GoodsDialogUtil.toggleSoftKeyboard(VerifyGoodsInActivity.this);
                        TransferItem n = copyItem(nTI);
                        addOrEditItem(n, 2,AppConfig.orderStatus);
                    } else{
                        reloadItems(AppConfig.orderStatus);
                    }

                } else {
                    showToast("更新失败" + event.getMsg());
                }
            }

            if ("UPLOAD_TRANSFERITEM".equals(event.getCode())&&actionType==1) {

                if (event.isSuccess()) {
                    // Work runs on a background thread over a snapshot, so the UI-thread clears
                    // below don't change the list being walked.
                    final List<TransferItem> verifiedItems = new ArrayList<>(items);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 保持扫描中扫描数量
                            for (TransferItem item : verifiedItems) {
                                // Each listed row needs at least one unverified local row for this
                                // mode, barcode, goods id and receipt; with none, get(0) throws
                                // IndexOutOfBoundsException and the thread ends before the UI is
                                // reset.
                                List<TransferItem> toList = (List<TransferItem>) daoSession.getTransferItemDao()
                                        .queryBuilder().where(
                                                TransferItemDao.Properties.Type.eq(AppConfig.mode),
                                                TransferItemDao.Properties.BarCode.eq(item.getBarCode()),
                                                TransferItemDao.Properties.GoodsID.eq(item.getGoodsID()),
                                                TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
                                                TransferItemDao.Properties.IsVerify.eq(false)
                                        ).list();
                                TransferItem tar = toList.get(0);
                                tar.setScanQty(item.getScanQty());
                                tar.setIsUpload(true);
                                daoSession.getTransferItemDao().insertOrReplace(tar);

                            }
                            // Then every local row of this receipt and mode is marked verified and
                            // written in one transaction.
                            List<TransferItem> list = (List<TransferItem>) daoSession.getTransferItemDao()
                                    .queryBuilder().where(
                                            TransferItemDao.Properties.Type.eq(AppConfig.mode),
                                            TransferItemDao.Properties.ReceiptNO.eq(receiptNo)
                                    ).list();
                            for(TransferItem ti : list) {
                                ti.setIsVerify(true);
                            }
                            daoSession.getTransferItemDao().insertOrReplaceInTx(list);
                            // View changes go back to the main thread; the toast wording depends
                            // on opType, and the screen returns to no bill with an empty list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    verifyButton.setEnabled(true);
                                    verifyButton.setTextColor(Color.YELLOW);
                                    String toastMsg = "验货审核成功";
                                    if(opType==1){
                                        toastMsg = "拣货完成";
                                    } else if(opType>=20){
                                        toastMsg = "整单完成";
                                    }
                                    showToast(receiptNoView.getText().toString()+toastMsg);
                                    receiptNoView.setText("");
                                    items.clear();
                                    itemMap.clear();
                                    itemKeys.clear();
                                    adapter.notifyDataSetChanged();
                                    if (daoSession != null) {
                                        daoSession.clear();
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    showToast(event.getMsg());
                }
            }

        }
    };
    /**
     * Matches the code against goods id or barcode of the listed rows. One match posts 30001,
     * several open a picker that posts 30001 for the choice, and no match asks the server only for
     * opType 1, otherwise shows a toast.
     */
    private void lookupGoods(final String goodsCode) {

        final List<TransferItem> matches = new ArrayList<>();
        for(TransferItem ti : items ) {
            if(ti.getGoodsID().equals(goodsCode)||ti.getBarCode().equals(goodsCode)) {
                matches.add(ti);
            }
        }
        if (matches.size()>0) {
          if(matches!=null&&matches.size()==1) {
            TransferItem item = matches.get(0);
            if (item != null) {
                Message msg = Message.obtain();
                msg.what = 30001;
                msg.obj = item;
                messageHandler.sendMessage(msg);
            }
          } else{
              DialogHelper.showTransferItemDialog(this,matches,new DialogHelper.ItemCallback() {
                  @Override
                  public void onItemSelect(int index) {
                      TransferItem item = matches.get(index);
                      selectedItems.clear();
                      selectedItems.add(item);
                      TransferItem item2 = selectedItems.get(0);
                      if (item2 != null) {
                          Message msg = Message.obtain();
                          msg.what = 30001;
                          msg.obj = item2;
                          messageHandler.sendMessage(msg);
                      }
                  }
              },true,opType>=20);

          }
        } else if (opType==1) {
            // The task gets AppConfig.handler rather than messageHandler directly; this class
            // stores messageHandler there whenever it opens an editor.
            new GetGoodsTask(dbConnection, userInfo.getStoreid(), "", goodsCode,
                    "", "", AppConfig.handler, 9).execute();
        } else {
            showToast("无此商品");
        }
    }

    // 扫码枪得到的数据
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }
}
