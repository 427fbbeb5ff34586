package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnevel.sale.adapter.UserInfoAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetStoreNoTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Lets the user pick a store and returns its storeid as the result extra. When online and not
 * probational, onCreate shows a progress dialog and connects. A successful connection triggers
 * GetStoreNoTask with the current search text, and its GET_STORE_NO result replaces the shown
 * list. The search button reruns the same query, and tapping a row ends the screen with that row's
 * store.
 */
public class StoreListActivity extends BaseActivity {

    /**
     * Backs the adapter and is only changed in place so notifyDataSetChanged reflects it.
     */
    private List<UserInfo> storeList = new ArrayList<>();

    private EditText searchEdit;
    private LinearLayout searchLayout;
    private UserInfoAdapter storeAdapter;
    private ListView listView;
    private Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTopBarTitle("选择门店");
        EventBusHelper.register(this, eventListener);

        List<UserInfo> storeList1 = new ArrayList<>();
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        }
        storeList.addAll(storeList1);

        listView = (ListView) findViewById(R.id.lv_data);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchButton = (Button) findViewById(R.id.btn_search);
        searchEdit = (EditText) findViewById(R.id.et_text);
        searchEdit.setHint("");
        searchLayout.setVisibility(View.VISIBLE);
        storeAdapter = new UserInfoAdapter(this, storeList);

        listView.setAdapter(storeAdapter);
        bindListeners();
        // Focus is requested after bindListeners, so the focus listener is already in place when
        // the field gains focus here.
        searchEdit.requestFocus();
    }

    private void queryStores() {
        // Relies on dbConnection having been set by a successful SQL_SUCCESS event; the search
        // field's current text is the filter.
        new GetStoreNoTask(dbConnection, searchEdit.getText().toString(), null, 0).execute();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent mIntent = new Intent();
                mIntent.putExtra("storeid", storeList.get(position).getStoreid());
                setResult(Activity.RESULT_OK, mIntent);
                finishWithAnimation();
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                queryStores();
            }
        });
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With printEnabled the soft keyboard is hidden 100 ms after the field gains
                // focus. The delay lets the keyboard appear first so it can then be dismissed.
                if(hasFocus && AppConfig.printEnabled){
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            GoodsDialogUtil.hideKeyboardForView(getActivity(), searchEdit);
                        }
                    }, 100);
                }
            }
        });
    }

    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // One handler serves two codes: the connection result, which starts the store query,
            // and the query result itself.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                progressDialog.dismiss();
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                    queryStores();
                } else {
                    dismissProgressDialog();
                }
            }
            // The query result replaces the list, so each search shows only its own matches.
            if ("GET_STORE_NO".equals(result.getCode())) {
                dismissProgressDialog();
                storeList.clear();
                storeList.addAll(result.getUserInfoList());
                storeAdapter.notifyDataSetChanged();
            }
        }

        @Subscribe
        public void onEvent(List<UserInfo> storeList2) {
            dismissProgressDialog();
            storeList.addAll(storeList2);
            storeAdapter.notifyDataSetChanged();
        }

        @Subscribe
        public void onEvent(String errmsg) {
            dismissProgressDialog();
            showToast(errmsg);
        }

    };
}
