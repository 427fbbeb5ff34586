/*
 * Lets the user pick a customer or supplier (the "type" extra, where "C" means customers) and
 * returns the pick to the caller as a Parcelable "supcust" extra. When the network is up and the
 * app is not probational, connectDatabase() answers with a Result event. The listener then runs
 * LoadSupcustsTask, whose SQL_SUPCUST event appends rows to supcustList. Otherwise rows come from
 * the local greenDAO table, at most 200 per query. Typed or scanned text runs search(), and the
 * "new" button opens SupcustAddActivity, whose result is appended to the same list.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.SupcustAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.dao.SupcustDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.LoadSupcustsTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.Placeholder;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/*
 * 供应商/客户列表
 */
public class SupplyCustomerListActivity extends BaseActivity {

    /**
     * Type code read from the intent: "C" selects customers and any other value selects suppliers.
     * It filters local queries, is sent to LoadSupcustsTask and is passed on to the add screen.
     */
    private String customerType;
    private SupcustAdapter adapter = null;
    /**
     * Backing list shared with the adapter; loads, searches, events and add results all change it
     * in place, then the adapter is notified.
     */
    private ArrayList<Supcust> supcustList = new ArrayList<>();

    /**
     * Created only when AppConfig.scanEnabled is false and left null otherwise, which onDestroy
     * checks before stopping it.
     */
    private ScanEvent scanEvent;
    private EditText searchInput;
    private Button searchButton;

