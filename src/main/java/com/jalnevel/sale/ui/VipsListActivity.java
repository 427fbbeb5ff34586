/*
 * Lists members, lets the user search them, and returns the tapped one as the vip extra. With a
 * network and a non-probational app, it connects to the database. The Result event then stores the
 * connection and runs a VipSearchTask with an empty keyword; a List<Vips> event fills the list,
 * and a String event shows an error. Otherwise up to 200 rows come from the local Vips table, and
 * any search made while no connection is stored queries that table.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import com.jalnevel.sale.adapter.VipsAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Vips;
import com.jalnevel.sale.dao.VipsDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.VipSearchTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lets the user find a member by number, name or phone and returns it as the "vip" extra with
 * RESULT_OK.
 */
public class VipsListActivity extends BaseActivity {

    private ListView listView;
    private EditText searchEdit;
    private VipsAdapter vipsAdapter;
    /**
     * Shared with vipsAdapter; item clicks index into it, so it has to hold the rows on screen.
     */
    private List<Vips> vipsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTopBarTitle(getString(R.string.vip_list));
        // Registered before any search starts, so events from the connection and the tasks reach
        // eventListener.
        EventBusHelper.register(this, eventListener);

        listView = (ListView) findViewById(R.id.lv_data);
        searchEdit = (EditText) findViewById(R.id.et_text);
        searchEdit.setHint(R.string.vip_search_hint);
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        vipsAdapter = new VipsAdapter(this, vipsList);
        listView.setAdapter(vipsAdapter);

        // Online the members arrive as a List<Vips> event; offline they come from the local table.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            // The progress dialog stays up until one of the events below dismisses it.
            progressDialog.show();
            connectDatabase();
        } else {
            // Offline, only the first 200 local members are shown.
            vipsAdapter.addVips(daoSession.getVipsDao().queryBuilder().limit(200).list());
        }
        bindListeners();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped position indexes vipsList, the list the adapter shows, and the member
                // is passed as a Parcelable.
                intent.putExtra("vip", (Parcelable) vipsList.get(position));
                setResult(Activity.RESULT_OK, intent);
                finishWithAnimation();
            }
        });
        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; any other action is left to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // "138" becomes "%138%", so LIKE matches it anywhere in the number, name or phone.
        String keyword = "%" + searchEdit.getText().toString().trim() + "%";
        // Old rows are cleared and the list redrawn before new results arrive, so the list stays
        // empty while a remote search runs.
        vipsList.clear();
        vipsAdapter.notifyDataSetChanged();
        // A stored connection exists only after a successful Result event; without one, a local
        // LIKE query runs over number, name and phone, capped at 200 rows.
        if (dbConnection != null) {
            progressDialog.show();
            new VipSearchTask(dbConnection, keyword).execute();
        } else {
            vipsAdapter.addVips(daoSession.getVipsDao().queryBuilder()
                    .whereOr(VipsDao.Properties.Vips_no.like(keyword), VipsDao.Properties.Vips_name.like(keyword),
                            VipsDao.Properties.Phone.like(keyword))
                    .limit(200).list());
        }
    }

    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // Only Result events with code SQL_SUCCESS are handled; all others are ignored.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    // The connection is kept for later searches, and the first task runs with an
                    // empty keyword.
                    dbConnection = result.getConn();
                    new VipSearchTask(dbConnection, "").execute();
                } else {
                    dismissProgressDialog();
                    // A failed connection ends the wait and shows a snackbar on the list.
                    showSnackbar(listView);
                }
            }
        }

        @Subscribe
        public void onEvent(List<Vips> vips) {
            dismissProgressDialog();
            // Old rows are dropped before the new ones go in, so each result replaces the list.
            vipsList.clear();
            vipsAdapter.addVips(vips);
        }

        @Subscribe
        public void onEvent(String errmsg) {
            dismissProgressDialog();
            showToast(errmsg);
        }
    };
}
