/*
 * Lists every unverified transfer item of one receipt for the current AppConfig.mode and lets the
 * user set scan quantities by tapping a row, or by typing or scanning a bar code or goods ID. The
 * items passed in through the Intent become scannedItems, keyed by
 * GoodsDialogUtil.buildTransferKey. A background thread loads the receipt's rows, copies scanned
 * quantities onto them, and fills transferItems and the code lists on the main thread. The search
 * button and the scanner both post message 11 to the handler, which finds the item and opens a
 * quantity or detail dialog. Dialog results post 11011, which uploads that single item over the
 * connection delivered by an EventBus SQL_SUCCESS result. handleBack returns transferItems to the
 * caller.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.TransferItemAdapter2;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.dao.TransferItemDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.UploadTransferItemTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.WhereCondition;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 全部商品
public class SelectAllGoodsActivity extends BaseActivity {

    /**
     * receiptNo and billStatus come from the Intent in onCreate; barCode and goodsId hold the
     * codes of the item most recently looked up or tapped.
     */
    private String receiptNo, barCode, goodsId, billStatus;
    /**
     * Replaced in onCreate by the map built from the incoming list; an item counts as already
     * scanned when its buildTransferKey is a key here.
     */
    private Map<String, TransferItem> scannedItems = new LinkedHashMap<>();
    /**
     * The same list object handed to the adapter in initViews, so loading clears and refills it
     * instead of assigning a new list.
     */
    private List<TransferItem> transferItems = new ArrayList<>();
    /**
     * Both lists are rebuilt from transferItems after loading, and the lookup code uses an index
     * found in either list as an index into transferItems.
     */
    private List<String> barCodeList = new ArrayList<String>();
    private List<String> goodsIdList = new ArrayList<String>();

    private TransferItemAdapter2 goodsAdapter;

    private GoodsDialogUtil itemHelper = new GoodsDialogUtil();

    private EditText searchEdit, counterNoEdit;
    private Button searchButton;
    private ListView goodsListView;
    private LinearLayout counterNoLayout;
    /**
     * Passed to UploadTransferItemTask and never changed from 0 here; setupTitle reads
     * AppConfig.mode into a local of the same name instead.
     */
    private int mode = 0;
    private String title = "";

    private ScanEvent scanEvent;

    /**
     * Created during activity construction, so it runs on the main thread. It handles 11 (code
     * from search or scanner), 11011 (upload one item), 11012 (hide keyboard), 12 (load finished)
     * and 30001 (add an unscanned copy of an item).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    barCode = msg.obj.toString();
                    // Codes in neither list stop here; for example "123" matching no bar code and
                    // no goods ID only shows the toast, and no query runs.
                    if (!barCodeList.contains(barCode) && !goodsIdList.contains(barCode)) {
                        showToast("无此商品");
                        break;
                    }
                    // 按条码或货号查找商品
                    TransferItem item = daoSession.getTransferItemDao().queryBuilder()
                            .where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
                                    new WhereCondition[]{TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
                                    TransferItemDao.Properties.IsVerify.eq(false)})
                            .whereOr(TransferItemDao.Properties.BarCode.eq(barCode),
                                    TransferItemDao.Properties.GoodsID.eq(barCode))
                            .list().get(0);

                    // The query matches rows of this receipt and mode that are unverified and
                    // whose bar code or goods ID equals the code, then takes the first. Since the
                    // code may have matched the goods ID, both fields are reset from the found
                    // item.
                    barCode = item.getBarCode();
                    goodsId = item.getGoodsID();

                    // In-and-out warehouse bills (mode 20 and up) always open the detail dialog
                    // with flag 0; other modes open the count dialog when the row has no scan
                    // quantity yet, and the detail dialog with flag 3 otherwise.
                    if (AppConfig.mode >= 20) {
                        // 出入仓单据
                        if (scannedItems.containsKey(GoodsDialogUtil.buildTransferKey(item))) {
                            TransferItem scannedItem = scannedItems.get(GoodsDialogUtil.buildTransferKey(item));
                            itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, scannedItem, barCode, goodsId,
                                    barCodeList, goodsIdList, transferItems, goodsAdapter, 0, scannedItems, handler, 11011);
                            scannedItems.put(GoodsDialogUtil.buildTransferKey(item), scannedItem);
                        } else {
                            int p1 = barCodeList.indexOf(barCode);
                            int p2 = goodsIdList.indexOf(goodsId);
                            // The bar code index wins; for example bar code at index 4 gives p =
                            // 4, while a bar code missing from the list with the goods ID at index
                            // 2 gives p = 2. The item is then taken from transferItems, the list
                            // the adapter shows.
                            int p = (p1 == -1) ? p2 : p1;
                            TransferItem scannedItem = transferItems.get(p);
                            itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, scannedItem, barCode, goodsId,
                                    barCodeList, goodsIdList, transferItems, goodsAdapter, 0, scannedItems, handler, 11011);
                            // Storing the row under its key makes the next lookup of the same item
                            // take the containsKey branch.
                            scannedItems.put(GoodsDialogUtil.buildTransferKey(scannedItem), scannedItem);
                        }

                    } else {
                        if (scannedItems.containsKey(GoodsDialogUtil.buildTransferKey(item))) {
                            TransferItem scannedItem = scannedItems.get(GoodsDialogUtil.buildTransferKey(item));
                            itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, scannedItem, barCode, goodsId,
                                    barCodeList, goodsIdList, transferItems, goodsAdapter, 0, scannedItems, handler, 11011);
                            scannedItems.put(GoodsDialogUtil.buildTransferKey(item), scannedItem);
                        }
                        else {
                            int p1 = barCodeList.indexOf(barCode);
                            int p2 = goodsIdList.indexOf(goodsId);
                            int p = (p1 == -1) ? p2 : p1;
                            TransferItem scannedItem = transferItems.get(p);
                            // 商品扫描数量>0
                            if (scannedItem.getScanQty() > 0) {
                                itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, scannedItem, barCode, goodsId,
                                        barCodeList, goodsIdList, transferItems, goodsAdapter, 3, scannedItems, handler, 11011);
                            }
                            // 商品扫描数量==0
                            else {
                                DialogHelper.showTransferCountDialog(SelectAllGoodsActivity.this, scannedItem, new DialogHelper.CountCallback() {
                                    @Override
                                    public void onSure(int[] counts, String countStr, boolean isDelete) {
                                        // Only a non-empty, positive count is applied; an empty
                                        // string or "0" leaves the quantity unchanged and uploads
                                        // nothing.
                                        if (!TextUtils.isEmpty(countStr) && Integer.parseInt(countStr) > 0) {
                                            scannedItem.setScanQty(Integer.parseInt(countStr));
                                            goodsAdapter.notifyDataSetChanged();
                                            scannedItems.put(GoodsDialogUtil.buildTransferKey(scannedItem), scannedItem);
                                            Message msg = new Message();
                                            msg.what = 11011;
                                            msg.obj = scannedItem;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        Message msg = new Message();
                                        msg.what = 11012;
                                        msg.obj = null;
                                        handler.sendMessage(msg);
                                    }
                                });
                            }
                        }
                    }

                    break;
                // The dialogs and count callbacks send the edited item here; it is wrapped in a
                // one-element list and uploaded with the connection set by the SQL_SUCCESS event
                // and the user's store ID.
                case 11011:
                    List<TransferItem> items = new ArrayList<>();
                    items.add((TransferItem) msg.obj);

                    new UploadTransferItemTask(dbConnection, userInfo.getStoreid(), receiptNo, null, items, handler, mode).execute();

                    break;
                // Hides the keyboard twice with a 100 ms sleep in between; the sleep runs on the
                // main thread, and an interruption is ignored.
                case 11012:
                    GoodsDialogUtil.hideKeyboard(SelectAllGoodsActivity.this);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }

                    GoodsDialogUtil.hideKeyboard(SelectAllGoodsActivity.this);
                    break;
                // Sent once loading has filled transferItems; it closes the progress dialog shown
                // in onCreate and redraws the list.
                case 12:
                    progressDialog.dismiss();
                    goodsAdapter.notifyDataSetChanged();
                    break;
                case 30001:
                    // Builds a field-by-field copy of the given item, then clears valid date and
                    // counter number and zeroes the scan quantity, so the copy is a new unscanned
                    // row for the same goods.
                    TransferItem it = (TransferItem) msg.obj;

                    TransferItem item2 = new TransferItem();
                    item2.setGoodsID(it.getGoodsID());
                    item2.setBarCode(it.getBarCode());
                    item2.setName(it.getName());
                    item2.setPrice(it.getPrice());
                    item2.setSpecification(it.getSpecification());
                    item2.setOrderQty(it.getOrderQty());
                    item2.setSendQty(it.getSendQty());
                    item2.setRecQty(it.getRecQty());
                    item2.setBuyPrice(it.getBuyPrice());
                    item2.setStockPrice(it.getStockPrice());
                    item2.setAQty(it.getAQty());
                    item2.setScanQty(it.getScanQty());
                    item2.setMemo(it.getMemo());
                    item2.setPromFlag(it.getPromFlag());
                    item2.setStoreID(it.getStoreID());
                    item2.setReceiptNO(it.getReceiptNO());
                    item2.setCounterNO(it.getCounterNO());
                    item2.setIsUpload(it.getIsUpload());
                    item2.setIsVerify(it.getIsVerify());
                    item2.setStockQty(it.getStockQty());
                    item2.setType(it.getType());
                    item2.setCreateDate(it.getCreateDate());
                    item2.setValidDate(it.getValidDate());

                    // These overwrite values just copied from the source item.
                    item2.setValidDate("");
                    item2.setCounterNO("");
                    item2.setScanQty(0);

                    // The copy is added to transferItems so the adapter shows it, and it is opened
                    // in the detail dialog and stored in scannedItems like any other scanned row.
                    transferItems.add(item2);

                    itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, item2, item2.getBarCode(), item2.getGoodsID(),
                            barCodeList, goodsIdList, transferItems, goodsAdapter, 0, scannedItems, handler, 11011);
                    scannedItems.put(GoodsDialogUtil.buildTransferKey(item2), item2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Intent extras are read before initViews because the adapter built there needs billStatus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_all_goods);

        // 取数据
        Bundle extras = getIntent().getExtras();
        // Quantities passed in by the caller live only in this map until the loader copies them
        // onto the loaded rows.
        scannedItems = GoodsDialogUtil.transferItemListToMap(extras.getParcelableArrayList("list"));
        receiptNo = extras.getString("receipno", "");
        title = getIntent().getExtras().getString("title");
        // The "" default keeps billStatus non-null for the equals call in initViews.
        billStatus = getIntent().getExtras().getString("billstatus", "");

        // 初始化
        initViews();
        setupTitle();
        setupListeners();
        // Stays visible until message 12 arrives after loading.
        progressDialog.show();

        // The rows are read off the main thread and copied into transferItems, the adapter's
        // backing list, on the main thread. The adapter is told to refresh through message 12.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 取得单号所有商品
                final List<TransferItem> loaded = daoSession.getTransferItemDao().queryBuilder()
                        .where(TransferItemDao.Properties.Type.eq(AppConfig.mode),
                                new WhereCondition[]{TransferItemDao.Properties.ReceiptNO.eq(receiptNo),
                                TransferItemDao.Properties.IsVerify.eq(false)})
                        .list();

                // 用 scannedItems 中的扫描数量更新商品
                for (TransferItem item : loaded) {
                    // For example, a loaded row whose key is in scannedItems with scan quantity 5
                    // gets 5, even if its stored quantity is 0.
                    if (scannedItems.containsKey(GoodsDialogUtil.buildTransferKey(item))) {
                        item.setScanQty(scannedItems.get(GoodsDialogUtil.buildTransferKey(item)).getScanQty());
                    }
                }

                // Message 12 then refreshes the list and dismisses the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        transferItems.clear();
                        transferItems.addAll(loaded);

                        // 记录所有商品的 barCodeList 和 goodsIdList
                        barCodeList = GoodsDialogUtil.getBarCodes(transferItems);
                        // Until this runs, both lists are empty, so message 11 reports "无此商品" for
                        // every code.
                        goodsIdList = GoodsDialogUtil.getGoodsIds(transferItems);

                        handler.sendEmptyMessage(12);
                    }
                });
            }
        }).start();

        // 注册事件监听
        EventBusHelper.register(this, eventListener);

        // 非试用帐号
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            // The dialog is dismissed again by onEvent, either on a successful SQL_SUCCESS result
            // or on an error String.
            progressDialog.show();
            connectDatabase();
        }
    }

    /**
     * Warehouse modes get a direction and bill-type suffix: 20, 22 and 24 read "-入仓", other modes
     * of 20 and up read "-出仓". For example mode 23 with title "A" gives "A-出仓-直调出库单", and a mode
     * above 26 gets only "-出仓". Modes below 20 show the plain title. The counter number row is
     * always hidden here.
     */
    private void setupTitle() {
        counterNoLayout.setVisibility(View.GONE);

        if (title == null) {
            title = "";
        }

        int mode = AppConfig.mode;
        if (mode >= 20) {
            String subtitle = "-出仓";
            if (mode == 20 || mode == 22 || mode == 24) {
                subtitle = "-入仓";
            }

            switch (mode) {
                case 20:
                    subtitle += "-采购收货单";
                    break;
                case 21:
                    subtitle += "-采购退货单";
                    break;
                case 22:
                    subtitle += "-直调收货单";
                    break;
                case 23:
                    subtitle += "-直调出库单";
                    break;
                case 24:
                    subtitle += "-批发退货单";
                    break;
                case 25:
                    subtitle += "-批发销售单";
                    break;
                case 26:
                    subtitle += "-电商发货单";
                    break;
            }

            setTopBarTitle(title + subtitle);
        }
        else {
            setTopBarTitle(title);
        }
    }

    /**
     * The search button feeds the typed text into the same message 11 path that ScanEvent uses, so
     * typed and scanned codes are handled the same way.
     */
    private void setupListeners() {

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 11;
                // The text is trimmed; an empty field still goes to message 11 and fails the list
                // check there.
                msg.obj = searchEdit.getText().toString().trim();
                handler.sendMessage(msg);
            }
        });

        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                if (searchEdit.isFocused()) {
                    searchEdit.clearFocus();
                }

                // The list position indexes transferItems directly, so no code lookup is needed
                // for taps.
                TransferItem item = transferItems.get(position);
                barCode = item.getBarCode();
                goodsId = item.getGoodsID();

                // 出入仓单据
                if (AppConfig.mode >= 20) {

                    // 扫描过的商品
                    if (scannedItems.containsKey(GoodsDialogUtil.buildTransferKey(item))) {
                        // For warehouse bills the detail dialog opens with flag 0, using the
                        // stored scanned instance when the key is known.
                        TransferItem scannedItem = scannedItems.get(GoodsDialogUtil.buildTransferKey(item));
                        itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, scannedItem, barCode, goodsId,
                                barCodeList, goodsIdList, transferItems, goodsAdapter, 0, scannedItems, handler, 11011);
                        scannedItems.put(GoodsDialogUtil.buildTransferKey(scannedItem), scannedItem);
                    }
                    else {
                        // An unscanned row is opened from transferItems itself and recorded in
                        // scannedItems under its key.
                        itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, item, barCode, goodsId,
                                barCodeList, goodsIdList, transferItems, goodsAdapter, 0, scannedItems, handler, 11011);
                        scannedItems.put(GoodsDialogUtil.buildTransferKey(item), item);
                    }
                }
                else {
                    // 扫描过的商品
                    if (scannedItems.containsKey(GoodsDialogUtil.buildTransferKey(item))) {
                        TransferItem scannedItem = scannedItems.get(GoodsDialogUtil.buildTransferKey(item));
                        itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, scannedItem, barCode, goodsId,
                                barCodeList, goodsIdList, transferItems, goodsAdapter, 0, scannedItems, handler, 11011);
                        scannedItems.put(GoodsDialogUtil.buildTransferKey(scannedItem), scannedItem);
                    }
                    else {
                        // 商品扫描数量>0
                        if (item.getScanQty() > 0) {
                            // Flag 3 is used here for an unscanned row that already has a
                            // quantity, matching the scan path in the handler.
                            itemHelper.showGoodsDetailDialog(SelectAllGoodsActivity.this, item, barCode, goodsId,
                                    barCodeList, goodsIdList, transferItems, goodsAdapter, 3, scannedItems, handler, 11011);
                        }
                        // 商品扫描数量==0
                        else {
                            // A row with no quantity gets the count dialog; a positive count is
                            // stored, recorded in scannedItems and uploaded through message 11011.
                            DialogHelper.showTransferCountDialog(SelectAllGoodsActivity.this, item, new DialogHelper.CountCallback() {
                                @Override
                                public void onSure(int[] checks, String countStr, boolean isDelete) {
                                    if (!TextUtils.isEmpty(countStr) && Integer.parseInt(countStr) > 0) {
                                        item.setScanQty(Integer.parseInt(countStr));
                                        goodsAdapter.notifyDataSetChanged();
                                        scannedItems.put(GoodsDialogUtil.buildTransferKey(item), item);
                                        Message msg = new Message();
                                        msg.what = 11011;
                                        msg.obj = item;
                                        handler.sendMessage(msg);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Unlike the scan path, cancelling here also redraws the list
                                    // before the keyboard is hidden.
                                    goodsAdapter.notifyDataSetChanged();
                                    Message msg = new Message();
                                    msg.what = 11012;
                                    msg.obj = null;
                                    handler.sendMessage(msg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * The scanner is given the handler and message code 11, so scanned codes reach the same lookup
     * as the search button.
     */
    private void initViews() {
        scanEvent = new ScanEvent(this, handler, 11);

        if (daoSession != null) {
            // Clearing the session drops its cached entities, so the queries here re-read rows
            // from the database.
            daoSession.clear();
        }

        searchEdit = (EditText) findViewById(R.id.et_text);
        searchButton = (Button) findViewById(R.id.btn_search);
        goodsListView = (ListView) findViewById(R.id.lv_goods);
        counterNoEdit = (EditText) findViewById(R.id.et_counter_no);
        counterNoLayout = (LinearLayout) findViewById(R.id.ll_counterno);

        // The adapter gets the shared transferItems list and a flag that is true only when
        // billStatus is "3".
        goodsAdapter = new TransferItemAdapter2(this, transferItems, billStatus.equals("3"));
        goodsListView.setAdapter(goodsAdapter);
    }

    /**
     * Returns the full list, scanned or not, under the same "list" key that onCreate reads; the
     * cast works because the field holds an ArrayList.
     */
    @Override
    public void handleBack() {
        // 回传数据
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("list", (ArrayList) transferItems);
        setResult(RESULT_OK, intent);
        finishWithAnimation();
    }

    /**
     * Nulling scanEvent lets onResume create a new scanner.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 注销扫描事件
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            // Also drops any queued scan messages that have not run yet.
            handler.removeMessages(11);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新注册扫描事件
        if (scanEvent == null && !AppConfig.scanEnabled) {
            scanEvent = new ScanEvent(this, handler, 11);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (daoSession != null) {
            daoSession.clear();
        }
        // 注销扫描事件
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }

        // Drops every pending message, including uploads queued as 11011 that have not started
        // yet.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Result events are told apart by their code; results for EMPTY_FINISHED and
     * UPLOAD_TRANSFERITEM touch the adapter inside runOnUiThread, whichever thread posts them.
     */
    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // Code and success flag must both hold; otherwise dbConnection keeps its earlier
            // value, which message 11011 uses for uploads.
            if ("SQL_SUCCESS".equals(result.getCode()) && result.isSuccess()) {
                progressDialog.dismiss();
                dbConnection = result.getConn();
            }

            if ("EMPTY_FINISHED".equals(result.getCode())) {
                SelectAllGoodsActivity.this.runOnUiThread(new Runnable() {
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

            if ("UPLOAD_TRANSFERITEM".equals(result.getCode())) {
                SelectAllGoodsActivity.this.runOnUiThread(new Runnable() {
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
        }

        // Any String posted on the bus is taken as error text: it closes the progress dialog and
        // is shown as a toast.
        @Subscribe
        public void onEvent(String error) {
            dismissProgressDialog();
            showToast(error);
        }
    };
}
