/*
 * Creates a new bill from the sending store passed in to a receiving store the user picks, then
 * returns both stores and the new bill number to the caller. onCreate reads optype, storeid and
 * receipno, and connects to the database when online; the SQL_SUCCESS event keeps the connection.
 * The receiving store comes from StoreListActivity through request 2005. The OK button checks the
 * store and runs UpdateCheckInputTask2, whose successful CREATE_BILL event sets the result and
 * closes the screen.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.UpdateCheckInputTask2;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import org.greenrobot.eventbus.Subscribe;

public class CreateNewBillsNoActivity extends BaseActivity implements View.OnClickListener {
    private EditText receiptNoEdit;
    private Button searchButton;
    private Button okButton;
    private int counter = 0;

    private ScanEvent scanEvent;
    private int opType = 0;
    private String receiptNo;
    private Spinner statusSpinner;
    /**
     * True until the first successful connection, so search runs only once however often
     * SQL_SUCCESS arrives.
     */
    private boolean firstLoad = true;
    private TextView storeIdView;
    private TextView toStoreIdView;
    private String toStoreId;
    private String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_create_bill_no);
        EventBusHelper.register(this, eventListener);
        // The default of 1 holds only when there are no extras; getInt gives 0 when optype is
        // missing.
        opType = 1;
        initViews();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            opType = getIntent().getExtras().getInt("optype");
            // Missing keys fall back to empty strings, so storeId and receiptNo are non-null
            // whenever extras exist.
            storeId = bundle.getString("storeid", "");
            receiptNo = bundle.getString("receipno", "");
            storeIdView.setText(storeId);
        }

        if (NetworkUtils.isNetworkAvailable(this)
                && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        }
        bindClickListeners();
        setTopBarTitle("单据选择");
    }

    @Override
    public void onSubmit(View v) {
        // Example: with storeId "A01", picking "A01" as the receiving store shows a toast and
        // creates nothing; only a non-empty, different store starts the task.
        if (TextUtils.isEmpty(toStoreId)) {
            showToast("请选择收货店");
        } else {
            if (toStoreId.equals(storeId)) {
                showToast("收货店不能与发货店一样");
            } else {
                // The dialog is dismissed by the CREATE_BILL event or by a String event.
                progressDialog.show();
                new UpdateCheckInputTask2(dbConnection, receiptNo, storeId, toStoreId, null, 0)
                        .execute();
            }
        }
    }

    private void bindClickListeners() {
        searchButton.setOnClickListener(this);
        toStoreIdView.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void initViews() {
        receiptNoEdit = (EditText) findViewById(R.id.et_user_name);
        searchButton = (Button) findViewById(R.id.btn_search);
        okButton = (Button) findViewById(R.id.btn_OK);
        statusSpinner = (Spinner) findViewById(R.id.spinner);
        storeIdView = (TextView) findViewById(R.id.tv_storeid);
        toStoreIdView = (TextView) findViewById(R.id.tv_tostoreid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                search();
                break;
            case R.id.tv_tostoreid:
                startActivityForResultWithAnimation(StoreListActivity.class, new Bundle(),
                        2005);
                break;
            case R.id.btn_OK:
                onSubmit(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2005:
                    String storeid = data.getStringExtra("storeid");
                    // A result without storeid keeps the previous choice.
                    if (storeid != null) {
                        toStoreId = storeid;
                        toStoreIdView.setText(toStoreId);
                        // Moves focus to OK so confirming is the next step after picking a store.
                        okButton.requestFocus();
                    }
                    break;
            }
        }
    }

    private String inputText = "";

    private EventSubscriber eventListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                progressDialog.dismiss();
                if (!result.isSuccess()) {
                    showToast(result.getMsg());
                } else {
                    dbConnection = result.getConn();
                    if (firstLoad) {
                        search();
                        firstLoad = false;
                    }
                }
            }
            if ("CREATE_BILL".equals(result.getCode())) {
                progressDialog.dismiss();
                if (result.isSuccess()) {
                    // On success the event message carries the new bill number, which replaces the
                    // one passed in; on failure the screen stays open.
                    receiptNo = result.getMsg();
                    Intent intent = new Intent();
                    intent.putExtra("storeid", storeId);
                    intent.putExtra("tostoreid", toStoreId);
                    intent.putExtra("receiptno", receiptNo);
                    setResult(RESULT_OK, intent);
                    finishWithAnimation();
                }
            }
        }

        @Subscribe
        public void onEvent(String msg) {
            dismissProgressDialog();
            showToast(msg);
        }
    };

    private void search() {
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    // A scanned text arriving as message 11 is put in the number field, and a
                    // search runs.
                    receiptNoEdit.setText(msg.obj.toString());
                    search();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scanner only if one exists, then drops pending messages so none is handled
        // while paused.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
            handler.removeCallbacksAndMessages(null);
        }
    }
}
