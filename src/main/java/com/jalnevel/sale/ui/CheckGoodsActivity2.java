/*
 * Lists the shelf numbers of a stock-taking sheet, or of a warehouse bill when opType is 20 or
 * more, and opens the goods screen for the shelf the user picks. onCreate reads opType and title,
 * builds the views, registers the event listener and connects to the database. The SQL_SUCCESS
 * event keeps the connection and, for stock-taking types, fetches a sheet number; its GET_SHEET_NO
 * event fills the sheet field and reloads the shelves. Warehouse types instead take the bill
 * number, status and a memo-derived type from the bill search screen. A shelf is opened by list
 * tap, scanned code or button, and any new shelf number returned is appended once.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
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
import com.jalnevel.sale.adapter.CounterNoAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetSheetNoTask;
import com.jalnevel.sale.task.GetSheetNoTask2;
import com.jalnevel.sale.task.UploadTransferItemTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 整店盘点
 *
 */
public class CheckGoodsActivity2 extends BaseActivity implements View.OnClickListener {
    private LinearLayout receiptNoLayout;
    private Button allGoodsButton;
    private Button addCounterButton;
    private EditText storeIdEdit;
    private ListView listView;
    private TextView billNameView, sheetIdView;
    private Button codeButton, cleanButton, verifyButton, diffButton;
    private View bottomBar;
    /**
     * Bill number last returned by the search screen; updateTitle adds the in/out and bill-kind
     * suffix only when it is non-empty.
     */
    private String receiptNo = "";
    /**
     * Backing list of goodsAdapter, so it is only cleared or appended in place, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<String> counterNoList = new ArrayList<String>();
    private CounterNoAdapter goodsAdapter;
    /**
     * Scanner hook that posts scanned codes to handler as message 11; onPause stops and nulls it,
     * and onResume may build a new one.
     */
    private ScanEvent scanEvent;
    /**
     * 5 为盘点；20 及以上为仓库单据类型
     */
    private int opType = 5;
    private String title = "";
    // 1 表示已提交审核，等待上传结果
    private int verifyPending = 0;
    /**
     * Receives scanner codes as message 11; message 40 only shows a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    String code = msg.obj.toString();
                    // Drops every other queued message and callback, so codes that piled up behind
                    // this one are discarded rather than each opening a screen.
                    removeCallbacksAndMessages(null);
                    if (!hasSheetNo()) {
                        showToast("请先获取单号");
                        return;
                    }
                    // A scanned code opens a shelf only if it equals an entry already in the list;
                    // a code not among the loaded shelves only shows a toast.
                    int index = counterNoList.indexOf(code);
                    if (index >= 0) {
                        openGoodsCheck(sheetIdView.getText().toString().trim(), counterNoList.get(index),
                                true);
                    } else {
                        showToast("无此货架号!");
                    }
                    break;
                case 40:
                    showToast("零售系统未新建盘点单!");
                    break;
            }
        }
    };
    /**
     * Status of the chosen warehouse bill, set from the search result with null replaced by an
     * empty string, and forwarded to SelectAllGoodsActivity2.
     */
    private String billStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tianmei_goods_check2);
        // The default of 5 holds only when there are no extras; Bundle.getInt returns 0 when the
        // optype key is absent, so extras without it give type 0.
        opType = 5;
        if (getIntent().getExtras() != null) {
            opType = getIntent().getExtras().getInt("optype");
            title = getIntent().getExtras().getString("title");
        }
        initViews();
        // Runs while receiptNo is still empty, so a warehouse title starts without a suffix until
        // a bill is picked.
        updateTitle();
        initStore();
        bindClickListeners();
        // Publishes the type in the shared AppConfig.mode; it is rewritten whenever a picked bill
        // changes opType.
        AppConfig.mode = opType;
    }

    private void bindClickListeners() {
        // Only warehouse types can open the bill search or use verify and the whole-bill button;
        // stock-taking types get their sheet number only from the GetSheetNoTask2 event.
        if (opType >= 20) {
            receiptNoLayout.setOnClickListener(this);
            sheetIdView.setOnClickListener(this);
            cleanButton.setOnClickListener(this);
            verifyButton.setOnClickListener(this);
            diffButton.setOnClickListener(this);
            allGoodsButton.setVisibility(View.VISIBLE);
            allGoodsButton.setOnClickListener(this);
        }
        addCounterButton.setOnClickListener(this);
    }

    /**
     * 初始化店铺信息
     */
    private void initStore() {
        storeIdEdit.setText(userInfo.getStoreid() + "/" + userInfo.getUsername());
        EventBusHelper.register(this, eventListener);
        // Without network, or when isProbational is true, no connection is made, so no sheet
        // number is fetched and the shelf actions keep asking for one.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        }
    }

    private void initViews() {
        scanEvent = new ScanEvent(this, handler, 11);
        sheetIdView = (TextView) findViewById(R.id.et_sheetId);
        listView = (ListView) findViewById(R.id.lv_data);
        addCounterButton = (Button) findViewById(R.id.btn_add_counter_no);
        codeButton = (Button) findViewById(R.id.btn_code);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        verifyButton = (Button) findViewById(R.id.btn_verify);
        diffButton = (Button) findViewById(R.id.btn_diff);
        storeIdEdit = (EditText) findViewById(R.id.et_storeid);
        bottomBar = findViewById(R.id.bottom1);
        billNameView = (TextView) findViewById(R.id.lv_billname);
        receiptNoLayout = (LinearLayout) findViewById(R.id.ll_receiptno);
        allGoodsButton = (Button) findViewById(R.id.btn_allgoods);
        // Warehouse types show the bill label, bottom bar and verify button; the lines after this
        // block hide the clean and diff buttons for every type.
        if (opType >= 20) {
            billNameView.setText("仓库单据");
            diffButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.VISIBLE);
        } else {
            diffButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            verifyButton.setVisibility(View.GONE);
        }
        cleanButton.setVisibility(View.GONE);
        diffButton.setVisibility(View.GONE);
        goodsAdapter = new CounterNoAdapter(this, counterNoList);
        listView.setAdapter(goodsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!hasSheetNo()) {
                    showToast("请先获取单号");
                    return;
                }
                openGoodsCheck(sheetIdView.getText().toString().trim(), counterNoList.get(position),
                        true);
            }
        });
    }

    private void updateTitle() {
        // The same four types pass the guard in onClick, so for the other types the button is both
        // hidden and ignored.
        if (opType == 5 || opType == 20 || opType == 22 || opType == 24) {
            addCounterButton.setVisibility(View.VISIBLE);
            addCounterButton.setText("新建货架号");
        } else {
            addCounterButton.setVisibility(View.GONE);
        }
        if (title == null)
            title = "";
        // Example: opType 23 with a picked bill gives title + "-出仓-直调出库单", and opType 20 gives
        // "-入仓-采购收货单"; with no bill the suffix stays empty and the bill kind is not added.
        if (opType >= 20) {
            String txt = "";
            if (opType == 20 || opType == 22 || opType == 24) {
                if (receiptNo != null && receiptNo.length() > 0) {
                    txt = "-入仓";
                }
            } else {
                if (receiptNo != null && receiptNo.length() > 0) {
                    txt = "-出仓";
                }
            }
            if (txt.length() > 0) {
                switch (opType) {
                    case 20:
                        txt += "-采购收货单";
                        break;
                    case 21:
                        txt += "-采购退货单";
                        break;
                    case 22:
                        txt += "-直调收货单";
                        break;
                    case 23:
                        txt += "-直调出库单";
                        break;
                    case 24:
                        txt += "-批发退货单";
                        break;
                    case 25:
                        txt += "-批发销售单";
                        break;
                    case 26:
                        txt += "-电商发货单";
                        break;
                }
            }
            setTopBarTitle(title + txt);
        } else {
            setTopBarTitle(title);
        }
    }

    /**
     * 加载货架号
     */
    private void loadCounterItems() {
        // Clears the list before querying so a reload after picking another bill does not mix
        // shelves; the GET_COUNTER_NO branch below appends the results.
        counterNoList.clear();
        goodsAdapter.notifyDataSetChanged();
        new GetSheetNoTask(dbConnection, userInfo.getStoreid(), sheetIdView.getText().toString(),
                handler, opType).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling scanEvent lets onResume build a new one; pending scan messages are dropped so
        // none is handled while paused.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new scanner hook is created only when AppConfig.scanEnabled is false.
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
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is also handed to ScanConnect, and the key still gets its default
        // handling afterwards.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 编辑盘点单号
     */
    private void openReceiptSearch(View v) {
        // The result comes back as request 2001, and onActivityResult reads the bill number,
        // status and memo from it.
        Bundle bundle = new Bundle();
        bundle.putInt("optype", opType);
        bundle.putString("receipno", sheetIdView.getText().toString().trim());
        bundle.putString("storeid", userInfo.getStoreid());
        startActivityForResultWithAnimation(SearchBillsNoActivity.class, bundle, 2001);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_receiptno:// 编辑盘点单号
            case R.id.et_sheetId:// 编辑盘点单号
                openReceiptSearch(v);
                break;
            case R.id.btn_verify:// 审核
                DialogHelper.showMessageDialog(this, "审核提示", opType >= 20 ? "确定整单完成吗?" : "确定要进行审核吗?",
                        new DialogHelper.OkCallback() {

                            @Override
                            public void onSure() {
                                // Marks this upload as a verify, so the UPLOAD_TRANSFERITEM event
                                // it produces is acted on by the listener.
                                verifyPending = 1;
                                new UploadTransferItemTask(dbConnection, userInfo.getStoreid(), sheetIdView.getText()
                                        .toString().trim(), null, null, handler, verifyPending).execute();
                            }
                        });
                break;
            case R.id.btn_allgoods:// 全盘,
                if (!hasSheetNo()) {
                    showToast("请先获取单号");
                    return;
                }
                // Shelf "*" stands for the whole bill and is opened with canEdit false.
                openGoodsCheck(sheetIdView.getText().toString().trim(), "*", false);
                break;
            case R.id.btn_add_counter_no:// 新建货架号
                if (opType != 5 && opType != 20 && opType != 22 && opType != 24)
                    return;
                if (!hasSheetNo()) {
                    showToast("请先获取单号");
                    return;
                }
                // An empty shelf number with editing on asks the next screen for a new shelf; the
                // number it returns is appended in onActivityResult.
                openGoodsCheck(sheetIdView.getText().toString().trim(), "", true);
                break;
        }
    }

    private boolean hasSheetNo() {
        // The sheet field is the only gate: any non-empty text, whether from the event or from the
        // search screen, counts as a sheet.
        return !TextUtils.isEmpty(sheetIdView.getText());
    }

    private void openGoodsCheck(String sheetNo, String counterNo, boolean canEdit) {
        // Stock-taking types go to GoodsCheckUpdateActivity with request 8001; warehouse types go
        // to SelectAllGoodsActivity2 with request 8004, with store id and bill status added.
        if (opType < 20) {
            Bundle bundle = new Bundle();
            bundle.putString("SHEET_NO", sheetNo);
            bundle.putString(AppConfig.counterNoKey, counterNo);
            bundle.putBoolean("canedit", canEdit);
            bundle.putInt("optype", opType);
            bundle.putString("title", title);
            startActivityForResultWithAnimation(GoodsCheckUpdateActivity.class, bundle, 8001);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("SHEET_NO", sheetNo);
            bundle.putString(AppConfig.counterNoKey, counterNo);
            bundle.putInt("optype", opType);
            bundle.putString("storeid", userInfo.getStoreid());
            bundle.putString("title", title);
            bundle.putBoolean("canedit", canEdit);
            bundle.putString("billstatus", billStatus);
            startActivityForResultWithAnimation(SelectAllGoodsActivity2.class, bundle, 8004);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2001:
                    receiptNo = data.getStringExtra("receiptno");
                    billStatus = data.getStringExtra("billstatus");
                    // Normalised so the billStatus handed on to SelectAllGoodsActivity2 is never
                    // null after a pick.
                    if (billStatus == null) billStatus = "";
                    sheetIdView.setText(receiptNo);
                    if (opType >= 20) {
                        String memo = data.getStringExtra("memo");
                        try {
                            // The memo picks the warehouse bill kind: a memo of " 3 " gives 20 + 3
                            // = 23, so the title becomes the outbound transfer name.
                            opType = 20 + Integer.parseInt(memo == null ? "" : memo.trim());
                        } catch (NumberFormatException e) {
                            // A missing or non-numeric memo keeps the current type.
                        }
                        AppConfig.mode = opType;
                        updateTitle();
                    }
                    // Reloads the shelves for the newly picked bill for every type.
                    loadCounterItems();

                    break;
                case 8001: {
                    String counterNo = data.getStringExtra(AppConfig.counterNoKey);
                    // A returned shelf is appended only if it is absent, so reopening an existing
                    // shelf leaves the list unchanged.
                    if (!counterNoList.contains(counterNo)) {
                        counterNoList.add(counterNo);
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 8004: {
                    String counterNo = data.getStringExtra(AppConfig.counterNoKey);
                    // Same handling as request 8001, for the warehouse goods screen.
                    if (!counterNoList.contains(counterNo)) {
                        counterNoList.add(counterNo);
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private EventSubscriber eventListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                    // Only types below 10 fetch a sheet automatically; warehouse types wait for a
                    // bill from the search screen.
                    if (opType < 10) {
                        showProgressMessage("正在获取单号");
                        new GetSheetNoTask2(dbConnection, userInfo.getStoreid(), handler, opType)
                                .execute();
                    }
                } else {
                    showSnackbar(getCurrentFocus());
                }
            }
            if ("GET_SHEET_NO".equals(result.getCode())) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(result.getMsg())) {
                    // The number is stored under CHECK_SHEET_NO in preferences as well as shown;
                    // an empty message leaves the field as it was.
                    preferences.putString("CHECK_SHEET_NO", result.getMsg());
                    sheetIdView.setText(result.getMsg());
                    showToast("获取单号成功");
                    loadCounterItems();
                }
            }
            if ("GET_COUNTER_NO".equals(result.getCode())) {
                // Warehouse types add their shelves to the shared AppConfig.errorList (the shelf
                // list the check screens test against), not to this screen's list.
                if (result.getType() >= 20) {
                    if (result.getCounterList() != null && result.getCounterList().size() > 0) {
                        AppConfig.errorList.addAll(result.getCounterList());
                    }
                } else {
                    if (result.getCounterList() != null && result.getCounterList().size() > 0) {
                        counterNoList.addAll(result.getCounterList());
                        goodsAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Handled only after the verify dialog has set verifyPending, so uploads started
            // elsewhere are ignored here.
            if ("UPLOAD_TRANSFERITEM".equals(result.getCode()) && verifyPending == 1) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                goodsAdapter.notifyDataSetChanged();
                                if (result.isSuccess()) {
                                    showToast(result.getMsg());
                                    // On success the verify button is enabled and its text turns
                                    // opaque yellow (ARGB 0xFFFFFF00); on failure only the message
                                    // is shown.
                                    verifyButton.setEnabled(true);
                                    verifyButton.setTextColor(0xFFFFFF00);
                                } else {
                                    showToast(result.getMsg());
                                }
                            }
                        });
                    }
                }).start();
            }
        }

        @Subscribe
        public void onEvent(String msg) {
            // Any String posted on the bus ends the progress dialog and is shown as a toast.
            dismissProgressDialog();
            showToast(msg);
        }
    };
}
