/*
 * Shows a brand list and returns the tapped brand to the caller. When the network is up and the
 * app is not probational, it connects to a database and fills the list from events delivered to
 * eventHandler. Otherwise it reads brands from the local DAO right away. The brands list is shared
 * with the adapter, so the event handlers append to it and call notifyDataSetChanged to refresh
 * the view, dismissing the progress dialog shown while connecting.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnevel.sale.adapter.BrandAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Brand;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.BrandLoadTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class BrandListActivity extends BaseActivity {
    private ListView brandListView;
    private List<Brand> brands = new ArrayList<>();
    private BrandAdapter brandAdapter;


    private EventSubscriber eventHandler = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // Results with any other code are ignored here.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    // The connection is kept in the inherited field, and the load task is started
                    // with that same connection.
                    dbConnection = result.getConn();
                    //加载数据
                    new BrandLoadTask(dbConnection).execute();
                } else {
                    dismissProgressDialog();

                    // The indefinite snackbar stays until its retry action reshows the progress
                    // dialog and reconnects, so a new Result event comes back through this same
                    // handler.
                    Snackbar.make(findViewById(android.R.id.content), "数据库连接失败", Snackbar.LENGTH_INDEFINITE)
                            .setAction("重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressDialog.show();
                                    connectDatabase();
                                }
                            }).show();
                }
            }
        }

        @Subscribe
        public void onEvent(List<Brand> brandList) {
            dismissProgressDialog();

            // Appends rather than replaces, so each delivered list adds to what is already shown.
            brands.addAll(brandList);
            brandAdapter.notifyDataSetChanged();
        }

        @Subscribe
        public void onEvent(String message) {
            dismissProgressDialog();
            showToast(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTopBarTitle(getString(R.string.brand_list));

        // Registering before connectDatabase lets the handler receive events posted once the
        // connection attempt finishes.
        EventBusHelper.register(this, eventHandler);

        List<Brand> localBrands = new ArrayList<>();
        // In the online branch localBrands stays empty, so the addAll below adds nothing and the
        // list fills only when brand events arrive.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        } else {
            localBrands = daoSession.getBrandDao().queryBuilder().list();
        }
        brands.addAll(localBrands);

        brandListView = (ListView) findViewById(R.id.lv_data);
        // The adapter wraps the same brands list that the event handlers modify.
        brandAdapter = new BrandAdapter(this, brands);
        brandListView.setAdapter(brandAdapter);

        initItemClickListener();
    }

    private void initItemClickListener() {
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position indexes brands directly because the adapter is backed by that list; the
                // cast relies on Brand being Parcelable.
                intent.putExtra("brand", (Parcelable) brands.get(position));
                setResult(Activity.RESULT_OK, intent);
                finishWithAnimation();
            }
        });
    }
}
