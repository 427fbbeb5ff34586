/*
 * Shows the list of units and returns the tapped one to the caller as a Parcelable "unit" extra
 * with RESULT_OK. When the network is up and the app is not probational, it connects to the remote
 * database. The SQL_SUCCESS Result event keeps the connection and starts UnitTask, whose List
 * result is appended to unitList. Offline, every unit is read from the local table at once, with
 * no row limit. A failed connection shows a snackbar that stays until its retry reconnects.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnevel.sale.adapter.UnitAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Unit;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.UnitTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/*
 * 单位查询列表页面
 */
public class UnitListActivity extends BaseActivity {

    private UnitAdapter adapter;

    private ListView listView;
    /**
     * Backing list given to the adapter; event handlers append to it, then notify the adapter.
     */
    private List<Unit> unitList = new ArrayList<>();
    // 数据库操作回调
    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                // The stored connection stays on this screen for its whole life; each Result
                // arriving through this listener replaces it.
                if (result.isSuccess()) {
                    // 连接成功，保存连接对象
                    dbConnection = result.getConn();

                    // 执行查询任务
                    UnitTask task = new UnitTask(dbConnection);
                    task.execute();
                } else {
                    // The snackbar stays until acted on. Retry shows the progress dialog again and
                    // calls connectDatabase(), and this same listener handles the new Result.
                    dismissProgressDialog();

                    // 提示错误信息，提供重试
                    Snackbar.make(findViewById(android.R.id.content),
                            "数据库连接失败",
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction("重试",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            progressDialog.show();
                                            connectDatabase();
                                        }
                                    })
                            .show();
                }
            }
        }

        @Subscribe
        public void onEvent(List<Unit> units) {
            // EventBus routes by the event's runtime class, so this handler takes any List posted
            // while registered. Its items are appended, so each load adds to the rows already
            // shown.
            dismissProgressDialog();

            unitList.addAll(units);
            adapter.notifyDataSetChanged();
        }

        @Subscribe
        public void onEvent(String error) {
            // A String event carries an error message, shown as a toast once the dialog is closed.
            dismissProgressDialog();

            showToast(error);
        }
    };

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setContentView(R.layout.activity_list);

        setTopBarTitle(getString(R.string.unit_list));

        List<Unit> units = new ArrayList<>();

        // 注冊监听事件
        EventBusHelper.register(this, eventListener);

        // The listener is registered above before this branch, so the Result posted by
        // connectDatabase() reaches it.
        if (NetworkUtils.isNetworkAvailable(this)
                && !BaseApplication.getInstance().isProbational()) {
            // 提示加载进度
            progressDialog.show();

            // 连接数据库
            connectDatabase();
        } else {
            units = daoSession.getUnitDao().queryBuilder().list();
        }

        // 给变量赋值
        unitList.addAll(units);

        listView = (ListView) findViewById(R.id.lv_data);
        // The adapter wraps unitList itself, so later appends show after notifyDataSetChanged().
        adapter = new UnitAdapter(this, unitList);

        // ListView 增加适配器
        listView.setAdapter(adapter);

        bindListeners();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _parent,
                                    View _view,
                                    int _position,
                                    long _id) {
                Intent intent = new Intent();
                // _position indexes unitList directly because the adapter shows that list in
                // order; Unit must be Parcelable for this cast.
                intent.putExtra("unit", (Parcelable) unitList.get(_position));
                setResult(RESULT_OK, intent);
                finishWithAnimation();
            }
        });
    }
}
