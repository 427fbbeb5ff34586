/*
 * Runs the wholesale order screen. It fills a header (customer, date, payment, branch), builds a
 * list of goods and saves the bill. Query and connection results arrive as Result events, and
 * resultListener dispatches them by code and bill type into onGoodsLoaded, which either adds goods
 * through addGoodsToList or opens an edit dialog, then refreshes the totals. In edit mode,
 * initData fills the header from the passed Master, and a later successful connection starts a
 * detail query whose rows replace the list. Optional last-price lookups run on worker threads and
 * post their price changes back to the main thread.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.adapter.GoodsSelectAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BillBaseFragment;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.util.FreshCodeParser;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.PayListActivity;
import com.jalnevel.sale.ui.SupplyCustomerListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.sale.widget.DateSelectDialog;
import com.jalnevel.tianmei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * 批发
 */
@SuppressLint("ValidFragment")
public class WholeSaleBillsFragment extends BillBaseFragment {
    /**
     * 时间
     */
    private TextView timeView;
    /**
     * 付款方式
     */
    private TextView paymentView;
    /**
     * 单据备注
     */
    private EditText remarkEdit;

    /**
     * The non-default constructor is why ValidFragment is suppressed. When the system re-creates
     * the fragment, it uses the no-argument constructor, and BillBaseFragment restores editMode.
     */
    public WholeSaleBillsFragment(boolean editMode) {
        // editMode decides in initData whether the header is loaded from an existing bill or set
        // up for a new one, and in resultListener whether a fresh connection triggers a detail
        // query.
        this.editMode = editMode;
    }

    public WholeSaleBillsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // billType 3 tags this screen's Result events: the goods, detail and bill branches of
        // resultListener ignore results carrying any other type.
        billType = 3;
        setTitle2("批发订单");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the purchase screen, so the first header title is relabelled
        // to the customer label further down.
        View view = inflater.inflate(R.layout.fragment_purchase_bills, null);
        // Registering before initData ensures that connection and query results posted later reach
        // resultListener.
        EventBusHelper.register(this, resultListener);
        initViews(view);
        TextView tvtitle1 = (TextView) view.findViewById(R.id.tv_title1);
        // The adapter is given the goodsList field itself, so the changes made below to that list
        // appear after notifyDataSetChanged.
        adapter = new GoodsSelectAdapter(getActivity(), goodsList, 0, false);
        dataList.setAdapter(adapter);
        tvtitle1.setText("客户");
        initData(view);

