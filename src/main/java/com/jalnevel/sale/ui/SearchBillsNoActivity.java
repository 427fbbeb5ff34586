/*
 * Lets the user pick a bill from database query results and hands the chosen bill back to the
 * calling screen. onCreate reads the operation type, store and receipt number from the extras and,
 * when the network is up and the app is not probational, opens a database connection.
 * eventListener receives that connection over the event bus, runs the first search, and later
 * fills the list from each TransferByUserNameTask2 result. A search can come from the button or
 * from a scanner message. Tapping a row returns its receipt number, memo and destination store
 * with RESULT_OK and closes the screen.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.TransFerAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransFer;
import com.jalnevel.sale.task.TransferByUserNameTask2;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 单据选择
 */

public class SearchBillsNoActivity extends BaseActivity implements View.OnClickListener {


    private EditText inputEdit;
    private Button searchButton;
    private ListView listView;
    private Spinner spinner;

    private List<TransFer> transFers = new ArrayList<>();
    private TransFerAdapter adapter;

    /**
     * Index of the query field: 0 is free-text bill number, 1 is bill type and 2 is status. It
     * follows the spinner position and stays 0 when opType is below 20.
     */
    private int queryType = 0;
    /**
     * Defaults to 1 in onCreate and is overwritten by the "optype" extra. searchBills passes it to
     * the task less 20, so 20 and above selects the bill kinds.
     */
    private int opType = 0;

    /**
     * Makes only the first successful connection start a search automatically; later connection
     * events just replace dbConnection.
     */
    private boolean firstLoad = true;

    private String receiptNo;
    private String storeId;
    /**
     * Value sent to the task. For type 0 it is the trimmed input text, read at search time. For
     * types 1 and 2 it is the code set by the picker dialog, and an empty string means "all".
     */
    private String queryValue = "";

    private ScanEvent scanEvent;

