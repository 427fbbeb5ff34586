/*
 * Handles a purchase-return bill screen for entering a new bill, editing a locally stored one, or
 * viewing one fetched from the network. It builds on BillBaseFragment's shared goods list, key
 * list and connection fields. Lookups, detail loads, connection changes and save outcomes arrive
 * as Result events on resultSubscriber, which dispatches on the result code; apart from
 * SQL_SUCCESS, it acts only when the result's type equals billType. Looked-up goods pass through
 * onGoodsLoaded, then either the edit dialog or addGoodsAt and addOrIncreaseGoods, which keep
 * goodsList and goodsKeys aligned index for index. initForm fills the header from a stored Master
 * or from defaults, and both the save button and onEditFinished gather the header fields into
 * saveBill.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.adapter.GoodsReceiverAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BillBaseFragment;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.util.FreshCodeParser;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.OthernoListActivity;
import com.jalnevel.sale.ui.PayListActivity;
import com.jalnevel.sale.ui.SupplyCustomerListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.sale.widget.DateSelectDialog;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * The lint suppression covers the extra constructor below; a fragment recreated by the system
 * comes back through the no-argument constructor, where editMode keeps its default.
 */
@SuppressLint("ValidFragment")
public class PurchaseBackFragment extends BillBaseFragment {

    /**
     * These header views belong to this subclass; the remaining header views are base-class fields
     * bound in initViews.
     */
    private TextView timeText, paymentText, otherNoText;
    protected EditText remarkEdit;


    public PurchaseBackFragment() {
    }

    /**
     * editMode must be set before onCreateView, because initForm, fillFromMaster and the
     * SQL_SUCCESS handler all branch on it.
     */
    public PurchaseBackFragment(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // billType is passed to every task and helper call and compared with each Result's type,
        // so it is set here, ahead of onCreateView and the event registration.
        billType = 10;
        setTitle2("采购退货");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewX = inflater.inflate(R.layout.fragment_purchase_receiver, null);
        // The subscriber is registered before initForm runs, since in edit mode the connection and
        // the bill's detail rows only reach this screen as events.
        EventBusHelper.register(this, resultSubscriber);
        initViews(viewX);
        timeText = (TextView) viewX.findViewById(R.id.tv_time);
        paymentText = (TextView) viewX.findViewById(R.id.tv_payment);
        // The adapter is built on the base-class goodsList, so any add, clear or count change to
        // that list appears only after notifyDataSetChanged.
        adapter = new GoodsReceiverAdapter(getActivity(), goodsList, 1);
        dataList.setAdapter(adapter);
        initForm(viewX);
        return viewX;
    }

    @Override
    public void initViews(View viewX) {
        // Base-class binding runs first; the views bound below are read later by the summary
        // helper, fillFromMaster and the save path.
        super.initViews(viewX);
        hiddenLayout = (LinearLayout) viewX.findViewById(R.id.ll_hide);
        totalCountView = (TextView) viewX.findViewById(R.id.tv_count);
        totalAmountView = (TextView) viewX.findViewById(R.id.tv_quantity);
        totalKindView = (TextView) viewX.findViewById(R.id.tv_allmoeny);

        otherNoText = (TextView) viewX.findViewById(R.id.tv_otherno);
        branchNameView = (TextView) viewX.findViewById(R.id.tv_branch);
        userNameView = (TextView) viewX.findViewById(R.id.tv_user);
        supcustNameView = (TextView) viewX.findViewById(R.id.tv_supply);
        timeText = (TextView) viewX.findViewById(R.id.tv_time);
        paymentText = (TextView) viewX.findViewById(R.id.tv_payment);
        remarkEdit = (EditText) viewX.findViewById(R.id.et_remark);

        // The branch row gets its listener in both modes, while the other header rows become
        // clickable only in initForm's new-bill branch.
        viewX.findViewById(R.id.ll_branch).setOnClickListener(this);

    }