        return view;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        hiddenLayout = (LinearLayout) view.findViewById(R.id.ll_hide);
        branchNameView = (TextView) view.findViewById(R.id.tv_branch);
        userNameView = (TextView) view.findViewById(R.id.tv_user);
        supcustNameView = (TextView) view.findViewById(R.id.tv_supply);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        paymentView = (TextView) view.findViewById(R.id.tv_payment);
        remarkEdit = (EditText) view.findViewById(R.id.et_remark);
        totalCountView = (TextView) view.findViewById(R.id.tv_count);
        totalAmountView = (TextView) view.findViewById(R.id.tv_quantity);
        totalKindView = (TextView) view.findViewById(R.id.tv_allmoeny);
        // The branch row gets its click listener here in both modes; for new bills initData sets
        // it again along with the other header rows.
        view.findViewById(R.id.ll_branch).setOnClickListener(this);
    }

    /**
     * Applies the bill-type and customer price to every looked-up goods, then routes them. With
     * keepSelection, a single result is either added directly or opened in the edit dialog (when
     * hasSelection is set), and several results first go through a picker dialog. Without
     * keepSelection, the lookup edits the existing row at selectedPosition.
     */
    @Override
    protected void onGoodsLoaded(final List<Goods> goodsList) {
        for (Goods goods : goodsList) {
            SaleGoodsHelper.applyPrice(goods, billType, supcust);
        }

        if (keepSelection) {
            if (goodsList.size() == 1) {
                if (hasSelection) {
                    Goods selectedGoods = goodsList.get(0);
                    // When SP_ADD_COVER_COUNT is on and the goods is already in the bill, the
                    // dialog edits the existing row, found at the same index in goodsKeys and
                    // goodsList, instead of the fresh lookup object, so the current count and
                    // price carry over.
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false)) {
                        if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(selectedGoods))) {
                            int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(selectedGoods));
                            selectedGoods = this.goodsList.get(index);
                        }
                    }
                    SaleGoodsHelper.showGoodsEditDialogSimple(getActivity(), billType, hasSelection, showInPrice, selectedPosition, this.goodsList, goodsKeys, goodsList, selectedGoods, (GoodsSelectAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, true, inPriceEnabled, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());

                } else {
                    // The goods are added without a dialog: addGoodsToList merges them by key or
                    // appends a new row.
                    addGoodsToList(true, scanCode, isFresh, goodsList, 0, goodsKeys, this.goodsList, (GoodsSelectAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, supcust);
                    queryLastPrice(goodsList.get(0));
                }
            } else {
                DialogHelper.showGoodsListDialog(getActivity(), goodsList, new DialogHelper.ItemCallback() {
                    @Override
                    public void onItemSelect(int pos) {
                        selectGoods(goodsList, pos);
                    }
                });
            }
        } else {
            // Relies on selectedPosition being a valid index into this.goodsList; the new lookup
            // result is passed alongside so the dialog can work on that row.
            SaleGoodsHelper.showGoodsEditDialogSimple(getActivity(), billType, hasSelection, showInPrice, selectedPosition, this.goodsList, goodsKeys, goodsList, this.goodsList.get(selectedPosition), (GoodsSelectAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, true, inPriceEnabled, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
        }
    }

    /**
     * Repeats the single-result handling for the item the user picked at pos in the goods list
     * dialog.
     */
    private void selectGoods(List<Goods> goodsList, int pos) {
        if (hasSelection) {
            Goods selectedGoods = goodsList.get(pos);
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false)) {
                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(selectedGoods))) {
                    int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(selectedGoods));
                    selectedGoods = this.goodsList.get(index);
                }
            }
            SaleGoodsHelper.showGoodsEditDialogSimple(getActivity(), billType, hasSelection, showInPrice, selectedPosition, this.goodsList, goodsKeys, goodsList, selectedGoods, (GoodsSelectAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, true, inPriceEnabled, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
        } else {
            addGoodsToList(true, scanCode, isFresh, goodsList, pos, goodsKeys, this.goodsList, (GoodsSelectAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, supcust);
            queryLastPrice(goodsList.get(pos));
        }
    }


    /**
     * Each code is tested in its own if-block rather than an else chain, so a single Result is
     * checked against every branch in turn.
     */
    private EventSubscriber resultListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // SQL_SUCCESS is not filtered by bill type. The connection stored here is used by
            // every later query, upload and price lookup on this screen.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                    if (editMode) {
                        progressDialog.show();
                        // In edit mode the bill's detail rows are requested only once a connection
                        // exists; the reply comes back as SQL_DETAIL below.
                        new DetailQueryTask(dbConnection, false, master, billType).execute();
                    }
                }

                // After a reconnect, a successful connection uploads scanInfoList under the
                // current bill number. A failed one posts a successful SQL_BILL result instead,
                // which this same listener handles in its SQL_BILL branch to open the result
                // screen.
                if ("ReConnect".equals(result.getTag())) {
                    if (result.isSuccess()) {
                        uploadTask = new ScanUploadTask(dbConnection, scanInfoList, itemNoEdit.getText().toString(), handler, billType);
                        uploadTask.execute();
                    } else {
                        Result ret = new Result();
                        ret.setSuccess(true);
                        ret.setCode("SQL_BILL");
                        ret.setMsg(getString(R.string.toast_save_success));
                        ret.setType(billType);
                        EventBusHelper.getInstance().post(ret);
                    }
                }
            }

            if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                List<Goods> goodses = result.getGoodses();
                // On a single match, when AppConfig.syncing is false, the goods are handed to
                // loadGoodsWithStock and the method returns. While syncing is set, they go
                // straight to onGoodsLoaded. An empty list or several matches go to pickGoods.
                if (goodses.size() == 1) {
                    if (!AppConfig.syncing) {
                        SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodses.get(0), dbConnection, branch2, billType, supcust);
                        return;
                    }
                    onGoodsLoaded(goodses);
                } else {
                    SaleGoodsHelper.pickGoods(goodses, getActivity(), dbConnection, branch2, billType, supcust);
                }
            }

            // Lookups by id skip the stock step and go straight to onGoodsLoaded.
            if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                List<Goods> goodsList = result.getGoodses();
                onGoodsLoaded(goodsList);
            }

            if ("SQL_DETAIL".equals(result.getCode()) && billType == result.getType()) {
                dismissProgressDialog();
                // Detail rows replace the current list, with their keys, and the totals are recomputed.
                goodsList.clear();
                goodsKeys.clear();
                goodsList.addAll(result.getGoodses());
                // Keys are rebuilt from the new rows so that the index of each key still matches
                // its row in goodsList.
                for (Goods goods : goodsList) {
                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                }
                adapter.notifyDataSetChanged();
                SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
            }

            // Opens the upload result screen with the message and the scanned items, then finishes
            // the host activity, so the bill screen is not left in the back stack.
            if ("SQL_BILL".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("type", billType);
                bundle.putString("message", result.getMsg());
                bundle.putParcelableArrayList("list", (ArrayList) scanInfoList);
                startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle);
                getActivity().finish();
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initData(View view) {
        // SP_ADD_COVER makes an added goods open the edit dialog instead of being added directly
        // with a count of one.
        hasSelection = baseApplication.getSettings().getBoolean("SP_ADD_COVER", false);
        // In edit mode the number and remark fields are disabled. The header click listeners below
        // are never set, so only the branch row from initViews stays clickable. The bill itself
        // comes from the "bills" extra, and the "isNetwork" extra sets readOnly.
        if (editMode) {
            itemNoEdit.setEnabled(false);
            remarkEdit.setEnabled(false);
            GoodsDialogUtil.showPrintNumLayoutCompact(view);
            Bundle bundle = getActivity().getIntent().getExtras();
            master = (Master) bundle.getSerializable("bills");
            readOnly = bundle.getBoolean("isNetwork");
            String fbillno = master.getSheet_no();
            itemNoEdit.setText(fbillno);
            userNameView.setText(master.getOper_name());
            timeView.setText(master.getPaytime());
            paymentView.setText(master.getPay_name());
            supcustNameView.setText(master.getSupcust_name());
            remarkEdit.setText(master.getRemark());
            branchNameView.setText(master.getBranch_name_in());

            // The header values are copied into supcust, currentUser and branch2 because saveBill
            // and the lookups read these objects, not the text views.
            supcust.setSupcust_no(master.getSupcust_no());
            supcust.setSupcust_name(master.getSupcust_name());
            currentUser.setUser_no(master.getUser_no());
            currentUser.setUser_name(master.getUser_name());
            branch2.setBranch_no(master.getBranch_no_in());
            branch2.setBranch_name(master.getBranch_name_in());
            // sheetNo holds the payment code (the pay type here, the Other remark for new bills).
            // saveBill receives it alongside the displayed payment name.
            sheetNo = master.getPay_type();

            loadScanInfos(fbillno, false);
        } else {
            view.findViewById(R.id.ll_user).setOnClickListener(this);
            view.findViewById(R.id.ll_time).setOnClickListener(this);
            view.findViewById(R.id.ll_payment).setOnClickListener(this);
            view.findViewById(R.id.ll_supply).setOnClickListener(this);
            view.findViewById(R.id.ll_branch).setOnClickListener(this);
            view.findViewById(R.id.btn_save).setOnClickListener(this);
            // New bills get a generated number and the logged-in user, and today's date in
            // yyyy-MM-dd, the same format the date picker writes.
            itemNoEdit.setText(DocumentNoFactory.createPfdNo());
            userNameView.setText(user.getUser_name());
            timeView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));

            currentUser.setUser_name(user.getUser_name());
            currentUser.setUser_no(user.getUser_no());

            branch2.setBranch_no(defaultStorageNo);
            branch2.setBranch_name(defaultStorageName);
            branchNameView.setText(branch2.getBranch_name());
            paymentView.setText(other.getName());
            sheetNo = other.getRemark();

            // The default customer is the application's member customer. This local variable
            // shadows the field, so the field is filled explicitly through this.supcust.
            Supcust supcust = BaseApplication.getInstance().getMemberSupcust();
            this.supcust.setSupcust_name(supcust.getSupcust_name());
            this.supcust.setSupcust_no(supcust.getSupcust_no());
            supcustNameView.setText(supcust.getSupcust_name());

            bindListeners();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = new Bundle();
        int id = v.getId();
        switch (id) {
            // The dialog opens on today's date. Adding 0 leaves the month zero-based, matching the
            // monthOfYear value the listener receives back.
            case R.id.ll_time:
                Calendar c = Calendar.getInstance();
                DateSelectDialog dateSelectDialog = new DateSelectDialog(getActivity(), 0,
                        new DateSelectDialog.DateSelectListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker,
                                                       int year, int monthOfYear, int dayOfMonth) {
                                String day;
                                String month;
                                // Day and month are zero-padded to two digits: for example
                                // monthOfYear 2 and dayOfMonth 5 become "03" and "05".
                                if (dayOfMonth < 10) {
                                    day = "0" + dayOfMonth;
                                } else {
                                    day = dayOfMonth + "";
                                }
                                if (monthOfYear + 1 < 10) {
                                    month = "0" + (monthOfYear + 1);
                                } else {
                                    month = (monthOfYear + 1) + "";
                                }
                                timeView.setText(year + "-" + month + "-" + day);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 0,
                        c.get(Calendar.DAY_OF_MONTH), true);
                dateSelectDialog.show();
                break;
            case R.id.btn_save:
                // The add permission is checked only when the SP_USER_RIGHT setting is on; without
                // it, any user can save.
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isWBills_add()) {
                        showToast("当前用户无批发订单操作权限");
                        break;
                    }
                }

                // Validation reads the displayed customer and payment names, not the supcust or
                // sheetNo values.
                if (TextUtils.isEmpty(supcustNameView.getText().toString())) {
                    showToastRes(R.string.toast_select_busniess);
                    break;
                }
                if (TextUtils.isEmpty(paymentView.getText().toString())) {
                    showToastRes(R.string.toast_select_payment);
                    break;
                }
                // The header date is passed twice, in both date positions, while optime is the
                // current date and time. branch2 supplies the first branch pair and the base-class
                // branch the second.
                String optime = DateUtils.currentDateTime();
                String paytime = timeView.getText().toString();
                saveBill(itemNoEdit.getText().toString(), null, supcust.getSupcust_no(), supcust.getSupcust_name(),
                        paytime, sheetNo, paymentView.getText().toString(), branch2.getBranch_no(), branch2.getBranch_name(),
                        branch.getBranch_no(), branch.getBranch_name(), remarkEdit.getText().toString(), paytime, optime);
                break;
            case R.id.ll_supply:
                // Type "C" asks the shared supplier/customer list for customers, under request
                // code 2002.
                bundle.putString("type", "C");
                startActivityForResultWithAnimation(getActivity(), SupplyCustomerListActivity.class, bundle, 2002);
                break;
            case R.id.ll_payment:
                // Request code 2004 is the one onActivityResult reads back to update the payment
                // fields.
                startActivityForResultWithAnimation(getActivity(), PayListActivity.class, null, 2004);
                break;
            default:
                break;
        }
    }


    /**
     * Merges one looked-up goods into the bill by key. An existing row is reused and its count
     * goes up by one (count 2 becomes 3), and a new row starts at count 1, is priced (mode 0 when
     * autoApplyPrice, else 1), and is appended to goodsKeys and goodsList together. For a fresh
     * barcode both counting steps are skipped, and applyFreshCode sets the row from the code,
     * given the earlier count (0 for a new row). The fresh test reads the scanCode field.
     */
    public void addGoodsToList(boolean autoApplyPrice, String scanCode, boolean isFresh, List<Goods> newGoodsList, int newIndex, List<String> goodsKeys, List<Goods> goodsList, GoodsSelectAdapter adapter, ListView listView, TextView totalCountView, TextView totalKindView, TextView totalAmountView, Supcust supcust) {
        Goods goods = newGoodsList.get(newIndex);
        double oldCount = 0;
        int index;
        if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
            index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
            goods = goodsList.get(index);
            oldCount = goods.getCount();
            if (!isFresh || !FreshCodeParser.isFreshBarcode(this.scanCode)) {
                goods.setCount(goods.getCount() + 1.0);
            }
            goods.setOptime(DateUtils.currentDateTime());
        } else {
            if (!isFresh || !FreshCodeParser.isFreshBarcode(this.scanCode)) {
                goods.setCount(1.0);
            }
            SaleGoodsHelper.applyPrice(goods, autoApplyPrice ? 0 : 1, supcust);
            goods.setOptime(DateUtils.currentDateTime());
            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
            goodsList.add(goods);
            // A row added here starts a last-price lookup, which may later overwrite the price set
            // just above.
            queryLastPrice(goods);
            index = goodsList.size() - 1;
        }
        if (isFresh && FreshCodeParser.isFreshBarcode(this.scanCode)) {
            FreshCodeParser.applyFreshCode(this.scanCode, goods, oldCount);
        }
        // The list is refreshed and scrolled to the changed row before the count, kind and amount
        // totals are recomputed.
        adapter.notifyDataSetChanged();
        listView.setSelection(index);
        SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
    }


    /**
     * Only runs when SP_WHOLESALE_LASTPRICE is on and the customer has a number. The lookup runs
     * on a new thread. It passes true when the network is available, the app is not probational
     * and a connection exists, and false otherwise, leaving the choice of source to
     * SaleGoodsHelper.
     */
    public void queryLastPrice(final Goods goods) {
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_WHOLESALE_LASTPRICE", false)) {
            if (!TextUtils.isEmpty(supcust.getSupcust_no())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational() && dbConnection != null) {
                            SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), goods, true, billType, priceCallback);
                        } else {
                            SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), goods, false, billType, priceCallback);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * May be called from the lookup thread, so both outcomes are posted to the main looper. An
     * empty price only shows a toast. Otherwise the row's price is replaced and the list and
     * totals are refreshed.
     */
    SaleGoodsHelper.LatestPriceCallback priceCallback = new SaleGoodsHelper.LatestPriceCallback() {
        @Override
        public void onPriceLoaded(final String price, final Goods goods) {
            if (TextUtils.isEmpty(price)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("该商品查询不到最近价格");
                    }
                });
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    goods.setPrice(Double.valueOf(price));
                    adapter.notifyDataSetChanged();
                    SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                }
            });
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first; this override acts only on a successful payment
        // pick (request code 2004).
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 2004) {
            // The chosen payment's name is displayed and its remark becomes sheetNo, the same
            // split that initData uses for new bills.
            Other other = (Other) data.getParcelableExtra("other");
            paymentView.setText(other.getName());
            sheetNo = other.getRemark();
        }
    }

    /**
     * Saves the bill on a new thread with the current header values. The arguments match the save
     * button's, but the permission check and the customer and payment checks are not run.
     */
    @Override
    protected void onEditFinished() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String optime = DateUtils.currentDateTime();
                String paytime = timeView.getText().toString();
                String billNo = itemNoEdit.getText().toString();
                saveBill(billNo, null, supcust.getSupcust_no(), supcust.getSupcust_name(),
                        paytime, sheetNo, paymentView.getText().toString(), branch2.getBranch_no(), branch2.getBranch_name(),
                        branch.getBranch_no(), branch.getBranch_name(), remarkEdit.getText().toString(), paytime, optime);
            }
        }).start();
    }
}