    /**
     * 扫描事件监听
     */
    private Handler handler = new Handler() {
        // ScanEvent is built with 11 as its message id, so only scanner messages reach case 11.
        // The scanned text replaces the input and a search starts at once.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    inputEdit.setText(msg.obj.toString());
                    searchBills();
                    break;
                default:
                    break;
            }
        }
    };

    private EventSubscriber eventListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(String message) {
            // Any plain string event is treated as an error report: the progress dialog closes and
            // the text is shown.
            dismissProgressDialog();
            showToast(message);
        }

        @Subscribe
        public void onEvent(Result result) {
            // Both checks run on every Result, so a single event can only act on the branch whose
            // code matches.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    progressDialog.dismiss();
                    // Keeps the connection for every later searchBills call, which passes
                    // dbConnection to the task.
                    dbConnection = result.getConn();
                    if (firstLoad) {
                        searchBills();
                        firstLoad = false;
                    }
                }
            }
            if (TransferByUserNameTask2.resultCode.equals(result.getCode())) {
                progressDialog.dismiss();
                // On success the rows replace the shared list in place and the adapter is told to
                // redraw. On failure the list keeps its old rows and only the message is shown.
                if (result.isSuccess()) {
                    transFers.clear();
                    transFers.addAll(result.getTransFerList());
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMsg());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_search_bill_no);
        // Registered before connectDatabase is called so the connection result can reach
        // eventListener.
        EventBusHelper.register(this, eventListener);
        opType = 1;
        Bundle bundle = getIntent().getExtras();
        //判断是否有值传递过来
        if (bundle != null) {
            // An "optype" extra missing from a non-null bundle makes getInt return 0, replacing
            // the default of 1.
            opType = getIntent().getExtras().getInt("optype");
            storeId = bundle.getString("storeid", "");
            receiptNo = bundle.getString("receipno", "");
        }
        // Without a connection attempt no SQL_SUCCESS event arrives, so no automatic first search
        // happens.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        }
        // Id 11 must match the case in handler.handleMessage.
        scanEvent = new ScanEvent(this, handler, 11);
        // findViews must run first because setupAdapters and setListeners use the views it looks
        // up.
        findViews();
        setupAdapters();
        setListeners();
        setTopBarTitle("单据选择");
    }

    private void setListeners() {

        searchButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // Rows are read by list position, so the list must not change between the display
                // and the tap.
                String receiptNo = transFers.get(position).getReceiptNO();
                String memo = transFers.get(position).getMemo();
                String toStoreID = transFers.get(position).getToStoreID();
                Intent intent = new Intent();
                intent.putExtra("receiptno", receiptNo);
                intent.putExtra("billstatus", toStoreID);
                intent.putExtra("toStoreID", toStoreID);
                intent.putExtra("memo", memo);
                // The store of the chosen bill becomes the user's stock store as a side effect of
                // the selection.
                userInfo.setStockStoreID(transFers.get(position).getStoreID());
                setResult(Activity.RESULT_OK, intent);
                finishWithAnimation();
            }
        });

    }

    private void setupAdapters() {
        // Overwrites any "receipno" extra read in onCreate with the saved sheet number, or with ""
        // if none is saved.
        receiptNo = preferences.getStringOr("SHEET_NO", "");
        adapter = new TransFerAdapter(this, transFers);
        listView.setAdapter(adapter);
        // The query-field picker is set up only for operation types of 20 and above. Below that
        // the search is always by bill number.
        if (opType >= 20) {
            spinner.setVisibility(View.VISIBLE);
            List<String> data = new ArrayList<>();
            data.add("单号");
            data.add("类型");
            data.add("状态");
            ArrayAdapter<String> spinnerAdapter =
                    new ArrayAdapter<>(this, android
                            .R.layout.simple_spinner_dropdown_item, data);
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(new AdapterView
                    .OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    queryType = position;
                    updateInputByType();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);
            queryType = 0;
        }
    }

    private void updateInputByType() {
        // The old text is cleared so a bill number is never taken as a type or status label, and
        // the reverse.
        inputEdit.setText("");
        switch (queryType) {
            case 0:
                inputEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                // Type 0 restores typing and removes the arrow icon and click handler left by
                // types 1 and 2.
                inputEdit.setFocusable(true);
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.selectAll();
                inputEdit.setOnClickListener(null);
                inputEdit.setHint("请输入单号");
                break;
            case 1:
                Drawable drawable = getResources().getDrawable(R.mipmap
                        .green_right_tw);
                inputEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        drawable, null);
                inputEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String items[] = {"所有", "采购收货单", "采购退货单", "直调收货单", "直调出库单",
                                "批发退货单", "批发销售单", "电商发货单"};
                        DialogHelper.showListDialog(getActivity(), "选择单据类型",
                                items, new DialogHelper.ItemCallback() {
                                    @Override
                                    public void onItemSelect(int position) {
                                        // The first entry means all types, so it sends an empty
                                        // value. Otherwise the code is the position less one, e.g.
                                        // position 3 sends "2".
                                        if (position == 0) {
                                            queryValue = "";
                                        } else {
                                            queryValue = String.valueOf((position
                                                    - 1));
                                        }
                                        inputEdit.setText(items[position]);
                                    }
                                });

                    }
                });
                // The field cannot be focused, so the value comes only from the dialog. The label
                // shown in the field is display text, and queryValue carries the code.
                inputEdit.setFocusable(false);
                inputEdit.setHint("请选择类型");
                break;
            case 2:
                Drawable drawable2 = getResources().getDrawable
                        (R.mipmap.green_right_tw);
                inputEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        drawable2, null);
                inputEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String items[] = {"所有", "未审核", "已审核"};
                        DialogHelper.showListDialog(getActivity(), "选择状态",
                                items, new DialogHelper.ItemCallback() {
                                    @Override
                                    public void onItemSelect(int position) {
                                        // Status codes are not consecutive: position 1 sends "1"
                                        // and position 2 sends "3". Position 0 clears the filter.
                                        switch (position) {
                                            case 0:
                                                queryValue = "";
                                                break;
                                            case 1:
                                                queryValue = "1";
                                                break;
                                            case 2:
                                                queryValue = "3";
                                                break;
                                            default:
                                                break;
                                        }
                                        inputEdit.setText(items[position]);
                                    }
                                });
                    }
                });
                inputEdit.setFocusable(false);
                inputEdit.setHint("请选择状态");
                break;
        }
    }


    private void findViews() {
        inputEdit = (EditText) findViewById(R.id.et_user_name);
        searchButton = (Button) findViewById(R.id.btn_search);
        listView = (ListView) findViewById(R.id.lv_data);
        spinner = (Spinner) findViewById(R.id.spinner);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                searchBills();
                break;
            default:
                break;
        }

    }

    private void searchBills() {
        showProgressMessage("查询中");
        // For types 1 and 2 the text shown in the field is a label, so the stored queryValue is
        // used instead.
        if (queryType == 0) {
            queryValue = inputEdit.getText().toString().trim();
        }
        // The task posts its result on the event bus. It is handled in eventListener, which also
        // closes the progress dialog.
        new TransferByUserNameTask2(dbConnection, queryValue, queryType,
                opType - 20).execute();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scanner is stopped and pending messages are dropped, so a scan that arrives while
        // paused cannot start a search.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner is rebuilt only when onPause has released it and AppConfig.scanEnabled is
        // false.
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
        // Same release as in onPause, for the case where the activity is destroyed while the
        // scanner is still held.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }
}
