/*
 * Lets the user pick goods for a stock allotment and hands the chosen set back to the caller when
 * leaving. Goods come from a remote database through GetGoodsTask2 when the network is up and the
 * app is not probational; otherwise they come from local greenDAO queries. Remote results arrive
 * as Result events on the event bus, while local loads run on worker threads and post message 111
 * to messageHandler, which also receives scanned barcodes as message 11. Both paths feed
 * displayedGoods and the parallel goodsKeys list. Picks are recorded in chosenGoodsMap, which
 * handleBack returns under "list".
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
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
import com.jalnevel.sale.adapter.GoodsAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodsAllotSelectActivity extends BaseActivity {


    private EditText searchField;// 查询框
    private Button searchButton;// 查询按钮
    private ListView goodsListView;// 商品列表
    private GoodsAdapter goodsAdapter = null;// 商品适配器
    private ScanEvent scanEvent;// 扫描对象

    private GoodsDao goodsDao;
    private QueryBuilder<Goods> goodsQuery;
    /**
     * Backing list of the adapter; index i here must line up with index i in goodsKeys, because
     * addGoodsAt looks up a key's index and uses it to reach the displayed item.
     */
    private ArrayList<Goods> displayedGoods = new ArrayList<>();// 商品显示列表
    private GetGoodsTask2 queryTask;

    /**
     * Keys from GoodsDialogUtil.buildGoodsKey, kept parallel to displayedGoods: appended in
     * addGoodsToLists, inserted at 0 in addGoodsAt and rebuilt from displayedGoods after a local
     * load.
     */
    private List<String> goodsKeys = new ArrayList<>();// 商品键列表
    /**
     * Chosen goods keyed by goods key; a LinkedHashMap, so the list returned in handleBack follows
     * the order in which keys were first put.
     */
    private Map<String, Goods> chosenGoodsMap = new LinkedHashMap<>();// 商品选择map
    private String lastBarcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_select);

        setTopBarTitle(getString(R.string.goods_list_info_choose));
        setSubmitText(getString(R.string.goods_filter_by_type));
        // The caller must supply a "list" parcelable extra; getExtras() is dereferenced directly,
        // so starting this screen without extras fails here.
        chosenGoodsMap = GoodsDialogUtil.goodsListToMap(getIntent()
                    .getExtras().getParcelableArrayList("list"));

        searchField = (EditText) findViewById(R.id.et_text);
        searchButton = (Button) findViewById(R.id.btn_search);
        goodsListView = (ListView) findViewById(R.id.lv_goods);

        EventBusHelper.register(this, eventListener);

        // 初始化扫描
        if (!AppConfig.scanEnabled) {
            // The scanner is created only when AppConfig.scanEnabled is false; its results are
            // delivered to messageHandler with what = 11.
            scanEvent = new ScanEvent(this, messageHandler, 11);
        }

        // 初始化适配器
        goodsDao = daoSession.getGoodsDao();
        goodsQuery = goodsDao.queryBuilder().limit(200);

        goodsAdapter = new GoodsAdapter(this, displayedGoods);
        goodsListView.setAdapter(goodsAdapter);

        bindListeners();

        // The dialog stays up until a message 111, a goods Result event, a failed connection or a
        // String error event dismisses it.
        progressDialog.show();
        if (NetworkUtils.isNetworkAvailable(GoodsAllotSelectActivity.this) && !BaseApplication.getInstance().isProbational()) {
            // Online path: the initial list is requested once the connection succeeds, in the
            // SQL_SUCCESS branch of eventListener.
            connectDatabase();
        } else {
            // Offline path: the first 200 local goods are read off the main thread and posted back
            // as message 111, since the adapter list may only be touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    goodsQuery = goodsDao.queryBuilder().limit(200);
                    List<Goods> list = goodsQuery.list();
                    fillStockQty(list);
                    messageHandler.obtainMessage(111, list).sendToTarget();
                }
            }).start();
        }

    }

    private void bindListeners() {
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes displayedGoods directly because that list is the adapter's
                // own backing list.
                final Goods goods = displayedGoods.get(i);
                DialogHelper.showAllotPriceDialog(getActivity(), goods, chosenGoodsMap, new DialogHelper.OkCallback() {

                    @Override
                    public void onSure() {
                        goodsAdapter.notifyDataSetChanged();
                    }

                });
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSearch();
            }

        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                // Only the IME search action is consumed; returning false for other actions leaves
                // the default editor handling in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    result = true;
                }

                return result;
            }

        });
    }

    /**
     * 选择商品信息
     *
     * @param goodsList 商品列表
     */
    private void chooseGoods(final List<Goods> goodsList) {
        // A single match is added without asking; otherwise the user chooses from a dialog, and an
        // empty list shows a dialog with no items.
        if (goodsList.size() == 1) {
            addGoodsAt(goodsList, 0);
        } else {
            DialogHelper.showGoodsListDialog(GoodsAllotSelectActivity.this, goodsList,
                    new DialogHelper.ItemCallback() {

                        @Override
                        public void onItemSelect(int i) {
                            addGoodsAt(goodsList, i);
                        }

                    });
        }
    }

    private void doSearch() {
        // Wraps the text for SQL LIKE, e.g. "tea" becomes "%tea%"; an empty field becomes "%%",
        // which matches every row up to the 200 limit.
        final String keyword = "%" + searchField.getText().toString() + "%";
        searchField.clearFocus();
        GoodsDialogUtil.hideKeyboard(this);

        progressDialog.show();
        if (NetworkUtils.isNetworkAvailable(GoodsAllotSelectActivity.this) && !BaseApplication.getInstance().isProbational()) {
            // The remote result comes back later as a Result event on eventListener, not as a
            // return value.
            queryTask = new GetGoodsTask2(dbConnection, keyword, "", "", "", branch.getBranch_no(), 4, 0);
            queryTask.execute();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The keyword is matched against barcode, name, item_subid and pinyin, so any
                    // one field containing it is enough.
                    goodsQuery = goodsDao.queryBuilder().whereOr(GoodsDao.Properties.Barcode.like(keyword), GoodsDao.Properties.Goodsname.like(keyword),
                            GoodsDao.Properties.Item_subid.like(keyword), GoodsDao.Properties.GoodsPY.like(keyword)).limit(200);
                    List<Goods> list = goodsQuery.list();
                    fillStockQty(list);
                    messageHandler.obtainMessage(111, list).sendToTarget();
                }
            }).start();
        }
    }

    private void addGoodsToLists(List<Goods> goodses) {
        for (Goods goods : goodses) {
            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
            // Copies the current prices into the editable new_* fields so the price dialog starts
            // from the stored values.
            goods.setNew_inprice(goods.getInprice());
            goods.setNew_outprice(goods.getOutprice());
            goods.setNew_outprice2(goods.getOutprice2());
            goods.setNew_vipprice(goods.getVipprice());
            // If this goods was already chosen, the chosen instance is shown instead, so its count
            // and edited prices survive a fresh search.
            if (chosenGoodsMap.containsKey(GoodsDialogUtil.buildGoodsKey(goods))) {
                displayedGoods.add(chosenGoodsMap.get(GoodsDialogUtil.buildGoodsKey(goods)));
            } else {
                displayedGoods.add(goods);
            }
        }
    }

    private void showCandidates(final List<Goods> goodses) {
        // An empty result shows a toast instead of an empty picker dialog.
        if (goodses.size() > 0) {
            DialogHelper.showGoodsListDialog(GoodsAllotSelectActivity.this, goodses,
                    new DialogHelper.ItemCallback() {

                        @Override
                        public void onItemSelect(int index) {
                            pickGoods(goodses.get(index));
                        }

                    });
        } else {
            showToastRes(R.string.toast_search_goods);
        }
    }

    /**
     * 选择货品
     *
     * @param goods 货品信息
     */
    private void pickGoods(final Goods goods) {
        // Online, the goods is looked up again by unit and item id; the reply arrives as
        // SQL_GOODS_ID and goes through chooseGoods.
        if (NetworkUtils.isNetworkAvailable(GoodsAllotSelectActivity.this) && !BaseApplication.getInstance().isProbational()) {
            // 调用数据库查询
            queryTask = new GetGoodsTask2(dbConnection, goods.getUnit(), "", goods.getItem_id(), "", branch.getBranch_no(), 1, 0);
            queryTask.execute();
        } else {
            // Offline, this query runs synchronously on the calling thread, which is the UI thread
            // when it is called from messageHandler or a dialog callback.
            goodsQuery = goodsDao.queryBuilder().where(GoodsDao.Properties.Item_id.eq(goods.getItem_id()));
            final List<Goods> list = goodsQuery.list();
            fillStockQty(list);
            // Closes any dialog opened by the caller, since this path produces no event that would
            // close it.
            dismissProgressDialog();
            if (list.size() == 1) {
                addGoodsAt(list, 0);
            } else {
                DialogHelper.showGoodsListDialog(GoodsAllotSelectActivity.this, list,
                        new DialogHelper.ItemCallback() {

                            @Override
                            public void onItemSelect(int selectIndex) {
                                addGoodsAt(list, selectIndex);
                            }

                        });
            }
        }
    }

    /**
     * Adds one unit of the picked goods: a repeat pick raises the count of the row already shown,
     * and a new one is inserted at the top with count 1.
     */
    private void addGoodsAt(List<Goods> goodsList, int pos) {
        int focusIndex = 0;
        final Goods goods = goodsList.get(pos);
        // 往商品列表添加商品
        if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
            // The key's index in goodsKeys is the row index in displayedGoods; e.g. a row at index
            // 3 with count 2 goes to 3, and the picked object is set to 3 as well.
            focusIndex = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
            Goods existGoods = displayedGoods.get(focusIndex);
            existGoods.setCount(existGoods.getCount() + 1);
            goods.setCount(existGoods.getCount());
        } else {
            goods.setCount(1);
            goodsKeys.add(0, GoodsDialogUtil.buildGoodsKey(goods));
            displayedGoods.add(0, goods);
        }

        // The map stores the picked object, which may be a different instance from the row shown
        // when the goods was already listed.
        chosenGoodsMap.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
        goodsAdapter.notifyDataSetChanged();
        // Scrolls to the updated row, or to the top (index 0) for a newly inserted one.
        goodsListView.setSelection(focusIndex);

        // 显示价格确认对话框
        DialogHelper.showAllotPriceDialog(getActivity(), goods,
                chosenGoodsMap, new DialogHelper.OkCallback() {

                    @Override
                    public void onSure() {
                        // Appends the key only if missing, so confirming the dialog repeatedly
                        // never adds duplicates.
                        if (!goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                        }
                        goodsAdapter.notifyDataSetChanged();
                    }

                });
    }


    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 扫码结果
                case 11:
                    BaseApplication.getInstance().playRingtone();
                    // The scanned code is also written into the search field, so a later search
                    // uses it as its keyword.
                    final String barcode = msg.obj.toString();
                    lastBarcode = barcode;
                    searchField.setText(barcode);

                    if (NetworkUtils.isNetworkAvailable(GoodsAllotSelectActivity.this) && !BaseApplication.getInstance().isProbational()) {
                        // 调用数据库查询
                        queryTask = new GetGoodsTask2(dbConnection, "", barcode, "", "", branch.getBranch_no(), 2, 0);
                        queryTask.execute();
                    } else {
                        // Local lookup takes exact matches on barcode or item_subid, not a LIKE
                        // pattern.
                        goodsQuery = goodsDao.queryBuilder().whereOr(GoodsDao.Properties.Barcode.eq(barcode), GoodsDao.Properties.Item_subid.eq(barcode));
                        final List<Goods> list = goodsQuery.list();
                        if (list.size() == 1) {
                            // With one match, AppConfig.syncing chooses between re-querying by
                            // item id and adding directly; the remote barcode branch in
                            // eventListener tests the same flag the other way round.
                            if (AppConfig.syncing) {
                                pickGoods(list.get(0));
                            } else {
                                chooseGoods(list);
                            }
                        } else {
                            showCandidates(list);
                        }
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                // 本地数据加载完成
                case 111:
                    dismissProgressDialog();
                    @SuppressWarnings("unchecked")
                    List<Goods> loaded = (List<Goods>) msg.obj;
                    displayedGoods.clear();
                    displayedGoods.addAll(loaded);
                    goodsKeys = GoodsDialogUtil.getKeys(displayedGoods);
                    goodsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 事件回调监听
     */
    private EventSubscriber eventListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result notification) {
            // 处理数据库查询返回
            if ("SQL_SUCCESS".equals(notification.getCode())) {
                if (notification.isSuccess()) {
                    // 连接成功回调
                    dbConnection = notification.getConn();
                    queryTask = new GetGoodsTask2(dbConnection, "", "", "", "", branch.getBranch_no(), 4, 0);
                    queryTask.execute();
                } else {
                    dismissProgressDialog();
                    // An indefinite Snackbar stays until its retry action is tapped; each retry
                    // shows the dialog again and reconnects.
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

            // 处理货品资料查询返回
            if ("SQL_GOODS".equals(notification.getCode()) ||
                    "SQL_GOODS_CATEGORY".equals(notification.getCode())) {
                // Results are handled only when getType() is 0; other types are ignored by this
                // screen.
                if (notification.getType() == 0) {
                    dismissProgressDialog();
                    displayedGoods.clear();
                    // Both lists are cleared together before refilling, keeping their indexes
                    // matched.
                    goodsKeys.clear();

                    addGoodsToLists(notification.getGoodses());
                    goodsAdapter.notifyDataSetChanged();
                }
            }

            // 处理货品条码查询返回
            if ("SQL_GOODS_CODE".equals(notification.getCode())) {
                if (notification.getType() == 0) {
                    dismissProgressDialog();
                    final List<Goods> list = notification.getGoodses();
                    // One barcode match goes straight to pickGoods when not syncing; several
                    // matches or none go to showCandidates.
                    if (list.size() == 1) {
                        if (!AppConfig.syncing) {
                            pickGoods(list.get(0));
                        } else {
                            chooseGoods(list);
                        }
                    } else {
                        showCandidates(list);
                    }
                }
            }

            // 处理货品id查询返回
            if ("SQL_GOODS_ID".equals(notification.getCode())) {
                if (notification.getType() == 0) {
                    dismissProgressDialog();
                    chooseGoods(notification.getGoodses());
                }
            }
        }

        @Subscribe
        public void onEvent(String errorMsg) {
            dismissProgressDialog();
            showToast(errorMsg);
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is passed to ScanConnect before normal key handling, and the event is not
        // consumed.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void submitAction() {
        super.submitAction();
        // Opens the category picker; its reply is handled in onActivityResult under request code
        // 2005.
        startActivityForResultWithAnimation(GoodsTypeActivity.class, null, 2005);
    }

    @Override
    public void handleBack() {
        Intent data = new Intent();
        // Returns all chosen goods, in map insertion order, under the same "list" key used on
        // entry.
        data.putExtra("list", GoodsDialogUtil.goodsMapToList(chosenGoodsMap));
        setResult(RESULT_OK, data);
        finishWithAnimation();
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

        if (daoSession != null) {
            // Clears the DAO session's cached entities when the screen closes.
            daoSession.clear();
        }

        // Drops pending 111 messages so a late local load does not update the views after destroy.
        messageHandler.removeCallbacksAndMessages(null);

        if (scanEvent != null) {
            scanEvent.scan_stop();
        }
    }

    /**
     * 填充库存信息
     *
     * @param goodsList 商品列表
     */
    private void fillStockQty(List<Goods> goodsList) {
        // Sets each goods' price to its out price and takes its stock quantity from the first
        // Stock row matching its item and the current branch; goods with no such row keep their
        // existing quantity.
        StockDao stockDao = daoSession.getStockDao();
        for (Goods goods : goodsList) {
            goods.setPrice(goods.getOutprice());
            QueryBuilder<Stock> stockQuery = stockDao.queryBuilder().where(StockDao.Properties.Item_id.eq(goods.getItem_id()),
                    StockDao.Properties.Branch_no.eq(branch.getBranch_no()));
            // Each goods costs a count query plus a list query, so large lists mean two queries
            // per item.
            if (stockQuery.count() > 0L) {
                goods.setQty(stockQuery.list().get(0).getStock_qty());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 2005) {
            // The picked category's item_clsno is used as a prefix match; e.g. "01" becomes "01%"
            // and matches "0101" and "0102".
            final Category category = (Category) data.getParcelableExtra("type");
            if (NetworkUtils.isNetworkAvailable(GoodsAllotSelectActivity.this) && !BaseApplication.getInstance().isProbational()) {
                // 调用数据库查询
                progressDialog.show();
                queryTask = new GetGoodsTask2(dbConnection, "", "", "", category.getItem_clsno() + "%", branch.getBranch_no(), 3, 0);
                queryTask.execute();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other local queries, this one has no 200-row limit.
                        goodsQuery = goodsDao.queryBuilder().where(GoodsDao.Properties.Item_clsno.like(category.getItem_clsno() + "%"));
                        List<Goods> list = goodsQuery.list();
                        fillStockQty(list);
                        messageHandler.obtainMessage(111, list).sendToTarget();
                    }
                }).start();
            }
        }
    }
}
