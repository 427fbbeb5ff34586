/*
 * Shows a list of users and hands the one tapped back to the calling screen as its result. When
 * the network is available and the app is not probational, it shows a progress dialog, calls
 * connectDatabase, and loads rows through events handled by eventSubscriber; otherwise it reads
 * users from the local DAO at once. A successful Result starts UserListTask with the returned
 * connection, a List<User> event fills the list, and a String event reports an error. The users
 * list is shared by the adapter, the subscriber and the click handler.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnevel.sale.adapter.UserAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.UserListTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 用户列表
 */
public class UserListActivity extends BaseActivity
{
    /** 列表 */
    private ListView listView;

    /** 列表适配器 */
    private UserAdapter adapter;

    /** 数据 */
    private List<User> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTopBarTitle(getString(R.string.user_list));
        // Registered before the online load begins, so the subscriber is in place to receive its
        // events.
        EventBusHelper.register(this, eventSubscriber);

        // In the online branch this stays empty, so the adapter starts with no rows and they
        // arrive later through the List<User> event.
        List<User> list = new ArrayList<>();
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational())
        {
            progressDialog.show();
            connectDatabase();
        }
        else
        {
            list = daoSession.getUserDao().queryBuilder().list();
        }

        users.addAll(list);
        listView = (ListView) findViewById(R.id.lv_data);
        // The adapter wraps the same users list, so later changes to users need only
        // notifyDataSetChanged.
        adapter = new UserAdapter(UserListActivity.this, users);
        listView.setAdapter(adapter);
        setupItemClickListener();
    }

    private EventSubscriber eventSubscriber = new EventSubscriber()
    {
        @Subscribe
        public void onEvent(Result result)
        {
            if ("SQL_SUCCESS".equals(result.getCode()))
            {
                if (result.isSuccess())
                {
                    // The connection is kept in the dbConnection field before UserListTask runs
                    // with it.
                    dbConnection = result.getConn();
                    new UserListTask(dbConnection).execute();
                }
                else
                {
                    dismissProgressDialog();
                    snackbar = createErrorSnackbar(listView, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The retry action falls back to local data and replaces the list
                            // contents instead of appending to them.
                            List<User> list = daoSession.getUserDao().queryBuilder().list();

                            users.clear();
                            users.addAll(list);
                            adapter.notifyDataSetChanged();
                            snackbar.dismiss();
                        }
                    });
                }
            }
        }

        @Subscribe
        public void onEvent(List<User> users)
        {
            dismissProgressDialog();
            // The qualified name is needed because the parameter shadows the field; rows are
            // appended without clearing.
            UserListActivity.this.users.addAll(users);
            adapter.notifyDataSetChanged();
        }

        @Subscribe
        public void onEvent(String errorMsg)
        {
            dismissProgressDialog();
            showToast(errorMsg);
        }
    };

    private void setupItemClickListener()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent data = new Intent();
                // The position indexes users directly, which matches the adapter's backing list;
                // the cast throws ClassCastException if User is not Parcelable.
                data.putExtra("user", (Parcelable) users.get(position));
                setResult(Activity.RESULT_OK, data);
                finishWithAnimation();
            }
        });
    }

}
