/*
 * Shows a list of colors and returns the tapped one to the caller as the Parcelable extra "color"
 * with RESULT_OK. When online and isProbational is false, it connects to the database; the
 * SQL_SUCCESS event then runs ColorQueryTask, and the List<Color> event appends the rows.
 * Otherwise the rows come at once from the local Color DAO. A failed connection leaves an
 * indefinite snackbar whose retry button shows the dialog and connects again.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnevel.sale.adapter.ColorAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Color;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.ColorQueryTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ColorListActivity extends BaseActivity {
    private ListView listView;
    private ColorAdapter colorAdapter;
    private List<Color> colors = new ArrayList<Color>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTopBarTitle(getString(R.string.color_list));
        // Stays empty when online, since the rows then arrive later through the event listener.
        List<Color> cursor_colors = new ArrayList<Color>();
        EventBusHelper.register(this, colorEventListener);
        if (NetworkUtils.isNetworkAvailable(this)
                && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        } else {
            cursor_colors = daoSession.getColorDao().queryBuilder().list();
        }
        colors.addAll(cursor_colors);
        listView = (ListView) findViewById(R.id.lv_data);
        colorAdapter = new ColorAdapter(this, colors);
        listView.setAdapter(colorAdapter);
        bindItemClick();
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Color must be Parcelable for this cast; the position indexes colors directly,
                // the same list the adapter displays.
                intent.putExtra("color", (Parcelable) colors.get(position));
                setResult(RESULT_OK, intent);
                finishWithAnimation();
            }
        });
    }

    private EventSubscriber colorEventListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    // The progress dialog stays up until the list event or a String message closes
                    // it.
                    dbConnection = result.getConn();
                    new ColorQueryTask(dbConnection).execute();
                } else {
                    dismissProgressDialog();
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
        public void onEvent(List<Color> list) {
            dismissProgressDialog();
            // Rows are appended to what is already shown, not replaced.
            colors.addAll(list);
            colorAdapter.notifyDataSetChanged();
        }

        @Subscribe
        public void onEvent(String msg) {
            dismissProgressDialog();
            showToast(msg);
        }
    };
}
