/*
 * Drives a purchase-receiving bill screen: goods are looked up, added to a list with counts and
 * prices, and the bill is saved through the base class. Results arrive as Result events on
 * eventSubscriber, each matched by its code and by billType 2. Goods lookups go through
 * onGoodsLoaded, which either opens the shared edit dialog or calls addGoods. Detail queries
 * refill the list, and a SQL_BILL result opens the upload-result screen. goodsList and goodsKeys
 * are parallel lists: the key at index i belongs to the row at index i, so every add or clear
 * touches both. Saving starts from the save button, which checks the header first, or from
 * onEditFinished.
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
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.OthernoListActivity;
import com.jalnevel.sale.ui.PayListActivity;
import com.jalnevel.sale.ui.SupplyCustomerListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.sale.widget.DateSelectDialog;
import com.jalnevel.sale.util.NetworkUtils;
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
 * 采购收货Fragment
 */
@SuppressLint("ValidFragment")
public class PurchaseReceiverFragment extends BillBaseFragment {
  /**
   * Shows the reference order or voucher number. Its text is sent as the second argument of
   * saveBill.
   */
  private TextView otherNoText;
  private TextView timeText;
  /**
   * Shows the chosen payment name. If it is empty, the save button refuses to save.
   */
  private TextView paymentText;

  private EditText remarkEdit;

