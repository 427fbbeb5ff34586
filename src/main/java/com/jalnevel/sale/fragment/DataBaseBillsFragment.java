/*
 * Shows remote bill headers (Master) in a sticky-header list, newest first, and opens
 * BillsDetailActivity for a tapped bill. Loading starts when the SQL_SUCCESS event supplies a
 * connection, and it runs again after a successful SQL_BILL event, such as the one
 * AllotPriceFragment posts after saving offline. Searches and filtered queries start MasterTask
 * only when the network is available and the app is not in probation; otherwise nothing happens.
 * Every SQL_MASTER result replaces the whole list.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.sale.adapter.MasterAdapter;
import com.jalnevel.sale.base.BaseFragment;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.task.MasterTask;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.BillsDetailActivity;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressLint("ValidFragment")
public class DataBaseBillsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private StickyListHeadersListView listView;

    private EditText searchText;

    /**
     * Backs the adapter; it is replaced in place, so the adapter keeps the same list object.
     */
    private ArrayList<Master> masters = new ArrayList<Master>();

    private MasterAdapter billAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bills, null);
        EventBusHelper.register(this, resultListener);
        searchText = (EditText) view.findViewById(R.id.et_text);
        listView = (StickyListHeadersListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setStickyHeaderTopOffset(-20);
        // The adapter outlives the view, so a recreated view gets the existing adapter back.
        if (billAdapter != null) {
            listView.setAdapter(billAdapter);
        }
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    consumed = true;
                }
                return consumed;
            }
        });
        return view;
    }
    
    /**
     * Creates the adapter on the first result and only notifies it afterwards.
     */
    private void refreshAdapter(){
        if(billAdapter == null ){
            billAdapter = new MasterAdapter(getActivity(), masters, 1);
            listView.setAdapter(billAdapter);
        }else{
            billAdapter.notifyDataSetChanged();
        }
    }

    private EventSubscriber resultListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result event) {
            if ("SQL_SUCCESS".equals(event.getCode()) && event.isSuccess()) {
                dbConnection = event.getConn();
                // First load with all filters empty.
                new MasterTask(dbConnection, "", "", "", 1).execute();
            }

            if ("SQL_MASTER".equals(event.getCode())) {
                dismissProgressDialog();
                List<Master> list = event.getMasterList();
                masters.clear();
                // newest bills first
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(final Object o1, final Object o2) {
                        return compareMasters((Master) o1, (Master) o2);
                    }

                    public int compareMasters(Master m1, Master m2) {
                        Long d1 = DateUtils.parseDate(m1.getOptime()).getTime();
                        Long d2 = DateUtils.parseDate(m2.getOptime()).getTime();
                        // Descending by time: a bill at 10:00 sorts before one at 09:00.
                        return d2.compareTo(d1);
                    }
                });
                masters.addAll(list);
                refreshAdapter();
            }
            if ("SQL_BILL".equals(event.getCode())) {
                dismissProgressDialog();
                if (event.isSuccess()) {
                    // Any successful save posted as SQL_BILL reloads the list with empty filters.
                    new MasterTask(dbConnection, "", "", "", 1).execute();
                }
            }

        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes masters directly, in the sorted order shown.
        Master master = masters.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bills", master);
        // isNetwork true makes AllotPriceFragment's read-only view skip the local rows and wait
        // for the detail query.
        bundle.putBoolean("isNetwork", true);
        startActivityWithAnimation(getActivity(), BillsDetailActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        search();
    }
    private void search() {
        if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational()) {
            // The text is wrapped in % on both sides, e.g. "abc" becomes "%abc%", and is passed as
            // MasterTask's third argument.
            String text = "%" + searchText.getText().toString() + "%";
            searchText.clearFocus();
            new MasterTask(dbConnection, "", "", text, 1).execute();
        }
    }
    /**
     * Runs MasterTask with the given bill type and date and an empty text filter, under the same
     * network and probation gate as search.
     */
    public void queryBills(String billType, String billDate) {
        if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational()) {
            new MasterTask(dbConnection, billType, billDate, "", 1).execute();
        }
    }
}
