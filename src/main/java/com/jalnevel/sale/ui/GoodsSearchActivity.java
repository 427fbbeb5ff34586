/*
 * Lets the user look up goods by text or scanned code and returns the tapped one to the caller
 * under "goods". When offline, in trial mode or without a remote connection, the list comes from
 * the local goods DAO, capped at 200 rows, with stock quantities for the current branch. Otherwise
 * GetGoodsTask2 queries the remote database and the results arrive through resultListener. Local
 * queries run on worker threads and post message 111 to the handler, which swaps goodsList on the
 * main thread. Scans, from the camera screen or from ScanEvent, arrive as message 11 and look the
 * code up by exact barcode or item number.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jalnevel.sale.adapter.GoodsListAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class GoodsSearchActivity extends BaseActivity {
    private Button  searchButton, codeButton;
    private EditText searchInput;
    private ListView listView;
    private QueryBuilder<Goods> goodsQuery;
    private GoodsDao goodsDao;
    private GoodsListAdapter goodsAdapter = null;
    /**
     * Backing list of the adapter; every change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<Goods> goodsList = new ArrayList<>();
    private GetGoodsTask2 searchTask;
    /**
     * Set on each tap and used by a 2005 result to replace that row.
     */
    private int selectedIndex;    //点击的位置
    /**
     * An empty supplier, passed to SaleGoodsHelper when a scan is resolved.
     */
    private  Supcust supplier=new Supcust();
    private ScanEvent scanEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goods_list);
        EventBusHelper.register(this,resultListener);
        setTopBarTitle("商品查询");
        searchInput = (EditText) findViewById(R.id.et_text);
        searchInput.setHint(getString(R.string.goods_list_search_hint));
        searchButton = (Button) findViewById(R.id.btn_search);
        codeButton = (Button) findViewById(R.id.btn_code);
        listView = (ListView) findViewById(R.id.lv_goods);
        // With AppConfig.scanEnabled on, the camera button is shown and no ScanEvent is made, so
        // scanEvent stays null.
        if (AppConfig.scanEnabled) {
            codeButton.setVisibility(View.VISIBLE);
        } else {
            // handler is a field initialiser, so it already exists when this runs.
            scanEvent = new ScanEvent(this, handler, 11);
        }
        EventBusHelper.register(this,resultListener);
        goodsDao = daoSession.getGoodsDao();
        goodsAdapter = new GoodsListAdapter(getActivity(), goodsList);
        listView.setAdapter(goodsAdapter);
        // Offline or in trial mode, the first 200 local goods are loaded on a worker thread;
        // message 111 closes the dialog.
        if(!NetworkUtils.isNetworkAvailable(getActivity())||BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    goodsQuery=goodsDao.queryBuilder();
                    List<Goods> goodses = goodsQuery.limit(200).list();
                    loadGoodsWithStock(goodses);
                    // This second 111 carries no list, so the handler only closes the dialog and
                    // re-notifies the adapter.
                    handler.sendEmptyMessage(111);
                }
            }).start();
        } else {
            // The remote list and the connection for later searches come with SQL_SUCCESS.
            connectDatabase();
        }
        bindListeners();
    }

    /**
     * Changes the adapter's list, so it must run on the main thread.
     */
    private void refreshList(List<Goods> goods) {
        goodsList.clear();
        goodsList.addAll(goods);
        goodsAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //获取点击是哪条，然后传递过去
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes goodsList directly, because the adapter is built on that list.
                Goods goods = goodsList.get(position);
                selectedIndex = position;
                Intent intent = new Intent();
                intent.putExtra("goods", goods);
                try {
                    setResult(Activity.RESULT_OK, intent);
                    finishWithAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//扫描
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The camera screen's result comes back with code 1001 and is replayed as a scan
                // message.
                startActivityForResult(intent, 1001);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search IME action triggers a search and is reported as handled; other
                // actions get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void search() {

        // When SP_USER_RIGHT is on, searching needs the goods-look permission; without that
        // setting every user may search.
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
            boolean goods_look= BaseApplication.getInstance().getPermission().isGoods_look();
            if(!goods_look){
                showToast("当前用户无浏览商品操作权限");
                return;
            }
        }
        // The input is wrapped in % wildcards for SQL LIKE, so "ab" becomes "%ab%" and matches
        // "xaby".
        final String likeText = "%" + searchInput.getText().toString() + "%";
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();
        GoodsDialogUtil.hideKeyboard(getActivity());
        searchInput.clearFocus();
        // The local path is also taken while no remote connection has been set, for example before
        // a successful SQL_SUCCESS result.
        if(!NetworkUtils.isNetworkAvailable(getActivity())||BaseApplication.getInstance().isProbational()||dbConnection==null) {
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    goodsQuery=goodsDao.queryBuilder();
                    // A row matches if any one of barcode, name, item number, GoodsPY or spec
                    // contains the text; the result is capped at 200 rows.
                    goodsQuery.whereOr(GoodsDao.Properties.Barcode.like(likeText), GoodsDao.Properties.Goodsname.like(likeText),
                            GoodsDao.Properties.Item_subid.like(likeText), GoodsDao.Properties.GoodsPY.like(likeText), GoodsDao.Properties.Spec.like(likeText)).limit(200);
                    List<Goods> goodses = goodsQuery.list();
                    loadGoodsWithStock(goodses);
                    handler.sendEmptyMessage(111);
                }
            }).start();
        }else{
            // Remote search for the current branch; its rows are handled in resultListener and
            // appended to the list just cleared.
            searchTask = new GetGoodsTask2(dbConnection, likeText, "", "", "", branch.getBranch_no(), 4, 0);
            searchTask.execute();
        }
    }

    /**
     * Always called on a worker thread. For each goods it reads the stock row of the current
     * branch and copies its quantity; with SP_STOCK_HAS_UNIT on, the row must also have the goods'
     * unit or "*". Goods with no matching row keep their qty, and when several rows match the
     * first one listed is used.
     */
    private void loadGoodsWithStock(List<Goods> goodses) {
        StockDao stockDao = daoSession.getStockDao();
        boolean have_unit = BaseApplication.getInstance().getSettings().getBoolean("SP_STOCK_HAS_UNIT", false);
        for (Goods goods : goodses) {
            QueryBuilder<Stock> stock;
            if (have_unit) {
                stock = stockDao.queryBuilder()
                        .where(StockDao.Properties.Item_id.eq(goods.getItem_id()),
                                StockDao.Properties.Branch_no.eq(branch.getBranch_no()),
                                stockDao.queryBuilder().or(StockDao.Properties.Unit.eq(goods.getUnit()),
                                        StockDao.Properties.Unit.eq("*")));
            } else {
                stock = stockDao.queryBuilder()
                        .where(StockDao.Properties.Item_id.eq(goods.getItem_id()),
                                StockDao.Properties.Branch_no.eq(branch.getBranch_no()));
            }
            // count and list each run their own query, so every goods with stock costs two
            // lookups.
            if (stock.count() > 0) {
                goods.setQty(stock.list().get(0).getStock_qty());
            }
        }
        // The goods are handed to the main thread, where message 111 replaces goodsList with them.
        handler.obtainMessage(111, goodses).sendToTarget();
    }

    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity, the
     * main thread; worker threads use it to hand results back.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111: {
                    dismissProgressDialog();
                    // A null obj means the message only closes the dialog and refreshes the
                    // adapter.
                    if (msg.obj != null) {
                        refreshList((List<Goods>) msg.obj);
                    }
                    goodsAdapter.notifyDataSetChanged();
                }
                break;
                case 11: {// 扫描成功
                    BaseApplication.getInstance().playRingtone();
                    // The scanned text is put in the search box and then looked up by exact
                    // barcode or item number, not by the LIKE search.
                    String keyword = msg.obj.toString();
                    searchInput.setText(keyword);
                    if(!NetworkUtils.isNetworkAvailable(getActivity())||BaseApplication.getInstance().isProbational()||dbConnection==null) {
                        List<Goods> goods=goodsDao.queryBuilder().whereOr(GoodsDao.Properties.Barcode.eq(keyword),GoodsDao.Properties.Item_subid.eq(keyword)).list();
                        // Exactly one match goes to SaleGoodsHelper.loadGoodsWithStock, or is only
                        // listed while AppConfig.syncing is on; zero or several matches go to
                        // SaleGoodsHelper.pickGoods.
                        if (goods.size() == 1) {
                            if (AppConfig.syncing == false) {
                                SaleGoodsHelper.loadGoodsWithStock(getActivity(), goods.get(0), dbConnection,branch, android.R.attr.type,supplier);
                            } else {
                                refreshList(goods);
                            }
                        } else {
                            SaleGoodsHelper.pickGoods(goods, getActivity(), dbConnection,branch, android.R.attr.type,supplier);
                        }
                    }else {
                        // Remote code lookup; android.R.attr.type is passed as the request type,
                        // and resultListener compares code-lookup result types against the same
                        // value.
                        GetGoodsTask2 task2 = new GetGoodsTask2(dbConnection, "", keyword, "", "", branch.getBranch_no(), 2, android.R.attr.type);
                        task2.execute();
                    }
                }
            }
        }
    };

    private EventSubscriber resultListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                // A working connection is kept for later searches and the full remote list is
                // loaded; a failed one falls back to the first 200 local goods.
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                    searchTask = new GetGoodsTask2(dbConnection, "", "", "", "", branch.getBranch_no(), 4, 0);
                    searchTask.execute();
                }else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            goodsQuery=goodsDao.queryBuilder();
                            List<Goods> goodses = goodsQuery.limit(200).list();
                            loadGoodsWithStock(goodses);
                            handler.sendEmptyMessage(111);
                        }
                    }).start();

                }
            }
            // Rows for a type-0 request are appended rather than replacing the list, which search
            // clears beforehand.
            if ("SQL_GOODS".equals(result.getCode()) && result.getType() == 0) {
                dismissProgressDialog();
                goodsList.addAll(result.getGoodses());
                goodsAdapter.notifyDataSetChanged();
            }
            if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == android.R.attr.type) {
                dismissProgressDialog();
                List<Goods> goods = result.getGoodses();
                // Same single-or-pick rule as a local scan.
                if (goods.size() == 1) {
                    if (AppConfig.syncing == false) {
                        SaleGoodsHelper.loadGoodsWithStock(getActivity(), goods.get(0), dbConnection,branch, android.R.attr.type,supplier);
                    } else {
                        refreshList(goods);
                    }
                } else {
                    SaleGoodsHelper.pickGoods(goods, getActivity(), dbConnection,branch, android.R.attr.type,supplier);
                }
            }
            // SQL_GOODS_ID results replace the list outright.
            if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == android.R.attr.type) {
                dismissProgressDialog();
                List<Goods> goods = result.getGoodses();
                refreshList(goods);
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2005) {
                Goods goods = data.getParcelableExtra("good");
                // Replaces the row at the last tapped position with the goods returned under
                // "good".
                goodsList.remove(selectedIndex);
                goodsList.add(selectedIndex, goods);
                goodsAdapter.notifyDataSetChanged();
            }
            if (requestCode == 1001) {
                // The camera text under "result" is sent as message 11, so a camera scan takes the
                // same path as a ScanEvent scan.
                Bundle bundle = data.getExtras();
                //显示扫描到的内容
                Message msg = new Message();
                msg.what = 11;
                msg.obj = (bundle.getString("result"));
                handler.sendMessage(msg);
            }
        }
    }

    // 物理键返回PDA扫描按钮回调
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key code is handed to ScanConnect first, and the event still goes on to default key
        // handling.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // scanEvent is null when AppConfig.scanEnabled was on, so there is nothing to stop then.
        if (scanEvent != null) {
            scanEvent.scan_stop();
        }
    }

}