    private ListView listView;
    private SupcustDao supcustDao;
    /**
     * Rebuilt by buildQuery() before each local query, so conditions from an earlier search are
     * not kept.
     */
    private QueryBuilder<Supcust> supcustQuery;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_sc_list);

        // 提交按钮显示“新增”
        setSubmitText(getString(R.string.app_button_new));

        String activeID = BaseApplication.getInstance().getCurrentUser().getUser_no();
        Placeholder.handle(activeID);

        // Registered before connectDatabase() runs, so the listener is in place when the
        // connection Result event is posted.
        EventBusHelper.register(this, eventListener);

        // The caller must pass a "type" extra; without it customerType is null and the equals call
        // on the next line throws.
        customerType = getIntent().getExtras().getString("type");
        setTopBarTitle(customerType.equals("C") ? "客户" : "供应商");

        // The third argument 11 is the message code that the handler below switches on.
        if (!AppConfig.scanEnabled) {
            // 设置扫码广播
            scanEvent = new ScanEvent(this, handler, 11);
        }

        // 页面控件
        searchInput = (EditText) findViewById(R.id.et_text);
        searchButton = (Button) findViewById(R.id.btn_search);
        listView = (ListView) findViewById(R.id.lv_goods);

        supcustDao = daoSession.getSupcustDao();

        adapter = new SupcustAdapter(this, supcustList);
        listView.setAdapter(adapter);

        // 获取供应或客户数据，更新adapter
        List<Supcust> supcusts = new ArrayList<>();

        // Remote path: the list stays empty here and is filled later by the SQL_SUPCUST event.
        // Local path: up to 200 rows of this type are read at once.
        if (NetworkUtils.isNetworkAvailable(this)
                && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();

            // 连接远程数据库
            connectDatabase();
        } else {
            // 查询本地数据
            buildQuery();
            supcusts = supcustQuery.list();
        }

        adapter.addSupcusts(supcusts);

        // 绑定监听器
        bindListeners();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                Intent intent = new Intent();
                // _position indexes supcustList directly, which works because the adapter was
                // built on that same list.
                intent.putExtra("supcust", (Parcelable) supcustList.get(_position));
                setResult(RESULT_OK, intent);
                finishWithAnimation();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * 搜索
     */
    private void search() {
        // 参数为搜索文本框输入内容
        String param = '%' + searchInput.getText().toString() + '%';

        // 更新页面列表数据
        supcustList.clear();

        // The keyboard is hidden and focus is dropped so the soft keyboard does not stay over the
        // new results.
        GoodsDialogUtil.hideKeyboard(this);

        List<Supcust> supcusts = new ArrayList<>();

        searchInput.clearFocus();

        // A remote search needs dbConnection, which is set only by a successful SQL_SUCCESS event.
        // Before that, or offline, the search uses the local table. The list was already cleared,
        // so remote results replace the old rows when the SQL_SUPCUST event appends them.
        if (NetworkUtils.isNetworkAvailable(this)
                && !BaseApplication.getInstance().isProbational()
                && dbConnection != null) {
            progressDialog.show();

            new LoadSupcustsTask(dbConnection, param, customerType).execute();
        } else {
            // The builder is reset first because whereOr adds to the existing conditions; reusing
            // the old builder would AND every earlier search into this one.
            buildQuery();
            // param wraps the input in % for a LIKE substring match: "13" becomes "%13%" and
            // matches a row if any of the five columns contains 13, while an empty box gives "%%".
            // The OR group is ANDed with the type filter and the 200-row limit from buildQuery().
            supcustQuery.whereOr(SupcustDao.Properties.Supcust_name.like(param),
                    SupcustDao.Properties.Supcust_linkman.like(param),
                    SupcustDao.Properties.Supcust_phone.like(param),
                    SupcustDao.Properties.Supcust_no.like(param),
                    SupcustDao.Properties.Remark.like(param)
            );

            supcusts = supcustQuery.list();
        }

        adapter.addSupcusts(supcusts);
    }

    /**
     * 新增
     */
    @Override
    protected void submitAction() {
        // Permission checks apply only when the SP_USER_RIGHT setting is true; otherwise any user
        // may add. Customers need customer_add and suppliers need supply_add.
        if (customerType.equals("C")) {
            // 客户
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                if (!BaseApplication.getInstance().getPermission().isCustomer_add()) {
                    showToast("当前用户无此操作权限");
                    return;
                }
            }
        } else {
            // 供应商
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                if (!BaseApplication.getInstance().getPermission().isSupply_add()) {
                    showToast("当前用户无此操作权限");
                    return;
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("type", customerType);
        // Request code 8003 is matched in onActivityResult to take back the new entry.
        startActivityForResultWithAnimation(SupcustAddActivity.class, bundle, 8003);
    }

    /**
     * 按类型构建查询，最多200条
     */
    private void buildQuery() {
        supcustQuery = supcustDao.queryBuilder();
        // The same 200-row limit applies to the first local load, local searches and the snackbar
        // fallback.
        supcustQuery.where(SupcustDao.Properties.Type.eq(customerType)).limit(200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            // The new entry is appended to the end of the current list without a new query, so it
            // shows even if it does not match the current search text.
            if (requestCode == 8003) {
                // 新增供应商返回结果
                Supcust supcust = intent.getParcelableExtra("supcust");

                // 添加新增项到列表
                supcustList.add(supcust);

                // 通知刷新列表
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key code goes to ScanConnect first; normal key handling still runs because the
        // super result is returned.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanEvent != null) {
            scanEvent.scan_stop();
        }
        // Removes any pending scan message so handleMessage cannot run search() against a
        // destroyed activity's views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 扫码结果处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Code 11 matches the value given to ScanEvent in onCreate. A beep plays, the
                // scanned text replaces the search box and a search runs at once.
                case 11:
                    BaseApplication.getInstance().playRingtone();
                    String scanCode = msg.obj.toString();
                    searchInput.setText(scanCode);
                    search();
                    break;
            }
        }
    };

    /**
     * 数据库操作回调
     */
    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // A successful connection is stored for later searches, then the whole list for this
            // type is loaded with an empty search parameter.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    dbConnection = result.getConn();

                    new LoadSupcustsTask(dbConnection, "", customerType).execute();
                } else {
                    // On failure the dialog closes and an error snackbar appears. Its action
                    // rebuilds the local query and replaces the list with local rows.
                    dismissProgressDialog();

                    // 展示错误信息，点击后改用本地数据
                    snackbar = createErrorSnackbar(getCurrentFocus(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buildQuery();

                            supcustList.clear();
                            supcustList.addAll(supcustQuery.list());
                            adapter.notifyDataSetChanged();

                            snackbar.dismiss();
                        }
                    });
                }
            }

            // Checked separately from SQL_SUCCESS because a load result arrives as its own event.
            // Rows are appended, so search() clears the list before a remote load.
            if ("SQL_SUPCUST".equals(result.getCode())) {
                dismissProgressDialog();
                supcustList.addAll(result.getSupcustList());
                adapter.notifyDataSetChanged();
            }
        }

        @Subscribe
        public void onEvent(String code) {
            // A plain String event carries a message, which is shown as a toast after the dialog
            // closes.
            dismissProgressDialog();
            showToast(code);
        }
    };
}