    /**
     * Lookup results are first re-priced at purchase price, for both price and transit price. With
     * keepSelection, a single hit is checked against the chosen supplier. It then opens the edit
     * dialog when hasSelection is set, or goes straight to addOrIncreaseGoods. Several hits open a
     * picker whose choice goes to addGoodsAt. Without keepSelection, the edit dialog works on the
     * row at selectedPosition, which must be a valid index into this.goodsList.
     */
    @Override
    protected void onGoodsLoaded(final List<Goods> goodsList) {
        // 采购退货直接使用进价
        for (Goods goods : goodsList) {
            goods.setPrice(goods.getInprice());
            goods.setTransitPrice(goods.getInprice());
        }
        if (keepSelection) {
            if (goodsList.size() == 1) {
                // 只有一条记录的时候，直接提示录入数量
                if (supplierSelect && !"".equals(supcustNameView.getText().toString())) {
                    Goods temp = goodsList.get(0);
                    Log.e("Purchase", "供应商名：" + temp.getSupcust_name());
                    // The check compares displayed supplier names, so a hit whose supplier name is
                    // null also fails it and is rejected with a toast.
                    if (!supcustNameView.getText().toString().equals(temp.getSupcust_name())) {
                        showToast("该商品非此供应商提供");
                        return;
                    }
                }
                if (hasSelection) {
                    Goods newTemp = goodsList.get(0);
                    // With SP_ADD_COVER_COUNT on and the goods already in the bill, the dialog is
                    // handed the existing row, found by the same index in goodsKeys, so it edits
                    // that row instead of a fresh copy.
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) && this.goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(newTemp))) {
                        int index = this.goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(newTemp));
                        newTemp = this.goodsList.get(index);
                    }
                    SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition,
                            this.goodsList, this.goodsKeys, goodsList, newTemp, (GoodsReceiverAdapter) adapter,
                            dataList, totalCountView, totalKindView, totalAmountView, false, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
                } else {
                    addOrIncreaseGoods(goodsList, 0);
                }
            } else {
                // 有多条记录的时候，弹出选择列表
                DialogHelper.showGoodsListDialog(getActivity(), goodsList, new DialogHelper.ItemCallback() {
                    @Override
                    public void onItemSelect(int position) {
                        addGoodsAt(goodsList, position);
                    }
                });
            }
        } else {
            // 将当前选中的商品的数量进行操作
            SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition,
                    this.goodsList, this.goodsKeys, goodsList, this.goodsList.get(selectedPosition), (GoodsReceiverAdapter) adapter,
                    dataList, totalCountView, totalKindView, totalAmountView, false, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
        }
    }

    /**
     * A single subscriber handles every Result event. Each code is tested in its own if-block, not
     * an else chain, so one result could in principle match several blocks. Goods and bill codes
     * are ignored unless their type equals billType.
     */
    private EventSubscriber resultSubscriber = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result result) {

            // SQL_SUCCESS carries no type check; each successful one replaces dbConnection, and in
            // edit mode it also starts the detail query that fills the list through SQL_DETAIL.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                // 一旦获取到数据库连接成功
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                    if (editMode) {
                        progressDialog.show();
                        new DetailQueryTask(dbConnection, skipRefBill, master, billType).execute();
                    }
                }
                // A ReConnect result comes from a save that needed a fresh connection. If
                // reconnecting worked, the scanned items are uploaded under the current bill
                // number. Otherwise a success SQL_BILL result is posted instead, so the screen
                // finishes through the SQL_BILL block below just as after an upload.
                if ("ReConnect".equals(result.getTag())) {
                    if (result.isSuccess()) {
                        uploadTask = new ScanUploadTask(dbConnection, scanInfoList, itemNoEdit.getText().toString(), handler, billType);
                        uploadTask.execute();
                    } else {
                        Result resultEx = new Result();
                        resultEx.setSuccess(true);
                        resultEx.setCode("SQL_BILL");
                        resultEx.setMsg(PurchaseBackFragment.this.getString(R.string.toast_save_success));
                        resultEx.setType(billType);
                        EventBusHelper.getInstance().post(resultEx);
                    }
                }
            }

            if ("SQL_GOODS_CODE".equals(result.getCode())) {
                if (result.getType() == billType) {
                    dismissProgressDialog();
                    List<Goods> goodsList = result.getGoodses();

                    // For a single hit outside syncing, loadGoodsWithStock first fetches stock for
                    // branch2 and the supplier; several hits go to pickGoods, which receives the
                    // same connection, branch and supplier.
                    if (goodsList.size() == 1) {
                        // 只有一条的时候，直接提示录入数量或者将商品添加到列表中
                        if (!AppConfig.syncing) {
                            Goods temp = goodsList.get(0);
                            SaleGoodsHelper.loadGoodsWithStock(getActivity(),
                                    temp, dbConnection, branch2, billType, supcust);
                        } else {
                            // 不用去查库存，直接使用已经查询出来的商品信息
                            onGoodsLoaded(goodsList);
                        }
                    } else {
                        SaleGoodsHelper.pickGoods(goodsList, getActivity(), dbConnection, branch2, billType, supcust);
                    }
                }
            }

            // Lookups by ID skip the stock and picker steps and go straight to onGoodsLoaded.
            if ("SQL_GOODS_ID".equals(result.getCode())) {
                if (result.getType() == billType) {
                    // 处理按ID查询的情况
                    dismissProgressDialog();
                    onGoodsLoaded(result.getGoodses());
                }
            }

            if ("SQL_DETAIL".equals(result.getCode())) {
                if (billType == result.getType()) {
                    dismissProgressDialog();
                    // Detail rows and their keys are appended together, which keeps goodsList and
                    // goodsKeys aligned; existing rows are not cleared here, so callers clear both
                    // lists first when replacing a bill.
                    goodsList.addAll(result.getGoodses());
                    GoodsDialogUtil.updateOpTime(goodsList);
                    goodsKeys.addAll(result.getIdList());

                    adapter.notifyDataSetChanged();
                    SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView, totalAmountView, goodsList);
                }
            }

            // Once the bill is saved, the result screen gets the bill type, the message and the
            // scan list, and the host activity is finished so the user cannot go back to the saved
            // form.
            if ("SQL_BILL".equals(result.getCode())) {
                if (result.getType() == billType) {
                    dismissProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", billType);
                    bundle.putString("message", result.getMsg());
                    bundle.putParcelableArrayList("list", (ArrayList) scanInfoList);
                    startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle);
                    getActivity().finish();
                }
            }

        }
    };

    /**
     * The callback is invoked from the worker thread started in queryLastPrice, so both outcomes
     * post their UI work to the main looper. An empty price only shows a "no recent price" toast.
     * Otherwise the price string is parsed into the goods' price, and the list and totals are
     * refreshed.
     */
    SaleGoodsHelper.LatestPriceCallback priceCallback = new SaleGoodsHelper.LatestPriceCallback() {
        @Override
        public void onPriceLoaded(final String price, final Goods goods) {
            if (TextUtils.isEmpty(price)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("该商品查询不到最近价格");
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        goods.setPrice(Double.valueOf(price));
                        adapter.notifyDataSetChanged();
                        SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView, totalAmountView, goodsList);
                    }
                });
            }
        }
    };

    /**
     * Applies the same supplier check and hasSelection branching as the single-hit path in
     * onGoodsLoaded, but for the item picked at position in the lookup list.
     */
    private void addGoodsAt(final List<Goods> goodsList, int position) {
        if (supplierSelect && !supcustNameView.getText().toString().isEmpty()) {
            Goods temp = goodsList.get(position);
            if (!supcustNameView.getText().toString().equals(temp.getSupcust_name())) {
                showToast("该商品非此供应商提供");
                return;
            }
        }
        if (hasSelection) {
            Goods newTemp = goodsList.get(position);

            if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) && this.goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(newTemp))) {
                int index = this.goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(newTemp));
                newTemp = this.goodsList.get(index);
            }

            SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition,
                    this.goodsList, this.goodsKeys, goodsList, newTemp, (GoodsReceiverAdapter) adapter,
                    dataList, totalCountView, totalKindView, totalAmountView, false, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
        } else {
            addOrIncreaseGoods(goodsList, position);
        }

    }

    private void initForm(View viewX) {
        // SP_ADD_COVER decides whether a scanned item opens the edit dialog (true) or is simply
        // added or incremented (false).
        hasSelection = baseApplication.getSettings().getBoolean("SP_ADD_COVER", false);
        if (editMode) {
            itemNoEdit.setEnabled(false);
            remarkEdit.setEnabled(false);

            GoodsDialogUtil.showPrintNumLayout(viewX);
            // In edit mode the launching intent must carry extras holding a serialized Master
            // under "bills" and the isNetwork flag; the item number and remark are locked so the
            // header matches the stored bill.
            Bundle bundles = getActivity().getIntent().getExtras();
            master = (Master) bundles.getSerializable("bills");
            readOnly = bundles.getBoolean("isNetwork");
            itemNoEdit.setText(master.getSheet_no());

            fillFromMaster(master);
            loadScanInfos(master.getSheet_no(), true);

            // A bill read from local storage (isNetwork false) can be changed, so the code button
            // becomes a modify button; a network bill is view-only and the button is hidden.
            if (!readOnly) {
                // 从本地读取的单据可以修改
                codeButton.setText(getString(R.string.app_button_modify));
            } else {
                // 网络单据仅仅作为查看
                codeButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // In new-bill mode every header row plus the save button routes to onClick.
            viewX.findViewById(R.id.ll_branch).setOnClickListener(this);
            viewX.findViewById(R.id.ll_no).setOnClickListener(this);
            viewX.findViewById(R.id.ll_user).setOnClickListener(this);
            viewX.findViewById(R.id.ll_time).setOnClickListener(this);
            viewX.findViewById(R.id.ll_payment).setOnClickListener(this);
            viewX.findViewById(R.id.ll_supply).setOnClickListener(this);
            viewX.findViewById(R.id.btn_save).setOnClickListener(this);

            // A new bill gets a generated document number, the logged-in user, today's date
            // formatted as four-digit year, two-digit month and two-digit day, and the default
            // storage as branch2.
            itemNoEdit.setText(DocumentNoFactory.createXsdNo(billType));
            // 默认当前人地点为当前登录人地点
            userNameView.setText(user.getUser_name());
            timeText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            currentUser.setUser_name(user.getUser_name());
            currentUser.setUser_no(user.getUser_no());

            branch2.setBranch_no(defaultStorageNo);
            branch2.setBranch_name(defaultStorageName);
            branchNameView.setText(branch2.getBranch_name());

            // The default payment method's name is shown, while its remark is kept in sheetNo,
            // which later becomes pay_type when the bill is saved.
            paymentText.setText(other.getName());
            sheetNo = other.getRemark();

            // The supplier is copied field by field from the application-wide Supcust into this
            // fragment's own supcust, so later changes here do not touch the shared object.
            Supcust supcust1 = BaseApplication.getInstance().getSupcust();
            this.supcust.setSupcust_name(supcust1.getSupcust_name());
            this.supcust.setSupcust_no(supcust1.getSupcust_no());
            supcustNameView.setText(supcust1.getSupcust_name());

            bindListeners();
        }
    }

    /**
     * Copies a Master's header into the views and into supcust, currentUser and branch2. Branch2
     * takes the incoming branch fields, and sheetNo takes pay_type, which is the reverse of how
     * the save path maps them. The voucher number is written only in edit mode, so when this runs
     * after picking a reference bill, the reference number set just before is kept.
     */
    private void fillFromMaster(Master temp) {
        userNameView.setText(temp.getOper_name());
        if (editMode) {
            otherNoText.setText(temp.getVoucher_no());
        }
        paymentText.setText(temp.getPay_name());
        supcustNameView.setText(temp.getSupcust_name());
        remarkEdit.setText(temp.getRemark());

        branchNameView.setText(temp.getBranch_name_in());

        supcust.setSupcust_no(temp.getSupcust_no());
        supcust.setSupcust_name(temp.getSupcust_name());

        currentUser.setUser_no(temp.getUser_no());
        currentUser.setUser_name(temp.getUser_name());

        timeText.setText(temp.getPaytime());
        branch2.setBranch_no(temp.getBranch_no_in());
        branch2.setBranch_name(temp.getBranch_name_in());

        sheetNo = temp.getPay_type();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_time:
                // The dialog opens on today's date, taken from the device calendar.
                Calendar calendar = Calendar.getInstance();
                DateSelectDialog dialog1 = new DateSelectDialog(getActivity(), 0,
                        new DateSelectDialog.DateSelectListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                 int monthOfYear, int dayOfMonth) {
                                String days = "";
                                String month = "";
                                // Month and day are padded to two digits, with monthOfYear
                                // zero-based: monthOfYear 2 and dayOfMonth 5 become "03" and "05",
                                // giving year-03-05, the same layout initForm uses.
                                if (dayOfMonth < 10) {
                                    days = "0" + dayOfMonth;
                                } else {
                                    days = "" + dayOfMonth;
                                }
                                if ((monthOfYear + 1) < 10) {
                                    month = "0" + (monthOfYear + 1);
                                } else {
                                    month = "" + (monthOfYear + 1);
                                }

                                timeText.setText(year + "-" + month + "-"
                                        + days);
                            }
                        }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 0,
                        calendar.get(Calendar.DAY_OF_MONTH), true);
                dialog1.show();
                break;

            case R.id.btn_save:
                // The permission check applies only when SP_USER_RIGHT is enabled; without it
                // every user can save a purchase return.
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false) &&
                        !BaseApplication.getInstance().getPermission().isPBack_add()) {
                    showToast("当前用户无采购退货操作权限");
                    return;
                }
                // Checks run in order (user, supplier, payment, batch), and the first failure
                // shows its toast and stops the save.
                if (currentUser == null) {
                    showToastRes(R.string.toast_select_user);
                    break;
                }

                if (TextUtils.isEmpty(supcustNameView.getText().toString())) {
                    showToastRes(R.string.toast_select_supply);
                    break;
                }

                if (TextUtils.isEmpty(paymentText.getText().toString())) {
                    showToastRes(R.string.toast_select_payment);
                    break;
                }

                // The blank-batch check runs only when both batch mode (SP_IS_BATCH) and batch
                // checking (SP_CHECK_BATCH) are on.
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false)) {
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false) && GoodsDialogUtil.hasBlankBatch(goodsList)) {
                        showToastRes(R.string.toast_select_batch);
                        break;
                    }
                }

                // fptime and paytime both come from the same date view. The "in" branch fields
                // come from branch2, the branch chosen on this screen, and the "out" fields come
                // from the base-class branch.
                String fptime = timeText.getText().toString();
                String sheet_no = itemNoEdit.getText().toString();
                String voucher_no = otherNoText.getText().toString();
                String modify_time = DateUtils.currentDateTime();
                String supcust_no = supcust.getSupcust_no();
                String supcust_name = supcust.getSupcust_name();
                String paytime = timeText.getText().toString();
                String pay_type = sheetNo;
                String pay_name = paymentText.getText().toString();
                String branch_no_in = branch2.getBranch_no();
                String branch_name_in = branch2.getBranch_name();
                String branch_no_out = branch.getBranch_no();
                String branch_name_out = branch.getBranch_name();
                String remark = remarkEdit.getText().toString();

                saveBill(sheet_no, voucher_no, supcust_no, supcust_name, paytime, pay_type, pay_name, branch_no_in, branch_name_in,
                        branch_no_out, branch_name_out, remark, fptime, modify_time);
                break;

            // Picking a reference bill is filtered by branch2's number; request code 2004 is
            // handled in onActivityResult.
            case R.id.ll_no:
                // 参照原单选择
                bundle.putInt("type", billType);
                bundle.putString("branch_no", branch2.getBranch_no());
                startActivityForResultWithAnimation(getActivity(),
                        OthernoListActivity.class, bundle, 2004);
                break;
            case R.id.ll_supply:
                bundle.putString("type", "S");
                startActivityForResultWithAnimation(getActivity(),
                        SupplyCustomerListActivity.class, bundle, 2002);
                break;

            case R.id.ll_payment:
                // 付款方式
                startActivityForResultWithAnimation(getActivity(),
                        PayListActivity.class, null, 2005);
                break;

            default:
                break;
        }
    }

    /**
     * Adds one unit of the goods at position. If its key is already in goodsKeys, the existing row
     * with the same index is incremented. Otherwise the item is initialised and appended with
     * count 1. Afterwards any fresh-code barcode is applied, the list scrolls to its last row and
     * the totals are recalculated.
     */
    private void addOrIncreaseGoods(List<Goods> goodsList, int position) {
        Goods newTemp = goodsList.get(position);

        double scanCount = 0;
        if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(newTemp))) {
            int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(newTemp));
            newTemp = this.goodsList.get(index);
            // The bill count caps the increment only when it is positive and SP_MODIFY_COUNT is
            // off. For example, count 3 and bill count 3 give 4 > 3, so the count stays 3 with a
            // toast. Bill count 0 (no reference bill) gives 1 > 0 but is not positive, so the
            // count rises.
            if (newTemp.getCount() + 1 > newTemp.getBillCount()) {
                // 不能超过订单数量
                if (newTemp.getBillCount() > 0 && !baseApplication.getSettings().getBoolean("SP_MODIFY_COUNT")) {
                    showToast("退货数量不能大于订单数量");
                } else {
                    newTemp.setCount(newTemp.getCount() + 1);
                }
            } else {
                newTemp.setCount(newTemp.getCount() + 1);
            }
            scanCount = newTemp.getCount();
            newTemp.setOptime(DateUtils.currentDateTime());
        } else {
            // 第一次添加的时候进行库存初始化
            StockDao stockDao = daoSession.getStockDao();
            newTemp.setPrice(newTemp.getInprice());
            if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational() || dbConnection == null) {
                QueryBuilder<Stock> stocks = stockDao.queryBuilder().where(
                        StockDao.Properties.Item_id.eq(newTemp.getItem_id()),
                        StockDao.Properties.Branch_no.eq(branch2.getBranch_no()));
                if (stocks.count() > 0) {
                    newTemp.setQty(stocks.list().get(0).getStock_qty());
                }
            }
            newTemp.setCount(1);
            // While following a reference bill, new goods are accepted only when SP_ADD_PRODUCT is
            // on. A rejected item is still given a count and op time but is never put into the
            // list, and only accepted items trigger the last-price query.
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_PRODUCT") || !skipRefBill) {
                this.goodsKeys.add(GoodsDialogUtil.buildGoodsKey(newTemp));
                this.goodsList.add(newTemp);

                queryLastPrice(newTemp);
            } else {
                showToast("按单不能增加商品");
            }
            newTemp.setOptime(DateUtils.currentDateTime());
        }

        // scanCount is the row's new count when an existing row was incremented and 0 for a newly
        // added item; both are passed to the fresh-code parser along with the last scanned code.
        if (isFresh) {
            if (FreshCodeParser.isFreshBarcode(scanCode)) {
                FreshCodeParser.applyFreshCode(scanCode, newTemp, scanCount);
            }
        }

        adapter.notifyDataSetChanged();
        dataList.setSelection(this.goodsList.size() - 1);
        SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView, totalAmountView, this.goodsList);
    }

    /**
     * Runs only when SP_PURCHASE_LASTPRICE is on and a supplier number is set. The lookup runs on
     * a new thread, and the boolean tells fetchLatestPrice whether to use the network database:
     * true only with network available, no probation and a live connection. Results come back
     * through priceCallback.
     */
    private void queryLastPrice(final Goods newTemp) {
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_PURCHASE_LASTPRICE", false) && !TextUtils.isEmpty(supcust.getSupcust_no())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational() && dbConnection != null) {
                        // 使用网络数据库查询最近商品价格
                        SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), newTemp, true, billType, priceCallback);
                    } else {
                        SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), newTemp, false, billType, priceCallback);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Choosing a reference bill switches the form to follow that bill. Both lists are
            // cleared together, readOnly and skipRefBill are set and rows become checkable. The
            // header is filled from the chosen bill, and its details are reloaded through
            // DetailQueryTask, arriving as an SQL_DETAIL event.
            if (requestCode == 2004) {
                Master bills = (Master) data.getSerializableExtra("bills");
                otherNoText.setText(bills.getSheet_no());

                goodsList.clear();
                goodsKeys.clear();
                readOnly = true;
                skipRefBill = true;
                adapter.setCheckable(skipRefBill);
                fillFromMaster(bills);

                loadScanInfos(bills.getSheet_no(), true);
                progressDialog.show();
                new DetailQueryTask(dbConnection, skipRefBill, bills, billType).execute();
            }
            // A chosen payment method updates the shown name and sheetNo, which is saved as
            // pay_type.
            if (requestCode == 2005) {
                Other otherTemp = data.getParcelableExtra("other");
                paymentText.setText(otherTemp.getName());
                sheetNo = otherTemp.getRemark();
            }
        }
    }

    /**
     * Collects the same header fields as the save button and calls saveBill, but on a new thread
     * and without the permission or field checks that onClick performs.
     */
    @Override
    protected void onEditFinished() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fptime = timeText.getText().toString();
                String sheet_no = itemNoEdit.getText().toString();
                String voucher_no = otherNoText.getText().toString();
                String modify_time = DateUtils.currentDateTime();
                String supcust_no = supcust.getSupcust_no();
                String supcust_name = supcust.getSupcust_name();
                String paytime = timeText.getText().toString();
                String pay_type = sheetNo;
                String pay_name = paymentText.getText().toString();
                String branch_no_in = branch2.getBranch_no();
                String branch_name_in = branch2.getBranch_name();
                String branch_no_out = branch.getBranch_no();
                String branch_name_out = branch.getBranch_name();
                String remark = remarkEdit.getText().toString();

                saveBill(sheet_no, voucher_no, supcust_no, supcust_name, paytime, pay_type, pay_name, branch_no_in, branch_name_in,
                        branch_no_out, branch_name_out, remark, fptime, modify_time);
            }
        }).start();
    }
}