  /**
   * Registered in onCreateView. Most branches also require the event type to equal billType, so
   * results meant for other bill types are ignored.
   */
  private EventSubscriber eventSubscriber = new EventSubscriber() {

    @Subscribe
    public void onEvent(Result result) {
      if ("SQL_SUCCESS".equals(result.getCode())) {
        if (result.isSuccess()) {
          dbConnection = result.getConn();
          // When an existing bill is opened, its detail rows are queried only once the connection
          // result arrives. They come back as a SQL_DETAIL event.
          if (editMode) {
            progressDialog.show();
            new DetailQueryTask(dbConnection, skipRefBill, master, billType).execute();
          }
        }
        // On a successful reconnect, the scanned records are uploaded again under the current
        // sheet number. On failure, a successful SQL_BILL result with this billType is posted,
        // which the SQL_BILL branch below handles by opening the result screen.
        if ("ReConnect".equals(result.getTag())) {
          if (result.isSuccess()) {
            uploadTask = new ScanUploadTask(dbConnection, scanInfoList, itemNoEdit.getText().toString(), handler, billType);
            uploadTask.execute();
          } else {
            Result newResult = new Result();
            newResult.setSuccess(true);
            newResult.setCode("SQL_BILL");
            newResult.setMsg(getString(R.string.toast_save_success));
            newResult.setType(billType);
            EventBusHelper.getInstance().post(newResult);
          }
        }
      }
      // With exactly one match, stock is loaded for it unless AppConfig.syncing is set, in which
      // case it goes straight to onGoodsLoaded. Zero or several matches go to pickGoods.
      if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == billType) {
        dismissProgressDialog();
        final List<Goods> list = result.getGoodses();
        if (list.size() == 1) {
          if (!AppConfig.syncing) {
            SaleGoodsHelper.loadGoodsWithStock(getActivity(), list.get(0), dbConnection, branch2, billType, supcust);
          } else {
            onGoodsLoaded(list);
          }
        } else {
          SaleGoodsHelper.pickGoods(list, getActivity(), dbConnection, branch2, billType, supcust);
        }
      }
      if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == billType) {
        dismissProgressDialog();
        onGoodsLoaded(result.getGoodses());
      }
      // Goods and their ids are appended in the same order, which keeps goodsList and goodsKeys
      // aligned by index.
      if ("SQL_DETAIL".equals(result.getCode()) && billType == result.getType()) {
        dismissProgressDialog();
        goodsList.addAll(result.getGoodses());
        GoodsDialogUtil.updateOpTime(goodsList);
        goodsKeys.addAll(result.getIdList());
        adapter.notifyDataSetChanged();
        SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView, totalAmountView, goodsList);
      }
      // Hands the type, message and scanned records to UploadResultActivity, then finishes the
      // host activity so the bill screen closes.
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

    // A String event only closes the progress dialog.
    @Subscribe
    public void onEvent(String msg) {
      dismissProgressDialog();
    }
  };

  /**
   * Passed by queryLastPrice to fetchLatestPrice for each newly added row.
   */
  SaleGoodsHelper.LatestPriceCallback lastPriceCallback = new SaleGoodsHelper.LatestPriceCallback() {
    @Override
    public void onPriceLoaded(final String price, final Goods goods) {
      // This callback can run on the worker thread started in fetchLatestPrice, so view updates are
      // posted to the main looper.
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
            // The price text must parse as a double. It replaces the inprice that addGoods set,
            // and the totals are recomputed.
            goods.setPrice(Double.valueOf(price));
            adapter.notifyDataSetChanged();
            SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView, totalAmountView, goodsList);
          }
        });
      }
    }
  };

  public PurchaseReceiverFragment() {
    super();
  }

  /**
   * With editMode true, initBillView opens an existing bill from the activity's "bills" extra
   * instead of starting a new one.
   */
  public PurchaseReceiverFragment(boolean editMode) {
    super();
    this.editMode = editMode;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before any event can arrive. Every event check uses this value, and it is passed to
    // every task and helper call.
    billType = 2;
    setTitle2("采购收货");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_purchase_receiver, null);
    EventBusHelper.register(this, eventSubscriber);
    initViews(view);
    otherNoText = (TextView) view.findViewById(R.id.tv_otherno);
    // The adapter reads goodsList directly, so list changes appear only after
    // notifyDataSetChanged.
    adapter = new GoodsReceiverAdapter(getActivity(), goodsList, 1);
    dataList.setAdapter(adapter);
    // Must run after initViews, because it fills the views found there.
    initBillView(view);
    return view;
  }

  @Override
  public void initViews(View view) {
    super.initViews(view);
    hiddenLayout = (LinearLayout) view.findViewById(R.id.ll_hide);
    totalCountView = (TextView) view.findViewById(R.id.tv_count);
    totalAmountView = (TextView) view.findViewById(R.id.tv_quantity);
    totalKindView = (TextView) view.findViewById(R.id.tv_allmoeny);
    otherNoText = (TextView) view.findViewById(R.id.tv_otherno);
    branchNameView = (TextView) view.findViewById(R.id.tv_branch);
    userNameView = (TextView) view.findViewById(R.id.tv_user);
    supcustNameView = (TextView) view.findViewById(R.id.tv_supply);
    timeText = (TextView) view.findViewById(R.id.tv_time);
    paymentText = (TextView) view.findViewById(R.id.tv_payment);
    remarkEdit = (EditText) view.findViewById(R.id.et_remark);
    view.findViewById(R.id.ll_branch).setOnClickListener(this);
  }

  /**
   * Every loaded goods first gets price and transit price equal to its inprice. When keepSelection
   * is off, the edit dialog opens for the row at selectedPosition, so selectedPosition must be a
   * valid index into goodsList. When it is on, a single match is checked and added or edited, and
   * several matches are offered in a list dialog that leads to chooseGoods.
   */
  @Override
  protected void onGoodsLoaded(final List<Goods> list) {
    for (Goods goods : list) {
      goods.setPrice(goods.getInprice());
      goods.setTransitPrice(goods.getInprice());
    }
    if (keepSelection) {
      if (list.size() == 1) {
        // The supplier check runs only when supplier selection is on and a supplier name is shown.
        // It compares names, not numbers.
        if (supplierSelect && !"".equals(supcustNameView.getText().toString())) {
          Goods target = list.get(0);
          Log.e("Purchase", "供应商名：" + target.getSupcust_name());
          if (!supcustNameView.getText().toString().equals(target.getSupcust_name())) {
            showToast("该商品非此供应商提供");
            return;
          }
        }
        if (hasSelection) {
          Goods update = list.get(0);
          // With SP_ADD_COVER_COUNT on and the goods already on the bill, the dialog edits the
          // existing row instead of the fresh copy. For example, a key found at index 3 edits
          // goodsList.get(3).
          if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) && goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(list.get(0)))) {
            int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(list.get(0)));
            update = goodsList.get(index);
          }
          SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList, goodsKeys, list,
              update, (GoodsReceiverAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, false, dbConnection, supcust.getSupcust_no(),
              branch2.getBranch_no());
        } else {
          addGoods(list, 0);
        }
      } else {
        DialogHelper.showGoodsListDialog(getActivity(), list, new DialogHelper.ItemCallback() {
          @Override
          public void onItemSelect(int position) {
            chooseGoods(list, position);
          }
        });
      }
    } else {
      SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList, goodsKeys, list,
          goodsList.get(selectedPosition), (GoodsReceiverAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, false, dbConnection, supcust.getSupcust_no(),
          branch2.getBranch_no());
    }
  }

  /**
   * Applies the same supplier check and edit-or-add choice as the single-match path in
   * onGoodsLoaded, for the row picked in the list dialog.
   */
  private void chooseGoods(List<Goods> list, int position) {
    if (supplierSelect && !"".equals(supcustNameView.getText().toString())) {
      Goods target = list.get(position);
      Log.e("Purchase", "供应商名：" + target.getSupcust_name());
      if (!supcustNameView.getText().toString().equals(target.getSupcust_name())) {
        showToast("该商品非此供应商提供");
        return;
      }
    }
    if (hasSelection) {
      Goods update = list.get(position);
      if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) && goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(list.get(position)))) {
        int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(list.get(position)));
        update = goodsList.get(index);
      }
      SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList, goodsKeys, list, update,
          (GoodsReceiverAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, false, dbConnection, supcust.getSupcust_no(),
          branch2.getBranch_no());
    } else {
      addGoods(list, position);
    }
  }

  private void initBillView(View view) {
    // SP_ADD_COVER decides whether a scanned goods opens the edit dialog or is added directly.
    hasSelection = baseApplication.getSettings().getBoolean("SP_ADD_COVER", false);
    if (editMode) {
      itemNoEdit.setEnabled(false);
      remarkEdit.setEnabled(false);
      GoodsDialogUtil.showPrintNumLayout(view);
      // In edit mode, the activity's extras must hold a "bills" Master and an "isNetwork" flag.
      // With isNetwork set, the bill is read-only and the code button is hidden.
      Bundle bundle = getActivity().getIntent().getExtras();
      master = (Master) bundle.getSerializable("bills");
      readOnly = bundle.getBoolean("isNetwork");
      itemNoEdit.setText(master.getSheet_no());
      fillFromMaster(master);
      loadScanInfos(master.getSheet_no(), true);
      if (!readOnly) {
        codeButton.setText(getString(R.string.app_button_modify));
      } else {
        codeButton.setVisibility(View.INVISIBLE);
      }
    } else {
      // 初始化该 View 的点击事件
      view.findViewById(R.id.ll_branch).setOnClickListener(this);
      view.findViewById(R.id.ll_no).setOnClickListener(this);
      view.findViewById(R.id.ll_user).setOnClickListener(this);
      view.findViewById(R.id.ll_time).setOnClickListener(this);
      view.findViewById(R.id.ll_payment).setOnClickListener(this);
      view.findViewById(R.id.ll_supply).setOnClickListener(this);
      view.findViewById(R.id.btn_save).setOnClickListener(this);

      // A new bill gets a fresh sheet number, today's date as yyyy-MM-dd, the logged-in user, the
      // default storage branch, the default payment and the last used supplier.
      itemNoEdit.setText(DocumentNoFactory.createShdNo());
      userNameView.setText(user.getUser_name());
      timeText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
      currentUser.setUser_name(user.getUser_name());
      currentUser.setUser_no(user.getUser_no());

      branch2.setBranch_no(defaultStorageNo);
      branch2.setBranch_name(defaultStorageName);
      branchNameView.setText(branch2.getBranch_name());

      paymentText.setText(other.getName());
      // sheetNo carries the payment's code: the Other's remark here and after a payment is picked,
      // and the master's pay type in fillFromMaster. It is sent to saveBill next to the payment
      // name.
      sheetNo = other.getRemark();

      Supcust last = BaseApplication.getInstance().getSupcust();
      supcust.setSupcust_name(last.getSupcust_name());
      supcust.setSupcust_no(last.getSupcust_no());
      supcustNameView.setText(last.getSupcust_name());
      bindListeners();
    }
  }

  /**
   * Copies a bill header into the views and into supcust, currentUser and branch2, which are the
   * values saveBill later uses. The voucher number is shown only in edit mode. When a reference
   * order is chosen, the caller has already put the order's sheet number into otherNoText.
   */
  private void fillFromMaster(Master master) {
    userNameView.setText(master.getOper_name());
    if (editMode) {
      otherNoText.setText(master.getVoucher_no());
    }
    paymentText.setText(master.getPay_name());
    supcustNameView.setText(master.getSupcust_name());
    remarkEdit.setText(master.getRemark());
    branchNameView.setText(master.getBranch_name_in());
    supcust.setSupcust_no(master.getSupcust_no());
    supcust.setSupcust_name(master.getSupcust_name());
    currentUser.setUser_no(master.getUser_no());
    currentUser.setUser_name(master.getUser_name());
    timeText.setText(master.getPaytime());
    branch2.setBranch_no(master.getBranch_no_in());
    branch2.setBranch_name(master.getBranch_name_in());
    sheetNo = master.getPay_type();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    Bundle bundle = new Bundle();
    switch (v.getId()) {
      case R.id.ll_time:
        Calendar c = Calendar.getInstance();
        // 弹出日期选择对话框
        new DateSelectDialog(getActivity(), 0, new DateSelectDialog.DateSelectListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) // 日期选择完毕后回调
          {
            String day;
            // monthOfYear counts from zero, so it is padded below 9 and shown plus one. For
            // example, monthOfYear 8 and dayOfMonth 5 give month 09 and day 05.
            if (dayOfMonth < 10) {
              day = "0" + dayOfMonth;
            } else {
              day = "" + dayOfMonth;
            }
            String month;
            if (monthOfYear < 9) {
              month = "0" + (monthOfYear + 1);
            } else {
              month = "" + (monthOfYear + 1);
            }
            timeText.setText(year + "-" + month + "-" + day);
          }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 0,
            c.get(Calendar.DAY_OF_MONTH), true).show();
        break;
      case R.id.btn_save:
        // The checks run in order, and the first one that fails shows its message and leaves
        // without saving. They cover the user-right setting with its add permission, the user, the
        // supplier, the payment, and blank batches when both batch settings are on.
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)
            && !BaseApplication.getInstance().getPermission().isPBack_add()) {
          showToast("当前用户无采购收货操作权限");
          break;
        }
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
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false)
            && BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false)
            && GoodsDialogUtil.hasBlankBatch(goodsList)) {
          showToastRes(R.string.toast_select_batch);
          break;
        }

        // sql_time stamps the moment of saving. The chosen day in timeText fills two argument
        // positions of saveBill.
        String sql_time = DateUtils.currentDateTime();
        String pay_time = timeText.getText().toString();
        saveBill(itemNoEdit.getText().toString(), otherNoText.getText().toString(), supcust.getSupcust_no(), supcust.getSupcust_name(), pay_time, sheetNo,
            paymentText.getText().toString(), branch2.getBranch_no(), branch2.getBranch_name(), branch.getBranch_no(), branch.getBranch_name(), remarkEdit
                .getText().toString(), pay_time, sql_time);
        break;
      case R.id.ll_no:
        // Asks for reference orders of the current storage branch. The choice returns with request
        // code 2004.
        bundle.putInt("type", 1);
        bundle.putString("branch_no", branch2.getBranch_no());
        startActivityForResultWithAnimation(getActivity(), OthernoListActivity.class, bundle, 2004);
        break;
      case R.id.ll_supply:
        bundle.putString("type", "S");
        startActivityForResultWithAnimation(getActivity(), SupplyCustomerListActivity.class, bundle, 2002);
        break;
      case R.id.ll_payment:
        // The chosen payment returns with request code 2005 as an Other extra.
        startActivityForResultWithAnimation(getActivity(), PayListActivity.class, null, 2005);
        break;
      default:
        break;
    }
  }

  /**
   * Adds goods at index i of the list, or, if its key is already on the bill, adds one to that
   * row's count. Either way the list then scrolls to the last row and the totals are refreshed.
   */
  private void addGoods(List<Goods> list, int i) {
    Goods goods = list.get(i);
    double lastCovered = 0d;
    if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
      int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
      goods = goodsList.get(index);
      // With count 5 and bill count 5, the next scan would make 6. It is refused only when
      // SP_MODIFY_COUNT is off and the row has a positive bill count; otherwise the count still
      // goes up.
      if (goods.getCount() + 1 > goods.getBillCount()) {
        if (!BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_COUNT") && goods.getBillCount() > 0) {
          showToast("收货数量不能大于订单数量");
        } else if (!isFresh || !FreshCodeParser.isFreshBarcode(scanCode)) {
          goods.setCount(goods.getCount() + 1);
        }
      } else if (!isFresh || !FreshCodeParser.isFreshBarcode(scanCode)) {
        goods.setCount(goods.getCount() + 1);
      }
      goods.setOptime(DateUtils.currentDateTime());
      // lastCovered is the row's count after any increment. For new rows it stays 0.
      lastCovered = goods.getCount();
    } else {
      StockDao stockDao = daoSession.getStockDao();
      goods.setPrice(goods.getInprice());
      // 无网络、试用或未连接时从本地库存取数量
      if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational() || dbConnection == null) {
        QueryBuilder<Stock> stockQuery = stockDao.queryBuilder().where(StockDao.Properties.Item_id.eq(goods.getItem_id()),
            StockDao.Properties.Branch_no.eq(branch2.getBranch_no()));
        if (stockQuery.count() > 0L) {
          goods.setQty(((Stock) stockQuery.list().get(0)).getStock_qty());
        }
      }
      if (!isFresh || !FreshCodeParser.isFreshBarcode(scanCode)) {
        goods.setCount(1);
      }
      // With SP_ADD_PRODUCT off, new goods can be added only when no reference order is in
      // use.
      if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_PRODUCT") || !skipRefBill) {
        // The key and the row are added together, so both lists keep the same index.
        goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
        goodsList.add(goods);
        queryLastPrice(goods);
      } else {
        showToast("收货不能增加商品");
      }
      goods.setOptime(DateUtils.currentDateTime());
    }
    if (isFresh && FreshCodeParser.isFreshBarcode(scanCode)) {
      FreshCodeParser.applyFreshCode(scanCode, goods, lastCovered);
    }
    adapter.notifyDataSetChanged();
    dataList.setSelection(goodsList.size() - 1);
    SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView, totalAmountView, goodsList);
  }

  private void queryLastPrice(final Goods goods) {
    // Runs only with SP_PURCHASE_LASTPRICE on and a supplier chosen. The boolean passed on is
    // true only when online, not probational and connected.
    if (BaseApplication.getInstance().getSettings().getBoolean("SP_PURCHASE_LASTPRICE", false) && !TextUtils.isEmpty(supcust.getSupcust_no())) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational() && dbConnection != null) {
            SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), goods, true, billType, lastPriceCallback);
          } else {
            SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), goods, false, billType, lastPriceCallback);
          }
        }
      }).start();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 2004) {
        // Choosing a reference order clears the current rows and keys, marks the bill read-only
        // and tied to that order, copies its header, and queries its detail rows, which return as
        // SQL_DETAIL. While skipRefBill is true, addGoods refuses new goods unless SP_ADD_PRODUCT
        // is on.
        final Master master = (Master) data.getSerializableExtra("bills");
        otherNoText.setText(master.getSheet_no());
        goodsList.clear();
        goodsKeys.clear();
        readOnly = true;
        skipRefBill = true;
        ((GoodsReceiverAdapter) adapter).setCheckable(skipRefBill);
        fillFromMaster(master);
        loadScanInfos(master.getSheet_no(), true);
        progressDialog.show();
        new DetailQueryTask(dbConnection, skipRefBill, master, billType).execute();
      }
      if (requestCode == 2005) {
        Other other = (Other) data.getParcelableExtra("other");
        paymentText.setText(other.getName());
        sheetNo = other.getRemark();
      }
    }
  }

  /**
   * Saves the bill on a new thread with the same arguments as the save button, but without its
   * permission, supplier, payment or batch checks.
   */
  @Override
  protected void onEditFinished() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String sql_time = DateUtils.currentDateTime();
        String pay_time = timeText.getText().toString();
        // This local sheetNo holds the bill number and hides the field. For that reason the field,
        // which holds the payment code, is reached through PurchaseReceiverFragment.this.
        String sheetNo = itemNoEdit.getText().toString();
        saveBill(sheetNo, otherNoText.getText().toString(), supcust.getSupcust_no(), supcust.getSupcust_name(), pay_time, PurchaseReceiverFragment.this.sheetNo,
            paymentText.getText().toString(), branch2.getBranch_no(), branch2.getBranch_name(), branch.getBranch_no(), branch.getBranch_name(), remarkEdit
                .getText().toString(), pay_time, sql_time);
      }
    }).start();
  }

}
