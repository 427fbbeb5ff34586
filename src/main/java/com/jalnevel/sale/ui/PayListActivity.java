/*
 * Shows the stored Other records of type 2 as a pick list and returns the tapped record to the
 * caller. When the network is up and the app is not probational, onCreate shows the progress
 * dialog and calls connectDatabase, and the event subscriber handles what follows. A successful
 * "SQL_SUCCESS" result starts OtherTask with "2", and a List<Other> event is appended to the list.
 * Otherwise the rows come from the local DAO filtered on Type == 2, as they also do when the user
 * taps the error snackbar after a failed connection.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnevel.sale.adapter.OtherAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.dao.OtherDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.OtherTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PayListActivity extends BaseActivity {

    private ListView listView;
    private OtherAdapter otherAdapter;
    private List<Other> others = new ArrayList<>();

    private EventSubscriber eventSubscriber = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result result) {
            // Result events whose code is not "SQL_SUCCESS" pass through here with no action.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    PayListActivity.this.dbConnection = result.getConn();
                    new OtherTask(PayListActivity.this.dbConnection, "2").execute();
                } else {
                    dismissProgressDialog();
                    PayListActivity.this.snackbar = createErrorSnackbar(listView, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QueryBuilder<Other> query = daoSession.getOtherDao().queryBuilder()
                                    .where(OtherDao.Properties.Type.eq(2));
                            // Clearing first means repeated taps on the snackbar replace the rows
                            // instead of duplicating them.
                            others.clear();
                            others.addAll(query.list());
                            otherAdapter.notifyDataSetChanged();
                            snackbar.dismiss();
                        }
                    });
                }
            }
        }

        @Subscribe
        public void onEvent(List<Other> others) {
            dismissProgressDialog();
            // This appends rather than replaces; in the online path the list is still empty at
            // this point because onCreate added no rows.
            PayListActivity.this.others.addAll(others);
            otherAdapter.notifyDataSetChanged();
        }

        @Subscribe
        public void onEvent(String result) {
            // Any String event ends the loading state and shows its text.
            dismissProgressDialog();
            showToast(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTopBarTitle(getString(R.string.pay_list));
        EventBusHelper.register(this, eventSubscriber);

        // Stays empty in the online path, so the addAll below adds nothing and the rows arrive
        // later through the subscriber.
        List<Other> tmpOthers = new ArrayList<Other>();
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        } else {
            tmpOthers = daoSession.getOtherDao().queryBuilder()
                    .where(OtherDao.Properties.Type.eq(2))
                    .list();
        }

        this.others.addAll(tmpOthers);
        listView = (ListView) this.findViewById(R.id.lv_data);
        // The adapter holds this same list instance, so the subscriber only changes others and
        // calls notifyDataSetChanged.
        otherAdapter = new OtherAdapter(this, this.others);
        listView.setAdapter(otherAdapter);
        bindItemClick();
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes the shared list, so the caller receives the record shown on
                // that row under key "other" with RESULT_OK.
                intent.putExtra("other", (Parcelable) PayListActivity.this.others.get(position));
                setResult(Activity.RESULT_OK, intent);
                finishWithAnimation();
            }
        });
    }
}
