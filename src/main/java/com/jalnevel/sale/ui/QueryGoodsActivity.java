/*
 * Looks up goods by barcode or shelf number and lists every match. A code comes from the search
 * box and button, from a hardware scanner (ScanEvent, plus key codes forwarded to ScanConnect), or
 * from another activity's result. Scanned codes go through the handler, which fills the focused
 * field and starts GetCounterGoodsTask. The task's outcome returns as an EventBus Result to
 * eventSubscriber, which refills goodsList and asks the handler to refresh the adapter that shares
 * the list. The database connection also arrives as a Result and is stored in dbConnection, which
 * every query passes to the task.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.CheckGoodsAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.SoftInputHelper;
import com.jalnevel.sale.task.GetCounterGoodsTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 商品查询
 */
public class QueryGoodsActivity extends BaseActivity {

    TextView tvGoodsBarcode;
    TextView tvGoodsName;
    TextView tvGoodsId;
    TextView tvGoodsSpec;
    TextView tvCount;
    EditText etCount;
    Button btnAdd;
    Button btnCover;
    Button btnCancel;
    Button btnDeleteThis;
    EditText etExpirDate;
    TextView tvCounterNo;
    EditText etCounterNo;
    LinearLayout llExpirDate;


    private int mode = 0;
    /**
     * This same list instance is given to the adapter, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<CheckGoods> goodsList = new ArrayList<>();
    private LinearLayout llSearch;
    private Button btnSearch;
    private EditText etText;
    TextView tvStockqtyLabel;
    TextView tvStockqty;
    private ListView lvData;
    private CheckGoodsAdapter adapter;
    /**
     * The first match of the latest successful query.
     */
    private CheckGoods currentGoods;//当前商品
    private ScanEvent scanEvent;
    private String lastBarcode;
    /**
     * Message 11 carries a scanned code, from the scanner or from onActivityResult. Message 12
     * refreshes the list after a query. Message 40 shows a failed query's error text. No other
     * codes are acted on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // The ringtone plays for every scanned code, before the code is handled.
                    BaseApplication.getInstance().playRingtone();
                    try {
                        String codeResult = msg.obj.toString();
                        lastBarcode = codeResult;
                        // The scanned code goes to the shelf-number field if that field has focus,
                        // and to the barcode box otherwise.
                        if (etCounterNo.isFocused()) {
                            etCounterNo.setText(codeResult);
                        } else {
                            etText.setText(codeResult);
                        }
                        // queryGoods reads both fields rather than its argument, so setText must
                        // run before it.
                        queryGoods(codeResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    adapter.notifyDataSetChanged();
                    break;
                case 40:
                    showToast(msg.obj != null ? msg.obj.toString() : "查询出错");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_query_goods);
        initViews();
        // The subscriber is registered before connectDatabase is called, so it can receive the
        // connection Result.
        EventBusHelper.register(this, eventSubscriber);
        // A connection is only started when the network is available and the app is not
        // probational.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            connectDatabase();
        }
        adapter = new CheckGoodsAdapter(this, goodsList, false, false);
        lvData.setAdapter(adapter);
        setListeners();
        setTopBarTitle("查询");
        // The search row is made visible here, and the barcode box gets focus so typed or scanned
        // text lands there first.
        llSearch.setVisibility(View.VISIBLE);
        etText.requestFocus();
    }

    private void initViews() {
        int[] backRes = {0};
        tvGoodsBarcode = findViewById(R.id.tv_goods_barcode);
        tvGoodsName = findViewById(R.id.tv_goods_name);
        tvGoodsId = findViewById(R.id.tv_goods_id);
        tvGoodsSpec = findViewById(R.id.tv_goods_spec);
        tvCount = findViewById(R.id.tv_count);
        etCount = findViewById(R.id.et_count);
        btnAdd = findViewById(R.id.btn_add);
        btnCover = findViewById(R.id.btn_cover);
        btnCancel = findViewById(R.id.btn_cancel);
        btnDeleteThis = findViewById(R.id.btn_deletethis);
        etExpirDate = findViewById(R.id.et_expir_date);
        tvCounterNo = findViewById(R.id.tv_counter_no);
        etCounterNo = findViewById(R.id.et_counter_no);

        // The keyboard is requested for the quantity field after a delay.
        SoftInputHelper.showSoftInputDelayed(etCount);

        etText = findViewById(R.id.et_text);
        llSearch = findViewById(R.id.linear);
        btnSearch = findViewById(R.id.btn_search);
        tvStockqtyLabel = findViewById(R.id.tv_stockqty_label);
        tvStockqty = findViewById(R.id.tv_stockqty);
        lvData = findViewById(R.id.lv_data);
        llExpirDate = findViewById(R.id.ll_expir_date);

        // The expiry row and the delete button are hidden in this screen.
        llExpirDate.setVisibility(View.GONE);
        btnDeleteThis.setVisibility(View.GONE);
    }

    private void queryGoods(final String text) {
        // Both fields' current text is sent, with empty strings for the other filters, together
        // with the handler and 8 as the task's last arguments.
        String barcode = etText.getText().toString();
        String counterNo = etCounterNo.getText().toString();
        new GetCounterGoodsTask(dbConnection, userInfo.getStoreid(),
                "", barcode, "", counterNo, handler, 8).execute();
    }

    /**
     * 事件监听
     */
    private void setListeners() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search runs if either field has text; if both are empty, only a prompt is
                // shown.
                if (!TextUtils.isEmpty(etText.getText().toString())
                        || !TextUtils.isEmpty(etCounterNo.getText().toString())) {
                    queryGoods(etText.getText().toString().trim());
                } else {
                    showToast("请输入条码或者货架号");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // With AppConfig.printEnabled set, the keyboard is hidden 100 ms after the
                    // barcode box gains focus, posted to run after the focus change has been
                    // handled.
                    if (AppConfig.printEnabled) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GoodsDialogUtil.hideKeyboardForView(getActivity(), etText);
                            }
                        }, 100);
                    }
                }
            }
        });

        etCounterNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The shelf-number field hides the keyboard when it loses focus, not when it gains
                // it.
                if (!hasFocus) {
                    if (AppConfig.printEnabled) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GoodsDialogUtil.hideKeyboardForView(getActivity(), etCounterNo);
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    @Override
    public void onSubmit(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is passed to ScanConnect before normal key handling, whose result is
        // returned.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the scanner also clears pending handler messages, so a queued scan or refresh
        // is dropped when the screen pauses. This clearing happens only when a scanner existed.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A scanner is created on each resume only if none exists and AppConfig.scanEnabled is
        // false. Its codes arrive as message 11.
        if (scanEvent == null && !AppConfig.scanEnabled) {
            scanEvent = new ScanEvent(this, handler, 11);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (daoSession != null) {
            // The DAO session's cached entities are cleared when the screen is destroyed.
            daoSession.clear();
        }
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }
        // Unlike onPause, this clears the handler's messages whether or not a scanner existed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A result for request 1001 is fed into the same message 11 path
        // as a hardware scan.
        if (resultCode == -1) {
            if(requestCode==1001) {
                // 处理扫描结果
                Bundle bundle = data.getExtras();
                Message msg = new Message();
                msg.what = 11;
                msg.obj = bundle.getString("result");
                handler.sendMessage(msg);
            }
        }
    }

    private EventSubscriber eventSubscriber = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // A successful connection Result stores the connection for later queries. A failed one
            // closes the progress dialog and shows a snackbar on the focused view.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                } else {
                    dismissProgressDialog();
                    showSnackbar(getCurrentFocus());
                }
            }

            if ("GET_GOOD".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // The list is cleared before the result is checked, so a query with no matches
                    // empties the displayed list, and message 12 is sent in both cases.
                    goodsList.clear();
                    List<CheckGoods> goods = result.getCheckGoodsList();
                    if (goods == null || goods.size() < 1) {
                        showToast("此条件查询无商品");
                    } else {
                        currentGoods = goods.get(0);
                        goodsList.addAll(goods);
                    }
                    handler.sendEmptyMessage(12);
                } else {
                    // A failed query's message is passed to the handler as message 40, which falls
                    // back to a default text when the message is null.
                    Message msg = Message.obtain();
                    msg.what = 40;
                    msg.obj = result.getMsg();
                    handler.sendMessage(msg);
                }
            }
        }

        @Subscribe
        public void onEvent(String mes) {
            // Any String posted on the bus closes the progress dialog and is shown as a toast.
            dismissProgressDialog();
            showToast(mes);
        }
    };
}
