/*
 * A goods picker screen that lists goods, lets the user search, scan or filter by category, and
 * returns the chosen goods to the caller as a "list" extra. Goods come from the local greenDAO
 * database when the device is offline, when the app reports isProbational, or when dbConnection is
 * null; otherwise they come through GetGoodsTask2 on dbConnection, whose outcomes are handled by
 * resultListener. goodsList and goodsKeys are parallel lists that index the rows, and
 * selectedGoods maps each goods key to the chosen goods object. A row click or scan loads every
 * record of one item, then addGoods opens a count dialog. Its callbacks update the rows and the
 * map, and handleBack finishes the screen with the map as a list.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.sale.adapter.GoodsSelectAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Batch;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodsSelect2Activity extends BaseActivity {

    private ListView goodsListView;
    /**
     * Adapter over goodsList; it is built with selectType and isOrder, so it must be created after
     * those extras are read.
     */
    private GoodsSelectAdapter goodsAdapter = null;
    /**
     * Rows on screen; every insert, append or clear is done to goodsKeys at the same index, so
     * goodsKeys.indexOf(key) gives the row of a goods.
     */
    private ArrayList<Goods> goodsList = new ArrayList<Goods>();
    /**
     * Keys built by GoodsDialogUtil.buildGoodsKey, one per row of goodsList and in the same order.
     */
    private List<String> goodsKeys = new ArrayList<>();
    private Button searchButton;
    private EditText searchEditText;
    /**
     * Most recent remote query; each new search, scan, row pick or category pick replaces it.
     */
    private GetGoodsTask2 queryTask;
    /**
     * Branch from the "branch" extra; its branch number scopes every remote query and the stock
     * sum in fillStock.
     */
    private Branch branch5;
    /**
     * Reassigned by each local query, including from the worker threads started in onCreate,
     * searchGoods, resultListener and onActivityResult.
     */
    private QueryBuilder<Goods> goodsQuery;
    private GoodsDao goodsDao;
    /**
     * Chosen goods keyed by goods key, seeded from the caller's "list" extra and handed back by
     * handleBack; LinkedHashMap keeps first-insertion order, and a put on an existing key keeps
     * its place.
     */
    private Map<String, Goods> selectedGoods = new LinkedHashMap<>();
    /**
     * Row index of the last click; the dialog callbacks use it as the default scroll target and as
     * the source of the opened goods when isBarcodeSearch is false.
     */
    private int selectedPosition;
    // goods select type, 0 uses out prices, 1 uses in prices
    private int selectType;
    /**
     * addCover comes from SP_ADD_COVER; when true, a scanned or picked goods opens the count
     * dialog through addGoods instead of going straight to the top of the list with count 1.
     */
    private boolean isRemove, addCover;
    private Supcust supplier;
    /**
     * From SP_SUPPLIER_SELECT; combined with selectType 1 and a non-empty supplier name, it drops
     * or rejects goods whose supplier name differs from the supplier's.
     */
    private boolean supplierSelect;
    /**
     * From the "isOrder" extra; it picks the purchase or the receiver-back settings in
     * initPriceRights and is passed to the adapter.
     */
    private boolean isOrder;

    /**
     * True for scans and searches, false after a row click; selectGoods and selectGoodsItem use it
     * to choose between adding a new pick and editing the clicked row.
     */
    private boolean isBarcodeSearch = true;

    /**
     * From the "trulyType" extra; passed to the revenue dialog, and with value 4 plus
     * SP_WHOLESALE_RECEIVER_DISCOUNT it marks the adapter modified.
     */
    private int trulyType;
    /**
     * showPrice, outbound and priceModifiable start at these defaults and are changed only by
     * initPriceRights for selectType 0 or 1; for any other type they stay false, true and true.
     */
    private boolean showPrice = false;
    private boolean outbound = true;
    private boolean priceModifiable = true;

    /**
     * Text of the last scan, written when a BARCODE message is handled.
     */
    private String scanCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initPriceRights and before the adapter is built, since both
        // depend on selectType and isOrder.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_select);
        setTopBarTitle(getString(R.string.goods_list_info_choose));
        setSubmitText(getString(R.string.goods_filter_by_type));

        Bundle extras = getIntent().getExtras();
        isOrder = extras.getBoolean("isOrder");
        selectType = extras.getInt("type");
        trulyType = extras.getInt("trulyType");
        isRemove = extras.getBoolean("isremove");
        branch5 = extras.getParcelable("branch");
        // The caller's earlier selection, so the dialogs can start from or add onto counts that
        // were already chosen.
        selectedGoods = GoodsDialogUtil.goodsListToMap(extras.getParcelableArrayList("list"));
        supplier = extras.getParcelable("supplier");
        searchEditText = (EditText) findViewById(R.id.et_text);
        searchButton = (Button) findViewById(R.id.btn_search);
        goodsListView = (ListView) findViewById(R.id.lv_goods);

        // Registered before any query starts, so that Result and String events from the connection
        // and from GetGoodsTask2 reach resultListener.
        EventBusHelper.register(this, resultListener);

        initPriceRights();

        if (!AppConfig.scanEnabled) {
        }

        goodsDao = daoSession.getGoodsDao();
        // Local loads are capped at 200 rows, except the category load in onActivityResult, which
        // has no limit.
        goodsQuery = goodsDao.queryBuilder().limit(200);

        goodsAdapter = new GoodsSelectAdapter(this, goodsList, selectType, true, isOrder);

        // Type 4 with the wholesale receiver discount setting on puts the adapter into its
        // modified mode before it is attached.
        if (trulyType == 4
                && BaseApplication.getInstance().getSettings().getBoolean("SP_WHOLESALE_RECEIVER_DISCOUNT", false)) {
            goodsAdapter.setModified();
        }
        goodsListView.setAdapter(goodsAdapter);
        PrefStore prefs = BaseApplication.getInstance().getSettings();
        addCover = prefs.getBoolean("SP_ADD_COVER", false);
        supplierSelect = prefs.getBoolean("SP_SUPPLIER_SELECT", false);
        // Stores the wholesale price setting on the application object each time this screen
        // opens.
        BaseApplication.getInstance().wholesalePriceEnabled = prefs.getBoolean("SP_WHOLESALE_PRICE", false);


        bindListeners();
        // This progress dialog is dismissed either by the GOODS_INFO_SEARCH message after a local
        // load or by resultListener after a remote one.
        progressDialog.show();
        // Offline or probational: read the first 200 goods on a worker thread, add stock totals,
        // then hand them to the main thread through showLocalGoods. Otherwise connectDatabase is
        // called, and resultListener takes over when a SQL_SUCCESS Result arrives.
        if (!NetworkUtils.isNetworkAvailable(this) || BaseApplication.getInstance().isProbational()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    goodsQuery = goodsDao.queryBuilder().limit(200);
                    List<Goods> list = goodsQuery.list();
                    fillStock(list);
                    showLocalGoods(list);
                }
            }).start();
        } else {
            connectDatabase();
        }
    }

    /**
     * Sets showPrice, outbound and priceModifiable for in prices (type 1) or out prices (type 0);
     * isOrder picks the purchase or the receiver-back keys, priceModifiable is the negation of the
     * matching NO setting, and when SP_USER_RIGHT is on the user's permission is ANDed in, so
     * rights can only narrow. Example: isOrder true, SP_SHOW_PURCHASE_INPRICE true, SP_USER_RIGHT
     * true and isInPrice_show false gives showPrice false.
     */
    private void initPriceRights() {
        /**
         *不同类型的价格
         */
        if (selectType == 1) {
            outbound = false;
            if (isOrder) {
                showPrice = BaseApplication.getInstance().getSettings().getBoolean("SP_SHOW_PURCHASE_INPRICE", false);
                priceModifiable = !BaseApplication.getInstance().getSettings().getBoolean("SP_PURCHASE_NO_INPRICE", false);
            } else {
                showPrice = BaseApplication.getInstance().getSettings().getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE", false);
                priceModifiable = !BaseApplication.getInstance().getSettings().getBoolean("SP_RECEIVER_BACK_NO_INPRICE", false);
            }
            // The permission check only narrows: a false setting stays false whatever the
            // permission says.
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                showPrice = showPrice && BaseApplication.getInstance().getPermission().isInPrice_show();
            }
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                priceModifiable = priceModifiable && BaseApplication.getInstance().getPermission().isInPrice_modify();
            }
        }
        // outbound
        else if (selectType == 0) {
            outbound = true;
            if (isOrder) {
                showPrice = BaseApplication.getInstance().getSettings().getBoolean("SP_SHOW_PURCHASE_OUTPRICE", false);
                priceModifiable = !BaseApplication.getInstance().getSettings().getBoolean("SP_PURCHASE_NO_OUTPRICE", false);
            } else {
                showPrice = BaseApplication.getInstance().getSettings().getBoolean("SP_SHOW_RECEIVER_BACK_OUTPRICE", false);
                priceModifiable = !BaseApplication.getInstance().getSettings().getBoolean("SP_RECEIVER_BACK_NO_OUTPRICE", false);
            }
            // The same narrowing as for in prices, now using the out-price permissions.
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                showPrice = showPrice && BaseApplication.getInstance().getPermission().isOutPrice_show();
            }
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                priceModifiable = priceModifiable && BaseApplication.getInstance().getPermission().isOutPrice_modify();
            }
        }
    }

    private void bindListeners() {
        // A row click remembers the row and clears isBarcodeSearch, so that the records loaded by
        // selectGoodsItem edit this row through addGoods.
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Goods goods = goodsList.get(position);
                selectedPosition = position;
                isBarcodeSearch = false;
                progressDialog.show();
                selectGoodsItem(goods, supplier);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchGoods();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchGoods();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Handles all records of one item. Types 0, 1 and 5 get prices applied first. After a scan,
     * one record is checked against the supplier and then either opened in the dialog (addCover)
     * or added on top with count 1; several records go to a pick dialog. After a row click, the
     * clicked row is opened in the dialog.
     */
    private void selectGoods(final List<Goods> list) {
        if (selectType == 1
                || selectType == 0
                || selectType == 5) {
            for (Goods goods : list) {
                SaleGoodsHelper.applyPrice(goods, selectType, supplier);
            }
        }

        if (isBarcodeSearch) {
            if (list.size() == 1) {
                // The supplier check applies only to in-price picks with supplier selection on and
                // a named supplier; a mismatch shows a toast and adds nothing.
                if (selectType == 1 && supplierSelect && !supplier.getSupcust_name().isEmpty()) {
                    Goods g = list.get(0);
                    if (!supplier.getSupcust_name().equals(g.getSupcust_name())) {
                        showToast("该商品非此供应商提供");
                        return;
                    }
                }
                if (addCover) {
                    Goods g = list.get(0);
                    // With SP_ADD_COVER_COUNT on and the key already in selectedGoods, the earlier
                    // selected object with its count is opened instead of the fresh record, so the
                    // dialog starts from the previous choice.
                    addGoods(list, BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) && selectedGoods.get(GoodsDialogUtil.buildGoodsKey(g)) != null ? selectedGoods.get(GoodsDialogUtil.buildGoodsKey(g)) : g);
                } else {
                    addGoodsToTop(list, 0);
                }
            } else {
                DialogHelper.showGoodsListDialog(this, list, new DialogHelper.ItemCallback() {

                    @Override
                    public void onItemSelect(int position) {
                        selectGoodsAt(list, position);
                    }
                });
            }
        } else {
            // Row-click path: the opened goods is the clicked row, while the list holds every
            // record of that item for the dialog to choose from.
            addGoods(list, goodsList.get(selectedPosition));
        }

    }

    /**
     * Same as the single-record branch of selectGoods, for the record chosen in the pick dialog at
     * the given position.
     */
    private void selectGoodsAt(List<Goods> list, int position) {
        if (selectType == 1 && supplierSelect && !supplier.getSupcust_name().isEmpty()) {
            Goods g = list.get(position);
            if (!supplier.getSupcust_name().equals(g.getSupcust_name())) {
                showToast("该商品非此供应商提供");
                return;
            }
        }
        if (addCover) {
            Goods g = list.get(position);
            addGoods(list, BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) && selectedGoods.get(GoodsDialogUtil.buildGoodsKey(g)) != null ? selectedGoods.get(GoodsDialogUtil.buildGoodsKey(g)) : g);
        } else {
            addGoodsToTop(list, position);
        }
    }

    /**
     * Opens a count dialog for selected, with list as the records the user may switch between.
     * Types 0, 1 and 4 get the revenue dialog with last price, type 5 the distribution dialog, and
     * any other type the plain count dialog. In each pair of callbacks, the first sets the entered
     * count and the second adds it onto the count already held. Each callback then updates the
     * rows, updates selectedGoods, and finishes through handleBack.
     */
    private void addGoods(final List<Goods> list, final Goods selected) {
        if (selectType == 0 || selectType == 1 || selectType == 4) {
            // inbound is true for types 0 and 1 and false for type 4.
            boolean inbound = selectType != 4;
            DialogHelper.showRevenueProductWithLastPriceDialog(GoodsSelect2Activity.this, trulyType, addCover, selected, list, priceModifiable, showPrice, inbound, false, outbound, dbConnection, supplier.getSupcust_no(),  branch5.getBranch_no(),
                    new DialogHelper.SaleCallback() {

                        @Override
                        public void onSure(String productCount, String discountPrice, String priceDiff, Batch batch, int index) {
                            int position;
                            Goods goods = list.get(index);
                            // price and discount
                            if (!TextUtils.isEmpty(discountPrice) && discountPrice.charAt(discountPrice.length() - 1) != '.' && discountPrice.charAt(0) != '.') {
                                goods.setPrice(Double.parseDouble(discountPrice));
                            }
                            // The difference field is a discount rate applied only when it differs
                            // from the opened goods' discount, and it overrides the price set just
                            // above: rate 0.9 on transit price 20 gives price 18.
                            if (!TextUtils.isEmpty(priceDiff) && priceDiff.charAt(priceDiff.length() - 1) != '.' && priceDiff.charAt(0) != '.') {
                                double d = Double.parseDouble(priceDiff);
                                if (selected.getDiscount() != d) {
                                    goods.setDiscount(d);
                                    goods.setPrice(d * goods.getTransitPrice());
                                }
                            }
                            // The batch and its dates are written to both the chosen record and
                            // the opened goods, so both objects carry the same batch.
                            goods.setBatch_no(batch.getBatch_no());
                            goods.setProductDate(batch.getProductDate());
                            goods.setExpireDate(batch.getExpirDate());
                            selected.setBatch_no(batch.getBatch_no());
                            selected.setProductDate(batch.getProductDate());
                            selected.setExpireDate(batch.getExpirDate());
                            goods.setOptime(DateUtils.currentDateTime());
                            selected.setOptime(DateUtils.currentDateTime());
                            // product count
                            position = selectedPosition;
                            // An empty or dot-edged count leaves the count unchanged but still
                            // returns the current selection; price and batch edits already made to
                            // these objects stay on them.
                            if (TextUtils.isEmpty(productCount) || productCount.charAt(productCount.length() - 1) == '.' || productCount.charAt(0) == '.') {
                                handleBack();
                                return;
                            }
                            double d = Double.parseDouble(productCount);
                            goods.setCount(d);
                            // A zero or negative count set on a record other than the opened one
                            // returns without finishing, so nothing is removed and the screen
                            // stays open.
                            if (d <= 0) {
                                // a zero count only removes the goods that was opened
                                if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    return;
                                }
                                selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(selected));

                                // The row itself stays in the list with count 0; only the map
                                // entry goes away.
                                position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                if(position!=-1){
                                    goodsList.get(position).setCount(0);
                                }
                            } else {
                                // selected will change if item selected has been changed
                                if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    // When the user switched to another record in the dialog, the
                                    // opened one is zeroed and dropped from the map, so only the
                                    // new record's key stays selected.
                                    selected.setCount(0);
                                    selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(selected));
                                }
                                // An existing row takes the new count, price and discount in
                                // place; a new key is appended to both lists at the end so they
                                // stay aligned.
                                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                    goodsList.get(position).setCount(goods.getCount());
                                    goodsList.get(position).setPrice(goods.getPrice());
                                    goodsList.get(position).setDiscount(goods.getDiscount());
                                } else {
                                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                    goodsList.add(goods);
                                }
                                // The map now holds the dialog's record object, replacing any
                                // earlier object under the same key.
                                selectedGoods.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
                            }
                            goodsAdapter.notifyDataSetChanged();
                            goodsListView.setSelection(position);
                            // Any accepted count ends the screen, so each visit to the dialog
                            // returns the selection at once.
                            handleBack();

                        }
                    }, new DialogHelper.SaleCallback() {

                        @Override
                        public void onSure(String productCount, String discountPrice, String priceDiff, Batch batch, int index) {
                            int position;
                            Goods goods = list.get(index);
                            // price and discount
                            if (!TextUtils.isEmpty(discountPrice) && discountPrice.charAt(discountPrice.length() - 1) != '.' && discountPrice.charAt(0) != '.') {
                                goods.setPrice(Double.parseDouble(discountPrice));
                            }
                            if (!TextUtils.isEmpty(priceDiff) && priceDiff.charAt(priceDiff.length() - 1) != '.' && priceDiff.charAt(0) != '.') {
                                double d = Double.parseDouble(priceDiff);
                                if (selected.getDiscount() != d) {
                                    goods.setDiscount(d);
                                    goods.setPrice(d * goods.getTransitPrice());
                                }
                            }
                            goods.setBatch_no(batch.getBatch_no());
                            goods.setProductDate(batch.getProductDate());
                            goods.setExpireDate(batch.getExpirDate());
                            selected.setBatch_no(batch.getBatch_no());
                            selected.setProductDate(batch.getProductDate());
                            selected.setExpireDate(batch.getExpirDate());
                            goods.setOptime(DateUtils.currentDateTime());
                            selected.setOptime(DateUtils.currentDateTime());
                            // product count is added to the existing count
                            position = selectedPosition;
                            if (TextUtils.isEmpty(productCount) || productCount.charAt(productCount.length() - 1) == '.' || productCount.charAt(0) == '.') {
                                handleBack();
                                return;
                            }
                            double d = Double.parseDouble(productCount);
                            // selected will change if item selected has been changed
                            if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                selected.setCount(0);
                                selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(selected));
                            }
                            // A row already shown gets the entered amount added, for example 2 on
                            // the row plus 3 entered gives 5, and the dialog's record takes that
                            // total. A zero or negative entry is added like any other value.
                            if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                goodsList.get(position).setCount(NumberUtils.add(d, goodsList.get(position).getCount()));
                                goodsList.get(position).setPrice(goods.getPrice());
                                goodsList.get(position).setDiscount(goods.getDiscount());
                                goods.setCount(goodsList.get(position).getCount());
                            } else if (selectedGoods.containsKey(GoodsDialogUtil.buildGoodsKey(goods))) {
                                goods.setCount(NumberUtils.add(d, selectedGoods.get(GoodsDialogUtil.buildGoodsKey(goods)).getCount()));
                            } else {
                                goods.setCount(d);
                                goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                goodsList.add(goods);
                            }
                            selectedGoods.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
                            goodsAdapter.notifyDataSetChanged();
                            goodsListView.setSelection(position);
                            handleBack();
                        }
                    });
        } else if (selectType == 5) {
            // The distribution dialog takes a price and a count but no discount; its callbacks
            // follow the same set-or-add pattern as the revenue callbacks.
            DialogHelper.showDistributionCountDialog(GoodsSelect2Activity.this, addCover, selected, list, branch5.getBranch_no(), dbConnection,
                    new DialogHelper.PriceBatchCallback() {

                        @Override
                        public void onSure(String productCount, String productPrice, Batch batch, int index) {
                            int position;
                            // Here the batch is written before the count is checked, so an empty
                            // count still leaves the batch on both objects.
                            Goods goods = list.get(index);
                            goods.setBatch_no(batch.getBatch_no());
                            goods.setProductDate(batch.getProductDate());
                            goods.setExpireDate(batch.getExpirDate());
                            selected.setBatch_no(batch.getBatch_no());
                            selected.setProductDate(batch.getProductDate());
                            selected.setExpireDate(batch.getExpirDate());
                            goods.setOptime(DateUtils.currentDateTime());
                            selected.setOptime(DateUtils.currentDateTime());
                            if (!TextUtils.isEmpty(productPrice)
                                    && productPrice.charAt(productPrice.length() - 1) != '.'
                                    && productPrice.charAt(0) != '.') {
                                goods.setPrice(Double.parseDouble(productPrice));
                            }
                            if (TextUtils.isEmpty(productCount)
                                    || productCount.charAt(productCount.length() - 1) == '.'
                                    || productCount.charAt(0) == '.') {
                                handleBack();
                                return;
                            }
                            double d = Double.parseDouble(productCount);
                            position = selectedPosition;
                            // Unlike the revenue callback, a zero or negative count removes the
                            // chosen record's key whether or not it is the opened goods, and the
                            // row's count is set to 0.
                            if (d <= 0) {
                                if (selectedGoods.containsKey(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(goods));
                                    position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                    if (position != -1) {
                                        goodsList.get(position).setCount(0);
                                    }
                                }
                            } else {
                                // selected will change if item selected has been changed
                                if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    selected.setCount(0);
                                    selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(selected));
                                }
                                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                    // The row takes the entered count, and the dialog's record
                                    // copies it back, because the row object and the record may be
                                    // different objects under the same key.
                                    goodsList.get(position).setCount(d);
                                    goods.setCount(goodsList.get(position).getCount());
                                    goodsList.get(position).setPrice(goods.getPrice());
                                } else {
                                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                    goodsList.add(goods);
                                }
                                selectedGoods.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
                            }
                            goodsAdapter.notifyDataSetChanged();
                            goodsListView.setSelection(position);
                            handleBack();
                        }
                    }, new DialogHelper.PriceBatchCallback() {

                        @Override
                        public void onSure(String productCount, String productPrice, Batch batch, int index) {
                            int position;
                            Goods goods = list.get(index);
                            goods.setBatch_no(batch.getBatch_no());
                            goods.setProductDate(batch.getProductDate());
                            goods.setExpireDate(batch.getExpirDate());
                            selected.setBatch_no(batch.getBatch_no());
                            selected.setProductDate(batch.getProductDate());
                            selected.setExpireDate(batch.getExpirDate());
                            goods.setOptime(DateUtils.currentDateTime());
                            selected.setOptime(DateUtils.currentDateTime());
                            if (!TextUtils.isEmpty(productPrice)
                                    && productPrice.charAt(productPrice.length() - 1) != '.'
                                    && productPrice.charAt(0) != '.') {
                                goods.setPrice(Double.parseDouble(productPrice));
                            }
                            if (TextUtils.isEmpty(productCount)
                                    || productCount.charAt(productCount.length() - 1) == '.'
                                    || productCount.charAt(0) == '.') {
                                handleBack();
                                return;
                            }
                            double d = Double.parseDouble(productCount);
                            position = selectedPosition;
                            // selected will change if item selected has been changed
                            if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                selected.setCount(0);
                                selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(selected));
                            }
                            if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                goodsList.get(position).setCount(NumberUtils.add(d, goodsList.get(position).getCount()));
                                goods.setCount(goodsList.get(position).getCount());
                                goodsList.get(position).setPrice(goods.getPrice());
                            } else {
                                // No row yet: the entered amount is added to the opened goods'
                                // count. If the user switched records, that count was just zeroed
                                // above, so 3 entered gives 3; otherwise 2 held plus 3 entered
                                // gives 5.
                                goods.setCount(NumberUtils.add(d, selected.getCount()));
                                goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                goodsList.add(goods);
                            }
                            selectedGoods.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
                            goodsAdapter.notifyDataSetChanged();
                            goodsListView.setSelection(position);
                            handleBack();
                        }
                    });
        } else {
            // The plain count dialog has no price fields; only the batch and the count are
            // applied.
            DialogHelper.showProductCountDialog(GoodsSelect2Activity.this, addCover, false, selected, list, branch5.getBranch_no(), dbConnection,
                    new DialogHelper.BatchSaleCallback() {

                        @Override
                        public void onSure(String productCount, Batch batch, int index) {
                            int position;
                            // Here the count is checked before any batch edit, so an empty or
                            // dot-edged entry leaves both objects untouched.
                            if (TextUtils.isEmpty(productCount)
                                    || productCount.charAt(productCount.length() - 1) == '.'
                                    || productCount.charAt(0) == '.') {
                                handleBack();
                                return;
                            }
                            Goods goods = list.get(index);
                            double d = Double.parseDouble(productCount);
                            position = selectedPosition;
                            goods.setBatch_no(batch.getBatch_no());
                            goods.setProductDate(batch.getProductDate());
                            goods.setExpireDate(batch.getExpirDate());
                            selected.setBatch_no(batch.getBatch_no());
                            selected.setProductDate(batch.getProductDate());
                            selected.setExpireDate(batch.getExpirDate());
                            goods.setOptime(DateUtils.currentDateTime());
                            selected.setOptime(DateUtils.currentDateTime());
                            // A zero or negative count removes the chosen record's key when
                            // present and zeroes its row, as in the type 5 callback.
                            if (d <= 0) {
                                if (selectedGoods.containsKey(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(goods));
                                    position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                    if (position != -1) {
                                        goodsList.get(position).setCount(0);
                                    }
                                }
                            } else {
                                if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    selected.setCount(0);
                                    selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(selected));
                                }
                                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                    goodsList.get(position).setCount(d);
                                    goods.setCount(goodsList.get(position).getCount());
                                } else {
                                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                    goodsList.add(goods);
                                }
                                selectedGoods.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
                            }
                            goodsAdapter.notifyDataSetChanged();
                            goodsListView.setSelection(position);
                            handleBack();
                        }
                    }, new DialogHelper.BatchSaleCallback() {

                        @Override
                        public void onSure(String productCount, Batch batch, int index) {
                            int position;
                            if (TextUtils.isEmpty(productCount)
                                    || productCount.charAt(productCount.length() - 1) == '.'
                                    || productCount.charAt(0) == '.') {
                                handleBack();
                                return;
                            }
                            Goods goods = list.get(index);
                            double d = Double.parseDouble(productCount);
                            position = selectedPosition;
                            goods.setBatch_no(batch.getBatch_no());
                            goods.setProductDate(batch.getProductDate());
                            goods.setExpireDate(batch.getExpirDate());
                            selected.setBatch_no(batch.getBatch_no());
                            selected.setProductDate(batch.getProductDate());
                            selected.setExpireDate(batch.getExpirDate());
                            goods.setOptime(DateUtils.currentDateTime());
                            selected.setOptime(DateUtils.currentDateTime());
                            // selected will change if item selected has been changed
                            if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                selected.setCount(0);
                                selectedGoods.remove(GoodsDialogUtil.buildGoodsKey(selected));
                            }
                            if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                goodsList.get(position).setCount(NumberUtils.add(d, goodsList.get(position).getCount()));
                                goods.setCount(goodsList.get(position).getCount());
                            } else {
                                // Same rule as the type 5 add callback: with no row, the total is
                                // the entered amount plus the opened goods' count, which is 0 if
                                // the user switched records.
                                goods.setCount(NumberUtils.add(d, selected.getCount()));
                                goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                goodsList.add(goods);
                            }
                            selectedGoods.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
                            goodsAdapter.notifyDataSetChanged();
                            goodsListView.setSelection(position);
                            handleBack();
                        }
                    });
        }
    }

    /**
     * Wrapping the text in '%' makes a contains match for LIKE, so "milk" becomes "%milk%". An
     * empty field becomes "%%", which matches every goods, up to the 200-row cap in the local
     * query.
     */
    private void searchGoods() {
        final String keyword = "%" + searchEditText.getText().toString() + "%";
        searchEditText.clearFocus();
        GoodsDialogUtil.hideKeyboard(GoodsSelect2Activity.this);
        progressDialog.show();
        // The local database is used when the device is offline, when the app reports
        // isProbational, or when no connection has been made yet. Work on it runs off the main
        // thread, and the lists and the adapter are updated back on it.
        if (!NetworkUtils.isNetworkAvailable(this) || BaseApplication.getInstance().isProbational() || dbConnection == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Matches the keyword against barcode, name, item_subid, GoodsPY and spec, and
                    // keeps a row if any one of them matches.
                    goodsQuery = goodsDao.queryBuilder().whereOr(GoodsDao.Properties.Barcode.like(keyword),
                            GoodsDao.Properties.Goodsname.like(keyword), new WhereCondition[]{GoodsDao.Properties.Item_subid.like(keyword),
                            GoodsDao.Properties.GoodsPY.like(keyword),
                            GoodsDao.Properties.Spec.like(keyword)}).limit(200);
                    List<Goods> list = goodsQuery.list();
                    // A single hit is pre-set to count 1; several hits keep their stored counts.
                    if (list.size() == 1) {
                        list.get(0).setCount(1);
                    }
                    fillStock(list);
                    replaceGoods(list);
                }
            }).start();
        } else {
            // Online, the same keyword and the branch number are handed to GetGoodsTask2 instead.
            queryTask = new GetGoodsTask2(dbConnection, keyword, "", "", "", branch5.getBranch_no(), 4, 0);
            queryTask.execute();
        }
    }

    /** Adds goods read on a worker thread to the lists on the main thread, then redraws them. */
    private void showLocalGoods(final List<Goods> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addGoodsToList(list);
                // The GOODS_INFO_SEARCH message dismisses the progress dialog and redraws the
                // list.
                handler.sendEmptyMessage(GOODS_INFO_SEARCH);
            }
        });
    }

    /**
     * Replaces the lists on the main thread with goods read on a worker thread; goodsKeys is
     * rebuilt from goodsList so that the two stay aligned.
     */
    private void replaceGoods(final List<Goods> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goodsList.clear();
                goodsList.addAll(list);
                // Rebuilt from the new rows, since the old keys no longer match any index.
                goodsKeys = GoodsDialogUtil.getKeys(goodsList);
                handler.sendEmptyMessage(GOODS_INFO_SEARCH);
            }
        });
    }

    /**
     * Appends goods after the current rows without clearing them, so callers that replace the rows
     * must clear both lists first, as resultListener does. With supplier selection on for in
     * prices, goods from other suppliers are removed from the passed list itself through its
     * iterator. Prices are applied before each goods is appended.
     */
    private void addGoodsToList(List<Goods> list) {
        if (selectType == 1 && supplierSelect && !supplier.getSupcust_name().isEmpty()) {
            for (Iterator<Goods> iterator = list.iterator(); iterator.hasNext(); ) {
                Goods goods = iterator.next();
                if (!supplier.getSupcust_name().equals(goods.getSupcust_name())) {
                    iterator.remove();
                }
            }
        }
        // Key and goods are appended together, so their indices match.
        for (Goods goods : list) {
            SaleGoodsHelper.applyPrice(goods, selectType, supplier);
            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
            goodsList.add(goods);
        }
    }

    /**
     * Called when a lookup gives zero or several goods: an empty result shows a toast, otherwise a
     * pick dialog passes the chosen goods to selectGoodsItem, which loads all its records.
     */
    private void chooseGoods(final List<Goods> list) {
        if (list.size() > 0) {
            DialogHelper.showGoodsListDialog(GoodsSelect2Activity.this, list, new DialogHelper.ItemCallback() {

                @Override
                public void onItemSelect(int position) {
                    selectGoodsItem(list.get(position), supplier);
                }
            });
        } else {
            showToastRes(R.string.toast_search_goods);
        }
    }

    /**
     * Loads every record with the goods' item id and unit, then follows the same scan or row-click
     * split as selectGoods, but without the supplier check or the SP_ADD_COVER_COUNT lookup. The
     * supplier parameter shadows the field of the same name. The local queries here run on the
     * calling thread.
     */
    private void selectGoodsItem(final Goods goods, final Supcust supplier) {
        /**
         * 网络连接判断
         */
        if (!NetworkUtils.isNetworkAvailable(this) || BaseApplication.getInstance().isProbational() || dbConnection == null) {
            goodsQuery = goodsDao.queryBuilder().where(GoodsDao.Properties.Item_id.eq(goods.getItem_id()),
                    new WhereCondition[]{GoodsDao.Properties.Unit.eq(goods.getUnit())});
            final List<Goods> list = goodsQuery.list();
            fillStock(list);
            if (selectType == 1 || selectType == 0) {
                for (Goods g : list) {
                    SaleGoodsHelper.applyPrice(g, selectType, supplier);
                }
            }
            // The progress dialog shown by the row click is dismissed before any dialog opens.
            dismissProgressDialog();
            if (isBarcodeSearch) {
                if (list.size() == 1) {
                    if (addCover) {
                        addGoods(list, list.get(0));
                    } else {
                        addGoodsToTop(list, 0);
                    }
                } else {
                    DialogHelper.showGoodsListDialog(GoodsSelect2Activity.this, list, new DialogHelper.ItemCallback() {

                        @Override
                        public void onItemSelect(int position) {
                            if (addCover) {
                                addGoods(list, list.get(position));
                            } else {
                                addGoodsToTop(list, position);
                            }
                        }
                    });
                }
            } else {
                // Row-click path: the clicked row is the opened goods, and the loaded records are
                // the choices.
                addGoods(list, goodsList.get(selectedPosition));
            }
        } else {
            // Online, the unit and item id are handed to GetGoodsTask2 instead.
            queryTask = new GetGoodsTask2(dbConnection, goods.getUnit(), "", goods.getItem_id(), "", branch5.getBranch_no(),
                    1, 0);
            queryTask.execute();
        }

    }

    /**
     * Inserts the goods at index 0 of both lists with count 1 and the current time, records it in
     * selectedGoods, and scrolls to the top. Unlike the dialog callbacks, it does not finish the
     * screen.
     */
    private void addGoodsToTop(List<Goods> list, int position) {
        Goods goods = list.get(position);
        goods.setCount(1);
        goods.setOptime(DateUtils.currentDateTime());
        goodsKeys.add(0, GoodsDialogUtil.buildGoodsKey(goods));
        goodsList.add(0, goods);
        selectedGoods.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
        goodsAdapter.notifyDataSetChanged();
        goodsListView.setSelection(0);
    }

    /**
     * Message codes for handler: GOODS_INFO_SEARCH redraws after a local load, and BARCODE carries
     * scanned text in msg.obj.
     */
    private static final int GOODS_INFO_SEARCH = 111;
    private static final int BARCODE = 11;

    /**
     * Created on the main thread along with the activity, so its messages run on the main thread
     * and may touch the views and lists.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message handled first drops every message still queued, so only the newest
            // pending work survives.
            removeCallbacksAndMessages(null);
            switch (msg.what) {
                case BARCODE:
                    BaseApplication.getInstance().playRingtone();
                    String result = msg.obj.toString();
                    scanCode = result;
                    searchEditText.setText(result);
                    // A scan is treated as a fresh pick, so single results are added rather than
                    // opened against the clicked row.
                    isBarcodeSearch = true;
                    if (!NetworkUtils.isNetworkAvailable(GoodsSelect2Activity.this) || BaseApplication.getInstance().isProbational() || dbConnection == null) {
                        // Local scan lookup is an exact match on barcode or item_subid, unlike the
                        // contains match used by searchGoods.
                        goodsQuery = goodsDao.queryBuilder().whereOr(GoodsDao.Properties.Barcode.eq(result),
                                GoodsDao.Properties.Item_subid.eq(result));
                        List<Goods> list = goodsQuery.list();
                        if (list.size() == 1) {
                            // While AppConfig.syncing is set, the single hit is used directly
                            // through selectGoods instead of reloading its records through
                            // selectGoodsItem.
                            if (AppConfig.syncing) {
                                selectGoods(list);
                                // This break leaves the switch, so the redraw below is skipped on
                                // this path.
                                break;
                            }
                            selectGoodsItem(list.get(0), supplier);
                        } else {
                            chooseGoods(list);
                        }
                        goodsAdapter.notifyDataSetChanged();
                    } else {
                        // Online, the scanned text is handed to GetGoodsTask2 instead.
                        queryTask = new GetGoodsTask2(dbConnection, "", result, "", "", branch5.getBranch_no(),
                                2, 0);
                        queryTask.execute();
                    }
                    break;
                case GOODS_INFO_SEARCH:
                    dismissProgressDialog();
                    goodsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Dispatches Result events by code. SQL_SUCCESS carries the connection outcome. SQL_GOODS and
     * SQL_GOODS_CATEGORY replace the rows. SQL_GOODS_CODE is handled like a local scan, and
     * SQL_GOODS_ID is passed to selectGoods. Except for SQL_SUCCESS, only results with type 0 are
     * used.
     */
    private EventSubscriber resultListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // Comparing against the constant first means a null code fails the check without
            // throwing.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    // Stores the connection that every later remote query uses, then loads the
                    // initial goods through it.
                    dbConnection = result.getConn();
                    queryTask = new GetGoodsTask2(dbConnection, "", "", "", "", branch5.getBranch_no(),
                            4, 0);
                    queryTask.execute();
                } else {
                    // When the connection fails, a snackbar is shown and the screen falls back to
                    // the first 200 local goods, as in the offline path of onCreate.
                    dismissProgressDialog();
                    showSnackbar(getCurrentFocus());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            goodsQuery = goodsDao.queryBuilder().limit(200);
                            List<Goods> list = goodsQuery.list();
                            fillStock(list);
                            showLocalGoods(list);
                        }
                    }).start();
                }
            }
            if (("SQL_GOODS".equals(result.getCode()) || "SQL_GOODS_CATEGORY".equals(result.getCode()))
                    && result.getType() == 0) {
                dismissProgressDialog();
                // Both lists are cleared before addGoodsToList appends, so the rows and keys stay
                // aligned.
                goodsList.clear();
                goodsKeys.clear();
                addGoodsToList(result.getGoodses());
                goodsAdapter.notifyDataSetChanged();
            }
            if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == 0) {
                dismissProgressDialog();
                List<Goods> list = result.getGoodses();
                // One hit follows the same syncing split as the BARCODE message; zero or several
                // hits go to chooseGoods.
                if (list.size() == 1) {
                    if (AppConfig.syncing) {
                        selectGoods(list);
                    } else {
                        selectGoodsItem(list.get(0), supplier);
                    }
                } else {
                    chooseGoods(list);
                }
            }
            if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == 0) {
                dismissProgressDialog();
                selectGoods(result.getGoodses());
            }
        }

        @Subscribe
        public void onEvent(String result) {
            dismissProgressDialog();
            showToast(result);
        }
    };

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Every key code is also passed to ScanConnect.receive before the normal key handling
        // runs.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void submitAction() {
        super.submitAction();
        // Request code 2005 is matched in onActivityResult to load goods of the chosen category.
        startActivityForResultWithAnimation(GoodsTypeActivity.class, null, 2005);
    }

    @Override
    public void handleBack() {
        // Returns the whole selection in map insertion order under "list" with RESULT_OK, both
        // after a dialog and on plain back.
        Intent intent = new Intent();
        intent.putExtra("list", GoodsDialogUtil.goodsMapToList(selectedGoods));
        setResult(RESULT_OK, intent);
        finishWithAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppConfig.scanEnabled) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (daoSession != null) {
            // Clears the session's cached entities, so objects loaded here are not reused by later
            // queries.
            daoSession.clear();
        }
        // Drops pending messages so that no queued scan or redraw runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Applies prices and sums stock_qty over every Stock row with the goods' item id in this
     * branch; rows of 3 and 4.5 give qty 7.5. When no Stock row exists, qty is left as it was. The
     * passed objects are changed in place, and this also runs on worker threads.
     */
    private void fillStock(List<Goods> goodsList) {
        StockDao stockDao = daoSession.getStockDao();
        for (final Goods goods : goodsList) {
            SaleGoodsHelper.applyPrice(goods, selectType, supplier);
            QueryBuilder<Stock> stocks = stockDao.queryBuilder().where(StockDao.Properties.Item_id
                    .eq(goods.getItem_id()), new WhereCondition[]{StockDao.Properties.Branch_no.eq(branch5.getBranch_no())});
            if (stocks.count() > 0) {
                double sumStockCount = 0;
                for (Stock stock : stocks.list()) {
                    sumStockCount += stock.getStock_qty();
                }
                goods.setQty(sumStockCount);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2005) {
                // The chosen category comes back under "type"; its item_clsno plus '%' is a prefix
                // match, so "01" matches "0103".
                final Category category = data.getParcelableExtra("type");
                if (!NetworkUtils.isNetworkAvailable(GoodsSelect2Activity.this) || BaseApplication.getInstance().isProbational() || dbConnection == null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This local category load has no 200-row cap and does not show the
                            // progress dialog; replaceGoods still sends GOODS_INFO_SEARCH, which
                            // dismisses it.
                            goodsQuery = goodsDao.queryBuilder().where(GoodsDao.Properties.Item_clsno.like(category.getItem_clsno() + "%"));
                            List<Goods> list = goodsQuery.list();
                            fillStock(list);
                            replaceGoods(list);
                        }
                    }).start();
                } else {
                    progressDialog.show();
                    queryTask = new GetGoodsTask2(dbConnection, "", "", "", category.getItem_clsno() + "%",
                            branch5.getBranch_no(), 3, 0);
                    queryTask.execute();
                }
            }
        }
    }
}
