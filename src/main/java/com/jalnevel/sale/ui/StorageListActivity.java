/*
 * Lets the user pick a branch (storage location) and returns it as the "branch" result extra.
 * Branches come from one of three sources: the intent's list when isFirst is set, the remote
 * database via connectDatabase and BranchLoadTask when online and not probational, or the local
 * DAO otherwise. allBranches keeps the full set and branchList holds what the adapter shows.
 * Searching rebuilds branchList from allBranches, and every load resets both lists before the
 * adapter is notified.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalnevel.sale.adapter.BranchAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.BranchLoadTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Results reach this screen as bus events on eventListener, registered in onCreate before any load
 * starts.
 */
public class StorageListActivity extends BaseActivity {

    private ListView listView;
    private BranchAdapter branchAdapter;
    /**
     * Backs the adapter and is mutated in place (clear/addAll); replacing the reference would
     * leave the adapter showing a stale list.
     */
    private List<Branch> branchList = new ArrayList<>();
    /**
     * Master copy used as the source for filtering; every load must refill it as well, or search
     * would run on old data.
     */
    private List<Branch> allBranches = new ArrayList<>();
    private EditText searchEdit;
    private LinearLayout searchLayout;
    private Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTopBarTitle(getString(R.string.main_btn_storage));
        boolean isFirst = getIntent().getExtras().getBoolean("isFirst");
        EventBusHelper.register(this, eventListener);
        if (isFirst) {
            // With isFirst set the "list" extra must be present, since addAll on a null list
            // throws NullPointerException.
            ArrayList<Branch> branchList2 = getIntent().getExtras().getParcelableArrayList("list");
            branchList.addAll(branchList2);
            allBranches.addAll(branchList);
        } else {
            List<Branch> branchList2 = new ArrayList<>();
            // In the online path branchList2 stays empty, so the list starts blank and is filled
            // later by the List<Branch> event.
            if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
                connectDatabase();
            } else {
                branchList2 = daoSession.getBranchDao().queryBuilder().list();
            }
            branchList.addAll(branchList2);
            allBranches.addAll(branchList);
        }

        listView = (ListView) findViewById(R.id.lv_data);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchEdit = (EditText) findViewById(R.id.et_text);
        searchEdit.setHint(R.string.input_storage_search);
        searchButton = (Button) findViewById(R.id.btn_search);
        searchLayout.setVisibility(View.VISIBLE);
        branchAdapter = new BranchAdapter(this, branchList);

        listView.setAdapter(branchAdapter);
        bindListeners();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent mIntent = new Intent();
                // position indexes the filtered branchList, so the returned branch is the row the
                // user actually sees.
                mIntent.putExtra("branch", (Parcelable) branchList.get(position));
                setResult(Activity.RESULT_OK, mIntent);
                finishWithAnimation();
            }
        });
        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterBranches();
                    return true;
                } else {
                    return false;
                }
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBranches();
            }
        });
    }

    /**
     * Trimmed text is matched as a case-sensitive substring of either the branch name or number.
     * For example "01" keeps a branch numbered "0012". Empty text restores the full list from
     * allBranches.
     */
    private void filterBranches() {
        String strBranch = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(strBranch)) {
            branchList.clear();
            for (Branch branch : allBranches) {
                if (branch.getBranch_name().contains(strBranch) || branch.getBranch_no().contains(strBranch)) {
                    branchList.add(branch);
                }
            }
            branchAdapter.notifyDataSetChanged();
        } else {
            branchList.clear();
            branchList.addAll(allBranches);
            branchAdapter.notifyDataSetChanged();
        }
    }

    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                // On success the connection is stored for later use and branches load
                // asynchronously; they arrive through the List<Branch> handler below.
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                    new BranchLoadTask(dbConnection).execute();
                } else {
                    dismissProgressDialog();
                    snackbar = createErrorSnackbar(listView, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The snackbar action falls back to the local DAO copy, refilling both
                            // lists so search works on the offline data.
                            QueryBuilder<Branch> branches = daoSession.getBranchDao().queryBuilder();
                            branchList.clear();
                            branchList.addAll(branches.list());
                            allBranches.clear();
                            allBranches.addAll(branchList);
                            branchAdapter.notifyDataSetChanged();
                            snackbar.dismiss();
                        }});
                }
            }
        }
        ;

        @Subscribe
        public void onEvent(List<Branch> branches) {
            dismissProgressDialog();
            branchList.clear();
            branchList.addAll(branches);
            allBranches.clear();
            allBranches.addAll(branchList);
            branchAdapter.notifyDataSetChanged();
        }
        ;

        @Subscribe
        public void onEvent(String errmsg) {
            dismissProgressDialog();
            showToast(errmsg);
        }
        ;
    };
}
