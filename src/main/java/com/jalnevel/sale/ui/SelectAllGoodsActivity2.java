/*
 * Shows the lines of one transfer or receipt sheet and lets the user pick a shelf and edit scanned
 * quantities per line. onCreate reads the intent extras, builds the views, registers eventListener
 * and, when online, connects to the database. A SQL_SUCCESS event then starts a full download
 * ("*") into transferItems and the local TransferItem table. Scans, the search key and the search
 * button all post message 11 to handler, which calls searchGoods; a chosen line becomes message
 * 30001, opens the quantity dialog and is uploaded on 11011. The upload result is merged back by
 * the listener. transferItems, itemKeys, barCodes and goodsIds are shared state that every step
 * reads or rebuilds.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.jalnevel.sale.task.TransferItemTask2;
import com.jalnevel.sale.task.UploadTransferItemTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SelectAllGoodsActivity2 extends BaseActivity {

    private ScanEvent scanEvent;

    private EditText barCodeEditText;
    private Button searchButton;
    private ListView goodsListView;
    private LinearLayout counterNoLayout;
    private EditText counterNoEditText;//货架名称
    private TransferItemAdapter2 goodsAdapter;
    private LinearLayout editLayout;

    /**
     * Backing list of goodsAdapter; it is only cleared and refilled, never reassigned, so the
     * adapter keeps seeing its changes.
     */
    private List<TransferItem> transferItems = new ArrayList<TransferItem>();
    /**
     * Keys built by GoodsDialogUtil.buildTransferKey, kept in the same order as transferItems, so
     * indexOf on a key gives the matching position in transferItems.
     */
    private List<String> itemKeys = new ArrayList<String>();
    /**
     * Barcodes and goods IDs of the downloaded lines; searchGoods checks membership here to choose
     * between a local query and a server lookup.
     */
    private List<String> barCodes = new ArrayList<String>();
    private List<String> goodsIds = new ArrayList<String>();
    /**
     * Last scanned or clicked barcode and goods ID; addItem passes them to the quantity dialog.
     */
    private String barCode;
    private String goodsId;

    private GoodsDialogUtil transferHelper = new GoodsDialogUtil();

    private String sheetNo;
    private String counterNo;
    /**
     * A value of "3" is turned into a boolean that is passed to the download tasks and the
     * adapter.
     */
    private String billStatus;

    private int opType = 0;
    /**
     * Never changed here, so uploads always carry 0.
     */
    private int subType = 0;
    private String title = "";
    private boolean returnCounterNo;//是否把货架号返回给上一界面
    private boolean needLoad = true;//首次进入界面是否需要从服务器下载商品

    /**
     * Holds at most the one line chosen from a search result before it is posted as message 30001.
     */
    private List<TransferItem> selectedItems = new ArrayList<>();
    /**
     * When false, the edit layout is hidden and list rows get no click listener, so only searching
     * can pick a line.
     */
    private boolean canEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_all_goods);

        getIntent().getExtras();
        // The extras bundle must be present. Callers that send no "billstatus" get "".
        title = getIntent().getExtras().getString("title");
        opType = getIntent().getExtras().getInt("optype");
        billStatus = getIntent().getExtras().getString("billstatus", "");
        sheetNo = getIntent().getStringExtra("SHEET_NO");
        counterNo = getIntent().getStringExtra(AppConfig.counterNoKey);
        canEdit   = getIntent().getExtras().getBoolean("canedit", false);

        // Views must exist before the shelf field is filled and locked below.
        initViews();
        counterNoEditText.setText(counterNo);
        // A shelf number passed in by the caller locks the field and is not sent back; an empty
        // one lets the user type it, and handleBack returns it.
        if (!TextUtils.isEmpty(counterNo)) {
            counterNoEditText.setEnabled(false);
            returnCounterNo = false;
        } else {
            returnCounterNo = true;
        }
        initTitle();
        setListeners();

        // The dialog is closed either right here when offline or in probation, or later by the
        // listener once the connection result arrives.
        progressDialog.show();
        // The listener is registered before the connection work starts, so it is already in place
        // when the SQL_SUCCESS result is delivered.
        EventBusHelper.register(this, eventListener);
        if( NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()){
            progressDialog.show();
            connectDatabase();
        } else {
            dismissProgressDialog();
        }
        if (AppConfig.printEnabled) {
            GoodsDialogUtil.hideKeyboardForView(getActivity(), counterNoEditText);
        }
    }

    /*搜索显示信息*/
    private void searchGoods(final String search) {
        // Looks up a scanned or typed code. A code not among the downloaded lines is sent to the
        // server through TransferItemTask2 for inbound types 20, 22 and 24, and only a toast is
        // shown for the other types. A known code is queried from the local table instead. Local
        // results go through handler: no match posts 10001, one match posts 30001, and several
        // open a picker whose choice also posts 30001.
        final List<TransferItem> items;
        if (!barCodes.contains(search) && !goodsIds.contains(search)) {
            if (opType == 20
                    || opType == 22
                    || opType == 24)
            {
                showProgressMessage("\u6b63\u5728\u67e5\u8be2\u5546\u54c1");
                TransferItemTask2 task = new TransferItemTask2(dbConnection, userInfo.getStoreid(), sheetNo, counterNo, search, billStatus.equals("3"));
                task.execute();
            } else {
                showToast("\u65e0\u6b64\u5546\u54c1");
            }
        } else {
            //入仓单据不按货架过滤
            if (opType == 20
                    || opType == 22
                    || opType == 24)
            {
                // greenDAO ANDs the where conditions and ANDs the whereOr group with them, so a
                // row must belong to the current mode, sheet and unverified state and match either
                // the barcode or the goods ID.
                items = daoSession.getTransferItemDao().queryBuilder().where(
                        TransferItemDao.Properties.Type.eq(AppConfig.mode),
                        TransferItemDao.Properties.ReceiptNO.eq(sheetNo),
                        TransferItemDao.Properties.IsVerify.eq(false))
                        .whereOr(TransferItemDao.Properties.BarCode.eq(search), TransferItemDao.Properties.GoodsID.eq(search)).list();
            } else {
                //其他单据按货架过滤
                items = daoSession.getTransferItemDao().queryBuilder().where(
                        TransferItemDao.Properties.Type.eq(AppConfig.mode),
                        TransferItemDao.Properties.ReceiptNO.eq(sheetNo),
                        TransferItemDao.Properties.CounterNO.eq(counterNo),
                        TransferItemDao.Properties.IsVerify.eq(false))
                        .whereOr(TransferItemDao.Properties.BarCode.eq(search), TransferItemDao.Properties.GoodsID.eq(search)).list();
            }
            // Posting results as messages lets local and server searches share the same 10001 and
            // 30001 handling in handler.
            if (items.size() == 0) {
                Message message = Message.obtain();
                message.what = 10001;
                message.obj = "\u65e0\u6b64\u5546\u54c1";
                handler.sendMessage(message);
            } else if (items != null && items.size() == 1) {
                TransferItem selectedItem = items.get(0);
                if (selectedItem != null) {
                    Message message = Message.obtain();
                    message.what = 30001;
                    message.obj = selectedItem;
                    handler.sendMessage(message);
                }
            } else {
                // Shown when one code matches several lines, for example the same barcode on two
                // shelves; the tapped position indexes the query result list.
                DialogHelper.showTransferItemDialog(this, items, new DialogHelper.ItemCallback() {
                    @Override
                    public void onItemSelect(int position) {
                        TransferItem item = items.get(position);
                        selectedItems.clear();
                        selectedItems.add(item);
                        TransferItem selectedItem = selectedItems.get(0);
                        if (selectedItem != null) {
                            Message message = Message.obtain();
                            message.what = 30001;
                            message.obj = selectedItem;
                            handler.sendMessage(message);
                        }
                    }
                }, true, false);
            }
        }
    }

    /*
    * 点击列表项后弹出数量编辑框
    * */

    private void addItem(TransferItem item) {
        // Acts only when AppConfig.mode is 20 or more; for lower modes the click changes the copy
        // and nothing else happens.
        item.setCounterNO(counterNo);
        item.setScanQty(0);
        if (AppConfig.mode >= 20) {
            // When the line is already listed, its current scanQty is carried into the item, so
            // the dialog starts from the existing count instead of 0. The lookup relies on
            // itemKeys and transferItems sharing positions.
            if (itemKeys.contains(GoodsDialogUtil.buildTransferKey(item))) {
                //已有记录时沿用其扫描数量
                int pos = itemKeys.indexOf(GoodsDialogUtil.buildTransferKey(item));
                item.setScanQty(transferItems.get(pos).getScanQty());
                // 11011 is the handler code whose case uploads the edited item.
                transferHelper.showPurchaseGoodsItemDialog(this, item, barCode, goodsId,
                        barCodes, goodsIds, transferItems, goodsAdapter, 0, itemKeys,
                        handler, 11011);

            } else {
                transferHelper.showPurchaseGoodsItemDialog(this, item, barCode, goodsId,
                        barCodes, goodsIds, transferItems, goodsAdapter, 0, itemKeys,
                        handler, 11011);
            }
        }
    }

    /*
    * 复制传输项
    * */
    private TransferItem copyItem(TransferItem item) {
        // Copies field by field so the dialog edits a separate object and the listed line is left
        // unchanged until an upload result replaces it.
        TransferItem newItem = new TransferItem();
        newItem.setGoodsID(item.getGoodsID());
        newItem.setBarCode(item.getBarCode());
        newItem.setName(item.getName());
        newItem.setPrice(item.getPrice());
        newItem.setSpecification(item.getSpecification());
        newItem.setOrderQty(item.getOrderQty());
        newItem.setSendQty(item.getSendQty());
        newItem.setRecQty(item.getRecQty());
        newItem.setBuyPrice(item.getBuyPrice());
        newItem.setStockPrice(item.getStockPrice());
        newItem.setAQty(item.getAQty());
        newItem.setScanQty(item.getScanQty());
        newItem.setMemo(item.getMemo());
        newItem.setPromFlag(item.getPromFlag());
        newItem.setStoreID(item.getStoreID());
        newItem.setReceiptNO(item.getReceiptNO());
        newItem.setCounterNO(item.getCounterNO());
        newItem.setIsUpload(item.getIsUpload());
        newItem.setIsVerify(item.getIsVerify());
        newItem.setStockQty(item.getStockQty());
        newItem.setType(item.getType());
        newItem.setCreateDate(item.getCreateDate());
        newItem.setValidDate(item.getValidDate());

        // Overrides the copied AQty with SendQty. For example, with SendQty 5 and AQty 3 the copy
        // has AQty 5, and adjustOrderQty later measures the new quantity against that 5.
        newItem.setAQty(item.getSendQty());

        return newItem;
    }

    private void initTitle() {
        // A missing title extra would otherwise print as "null" in the concatenated title.
        if (title == null) {
            title = "";
        }
        // Uses the global AppConfig.mode, not opType. Modes 20, 22 and 24 get one prefix and every
        // other mode of 20 or more gets the other. Modes 20 to 26 then add a sheet-type suffix, so
        // mode 23 gets the second prefix plus the case 23 text, and modes above 26 get only the
        // prefix.
        int mode = AppConfig.mode;
        if (mode >= 20) {
            String ruOrChu;
            if (mode == 20
                    || mode == 22
                    || mode == 24) {
                ruOrChu = "-\u5165\u4ed3";
            } else {
                ruOrChu = "-\u51fa\u4ed3";
            }
            switch (mode) {
                case 20:
                    ruOrChu += "-\u91c7\u8d2d\u6536\u8d27\u5355";
                    break;
                case 21:
                    ruOrChu += "-\u91c7\u8d2d\u9000\u8d27\u5355";
                    break;
                case 22:
                    ruOrChu += "-\u76f4\u8c03\u6536\u8d27\u5355";
                    break;
                case 23:
                    ruOrChu += "-\u76f4\u8c03\u51fa\u5e93\u5355";
                    break;
                case 24:
                    ruOrChu += "-\u6279\u53d1\u9000\u8d27\u5355";
                    break;
                case 25:
                    ruOrChu += "-\u6279\u53d1\u9500\u552e\u5355";
                    break;
                case 26:
                    ruOrChu += "-\u7535\u5546\u53d1\u8d27\u5355";
                    break;
                default:
                    break;
            }
            setTopBarTitle(title + ruOrChu);
        } else {
            setTopBarTitle(title);
        }
    }

    /*
    * 更新原订单的项qty
    * */
    private void adjustOrderQty(TransferItem item) {
        // diff is how much the scan exceeds AQty. For example, scanQty 8, AQty 5 and OrderQty 10
        // give diff 3, so each line with the same goods ID and barcode, on any shelf, drops to
        // OrderQty 7. A negative diff raises OrderQty.
        Double diff = item.getScanQty() - item.getAQty();//得到新增的数量
        for (TransferItem searchItem : transferItems) {
            if (searchItem.getGoodsID().equals(item.getGoodsID()) &&
                    searchItem.getBarCode().equals(item.getBarCode())) {
                    searchItem.setOrderQty(searchItem.getOrderQty() - diff);

            }
        }
    }


    /*
    * 返回时把货架号带回上一界面
    * */
    @Override
    public void handleBack() {
        // The trimmed shelf number is returned only when the caller did not supply one and the
        // field is not empty. The result is set before the base back handling runs.
        if (!TextUtils.isEmpty(counterNoEditText.getText()) && returnCounterNo) {
            Intent intent = new Intent();
            intent.putExtra(AppConfig.counterNoKey, counterNoEditText.getText().toString().trim());
            setResult(RESULT_OK, intent);
        }
        super.handleBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the scanner also drops pending scan messages, so a scan queued before
        // pausing is not processed afterwards.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeMessages(11);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already creates a scanner through initViews, so this only recreates the one
        // that onPause dropped, and only while AppConfig.scanEnabled is false.
        if (scanEvent == null && !AppConfig.scanEnabled) {
            scanEvent = new ScanEvent(this, handler, 11);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (daoSession != null) {
            // Empties the DAO session cache and then drops any queued handler messages, so no
            // message is handled after the activity is gone.
            daoSession.clear();
        }
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread and dispatches by message code. 11 is scan or search input, 30001
     * and 30002 carry a chosen line, 11011 uploads an edited line, 10001 and 40 show messages, 12
     * refreshes the list and 11012 hides the keyboard.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    //扫描或输入条码后搜索商品
                    barCode = msg.obj.toString();
                    // While the shelf field has focus, a scanned code fills it, so a shelf label
                    // can be scanned instead of typed.
                    if (counterNoEditText.isFocused()) {
                        counterNoEditText.setText(barCode);
                    } else {
                        if (TextUtils.isEmpty(counterNoEditText.getText())) {
                            showToast("\u8bf7\u5148\u8f93\u5165\u8d27\u67b6\u53f7");
                        } else {
                            // counterNo is refreshed from the field before every search, so the
                            // query filters and new lines use the shelf as currently typed.
                            counterNo = counterNoEditText.getText().toString();
                            searchGoods(barCode);
                        }
                    }
                    break;
                case 30001:
                    //选中商品，货架不同时清零后编辑
                    TransferItem copyItem = copyItem((TransferItem) msg.obj);
                    // A line picked from another shelf is moved to the current shelf with its scan
                    // and stock counts reset; a line from the same shelf keeps its counts in the
                    // dialog.
                    if (!copyItem.getCounterNO().equals(counterNo)) {
                        copyItem.setCounterNO(counterNo);
                        copyItem.setScanQty(0);
                        copyItem.setStockQty(0.00);
                    }
                    transferHelper.showPurchaseGoodsItemDialog(SelectAllGoodsActivity2.this, copyItem, copyItem.getBarCode(), copyItem.getGoodsID(),
                            barCodes, goodsIds, transferItems, goodsAdapter, 0, itemKeys, handler,
                            11011);
                    break;
                case 11011:
                    //上传编辑后的项
                    List<TransferItem> items = new ArrayList<>();
                    items.add((TransferItem) msg.obj);
                    new UploadTransferItemTask(dbConnection, userInfo.getStoreid(), sheetNo, null, items, handler, subType).execute();
                    break;
                case 10001:
                    showToast(msg.obj.toString());
                    break;
                case 12:
                    progressDialog.dismiss();
                    goodsAdapter.notifyDataSetChanged();
                    break;
                case 11012:
                    // With printing disabled, the keyboard is hidden twice, 100 ms apart, and the
                    // pause blocks the main thread for that time; otherwise it is hidden once.
                    if (!AppConfig.printEnabled) {
                        GoodsDialogUtil.hideKeyboard(SelectAllGoodsActivity2.this);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    GoodsDialogUtil.hideKeyboard(SelectAllGoodsActivity2.this);
                    break;
                case 40:
                    dismissProgressDialog();
                    // Carries a server query failure; when the result had no message, a fixed text
                    // is shown instead.
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast("\u67e5\u8be2\u51fa\u9519");
                    }
                    break;
                case 30002:
                    //复制后放到当前货架并清零
                    TransferItem selectedItemWithoutCounter = (TransferItem) msg.obj;
                    TransferItem searchitem = copyItem(selectedItemWithoutCounter);
                    searchitem.setScanQty(0);
                    searchitem.setCounterNO(counterNo);
                    searchitem.setStockQty(0.00);
                    transferHelper.showPurchaseGoodsItemDialog(SelectAllGoodsActivity2.this, searchitem,
                            searchitem.getBarCode(), searchitem.getGoodsID(),
                            barCodes, goodsIds, transferItems, goodsAdapter, 0, itemKeys, handler,
                            11011);
                    break;
                default:
                    break;
            }


        }
    };

    private void setListeners() {
        // The barcode field and search button below are wired in either case, so scanning still
        // works when editing is off.
        if (canEdit == false) {
            editLayout.setVisibility(View.GONE);
        } else {
            goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                    // A shelf number is required before any line can be edited, since the copy is
                    // placed on that shelf.
                    if (TextUtils.isEmpty(counterNoEditText.getText())) {
                        showToast("\u8bf7\u5148\u8f93\u5165\u8d27\u67b6\u53f7");
                    } else {
                        // pos indexes transferItems directly, because the adapter is built over
                        // that same list.
                        TransferItem transferItem = transferItems.get(pos);
                        //直调收货要允许点击
                        if (opType != 20
                                && opType != 22
                                && opType != 24
                                && !transferItem.getCounterNO().equals(counterNo)) {
                            showToast("\u6b64\u8bb0\u5f55\u8d27\u67b6\u53f7\u4e0e\u672c\u64cd\u4f5c\u8d27\u67b6\u4e0d\u4e00\u81f4\uff0c\u4e0d\u80fd\u51fa\u4ed3\u64cd\u4f5c!");
                            return;
                        }
                        counterNo = counterNoEditText.getText().toString();
                        if (barCodeEditText.isFocused()) {
                            barCodeEditText.clearFocus();
                        }
                        barCode = transferItem.getBarCode();
                        goodsId = transferItem.getGoodsID();

                        // The copy is reset to the current shelf with a zero count; addItem then
                        // restores the count if the line already exists.
                        TransferItem newItem = copyItem(transferItem);
                        newItem.setCounterNO(counterNo);
                        newItem.setScanQty(0);
                        addItem(newItem);
                    }
                }
            });
        }


        barCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, while
                // an empty field shows a toast and lets the action pass on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (barCodeEditText.getText().toString().trim().length() == 0) {
                        showToast("\u6761\u7801\u5fc5\u987b\u8f93\u5165");
                    } else {
                        Message message = Message.obtain();
                        message.what = 11;
                        message.obj = barCodeEditText.getText().toString().trim();
                        handler.sendMessage(message);
                        return true;
                    }
                }
                return false;
            }
        });

        //补充个搜索
        searchButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Unlike the keyboard action, this posts the trimmed text without checking whether
                // it is empty.
                Message message = Message.obtain();
                message.what = 11;
                message.obj = barCodeEditText.getText().toString().trim();
                handler.sendMessage(message);
            }
        });


    }

    private void initViews() {
        // Scans are delivered to handler with code 11, the same path as typed searches.
        scanEvent = new ScanEvent(this, handler, 11);
        if (daoSession != null) {
            daoSession.clear();
        }
        barCodeEditText = (EditText) findViewById(R.id.et_text);
        searchButton = (Button) findViewById(R.id.btn_search);
        goodsListView = (ListView) findViewById(R.id.lv_goods);
        counterNoEditText = (EditText) findViewById(R.id.et_counter_no);
        counterNoLayout = (LinearLayout) findViewById(R.id.ll_counterno);
        editLayout = (LinearLayout) findViewById(R.id.linear);
        // The boolean is whether billStatus equals "3"; the adapter holds transferItems by
        // reference.
        goodsAdapter = new TransferItemAdapter2(this, transferItems, billStatus.equals("3"));
        goodsListView.setAdapter(goodsAdapter);
        if (AppConfig.printEnabled) {
            GoodsDialogUtil.hideKeyboardForView(getActivity(), barCodeEditText);
        }
    }

    /**
     * One subscriber handles several Result codes. The code checks are separate if statements
     * rather than an else-if chain, and each check matches a different constant code.
     */
    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(final Result result) {

            if ("SQL_SUCCESS".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // The stored connection is what every later download, lookup and upload task
                    // receives.
                    dbConnection = result.getConn();
                } else {
                    showSnackbar(getCurrentFocus());
                }
                // needLoad makes the full download (search "*") run only once, even if another
                // SQL_SUCCESS event arrives later. It waits for a successful connect.
                if (needLoad && result.isSuccess()) {
                    showProgressMessage("\u4e0b\u8f7d\u6570\u636e...");
                    TransferItemTask transferItemTask = new TransferItemTask(dbConnection, userInfo.getStoreid(), sheetNo, counterNo, "*", billStatus.equals("3"));
                    transferItemTask.execute();
                    needLoad = false;
                }
            }
            //从服务器下载单据明细
            if (TransferItemTask.TRANSFER_ITEM_TYPE.equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // A successful download replaces all state: the four lists are rebuilt and the
                    // local table is wiped and rewritten, so local searches see only the latest
                    // download.
                    goodsIds.clear();
                    barCodes.clear();
                    transferItems.clear();
                    itemKeys.clear();
                    transferItems.addAll(result.getTransferItemList());
                    // Rebuilt from the freshly filled list, so key positions line up with
                    // transferItems again.
                    itemKeys = GoodsDialogUtil.getTransferItemKeys(transferItems);
                    daoSession.getTransferItemDao().deleteAll();
                    daoSession.getTransferItemDao().insertOrReplaceInTx(transferItems);
                    barCodes = GoodsDialogUtil.getBarCodes(transferItems);
                    goodsIds = GoodsDialogUtil.getGoodsIds(transferItems);
                    goodsAdapter.notifyDataSetChanged();
                    showToast("\u4e0b\u8f7d\u5b8c\u6210");
                } else {
                    showToast("\u4e0b\u8f7d\u51fa\u9519:" + result.getMsg());
                }
            }
            //发送扫描商品编号给服务器，获取商品后通过EventBus传入
            if (TransferItemTask2.CODE.equals(result.getCode())) {
                dismissProgressDialog();
                //1.先判断查询是否成功
                if (result != null && result.isSuccess()) {
                    final List<TransferItem> items = result.getTransferItemList();
                    //2.未查到商品
                    if (items.size() == 0) {
                        Message message = Message.obtain();
                        message.what = 10001;
                        message.obj = "\u65e0\u6b64\u5546\u54c1";
                        handler.sendMessage(message);
                    } else if (items != null && items.size() == 1) {
                        //3.只查到一条，直接进入编辑
                        selectedItems.clear();
                        selectedItems.addAll(result.getTransferItemList());
                        TransferItem selectedItem = selectedItems.get(0);
                        if (selectedItem != null) {
                            Message message = Message.obtain();
                            message.what = 30001;
                            message.obj = selectedItem;
                            handler.sendMessage(message);
                        }
                    } else {//多条时让用户选择
                        DialogHelper.showTransferItemDialog(SelectAllGoodsActivity2.this, items, new DialogHelper.ItemCallback() {
                            @Override
                            public void onItemSelect(int position) {
                                TransferItem item = items.get(position);
                                selectedItems.clear();
                                selectedItems.add(item);
                                TransferItem selectedItem = selectedItems.get(0);
                                if (selectedItem != null) {
                                    Message message = Message.obtain();
                                    message.what = 30001;
                                    message.obj = selectedItem;
                                    handler.sendMessage(message);
                                }
                            }
                        }, true, false);
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = 40;
                    message.obj = result.getMsg();
                    handler.sendMessage(message);
                }
            }

            if ("EMPTY_FINISHED".equals(result.getCode())) {
                // The refresh is run on the UI thread; success and failure both show the result's
                // message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goodsAdapter.notifyDataSetChanged();
                        if (result.isSuccess()) {
                            showToast(result.getMsg());
                        } else {
                            showToast(result.getMsg());
                        }
                    }
                });
            }

            // Only the first returned line is merged. A new key is appended to both lists, and
            // then the first line with the same barcode and goods ID and a zero scan is removed
            // from both. For example, [X with scan 0] plus a returned X' with scan 4 under a new
            // key gives [X, X'], then [X']. A known key replaces the line at its position instead.
            if ("UPLOAD_TRANSFERITEM".equals(result.getCode())) {//更新
                dismissProgressDialog();
                if (result.isSuccess()) {
                    showToast("\u66f4\u65b0\u6210\u529f");
                    if (result.getTransferItemList() != null) {
                        TransferItem item = result.getTransferItemList().get(0);//仅取第一项
                        if (!itemKeys.contains(GoodsDialogUtil.buildTransferKey(item))) {
                            itemKeys.add(GoodsDialogUtil.buildTransferKey(item));
                            transferItems.add(item);
                            for (int i = 0; i < transferItems.size(); i++) {
                                TransferItem transferItem = transferItems.get(i);
                                if (transferItem.getBarCode().equals(item.getBarCode())
                                        && transferItem.getGoodsID().equals(item.getGoodsID())
                                        && transferItem.getScanQty() == 0) {
                                    itemKeys.remove(i);
                                    transferItems.remove(i);
                                    break;
                                }
                            }
                        } else {
                            int pos = itemKeys.indexOf(GoodsDialogUtil.buildTransferKey(item));
                            transferItems.remove(pos);
                            transferItems.add(pos, item);
                        }
                        // Order quantities are adjusted across all matching lines, then the whole
                        // local table is rewritten from transferItems so later local searches see
                        // the new counts.
                        adjustOrderQty(item);
                        daoSession.getTransferItemDao().deleteAll();
                        daoSession.getTransferItemDao().insertOrReplaceInTx(transferItems);
                        goodsAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast("\u66f4\u65b0\u5931\u8d25" + result.getMsg());
                }
            }
        }

        @Subscribe
        public void onEvent(String msg) {
            dismissProgressDialog();
            showToast(msg);
        }
    };

}
