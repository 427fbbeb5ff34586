/*
 * Runs a wholesale sale bill screen as a BillBaseFragment with billType 4. It either starts a new
 * bill with a generated number and default user, storage, payment and member customer, or, in edit
 * mode, shows an existing bill taken from the "bills" intent extra. Database work reports back as
 * Result events to resultSubscriber, which dispatches on the result code. A connection result may
 * start a detail query or retry an upload, goods lookups lead into onGoodsLoaded, detail rows fill
 * goodsList, and a bill result opens the upload result screen. goodsList and goodsKeys are kept in
 * the same order, so an index found in one is used in the other. The header state (supcust,
 * branch2, currentUser, sheetNo) is set by initViewData, fillMaster and onActivityResult, and the
 * save button and onEditFinished pass it to saveBill.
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
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.OthernoListActivity;
import com.jalnevel.sale.ui.PayListActivity;
import com.jalnevel.sale.ui.SupplyCustomerListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.util.FreshCodeParser;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.widget.DateSelectDialog;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The lint suppression covers the constructor that takes editMode; Android recreates fragments
 * only through the no-argument constructor, which does not set editMode here.
 */
@SuppressLint("ValidFragment")
public class WholeSaleReceiverFragment extends BillBaseFragment {

	/**
	 * Holds the bill date as text; saving reads it back as the bill time.
	 */
	private TextView tvTime;
	private TextView tvPayment;
	private TextView tvOtherNo;
	private EditText etRemark;

	/**
	 * With editMode true, initViewData reads the bill to show from the activity's intent extras
	 * instead of building a new one.
	 */
	public WholeSaleReceiverFragment(boolean editMode) {
		super();
		this.editMode = editMode;
	}

	public WholeSaleReceiverFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// billType tags the tasks this fragment starts and the Result events it accepts, and
		// DocumentNoFactory uses it later in onCreateView, so it must be set here first.
		billType = 4;
		setTitle2("批发销售");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_receiver, null);
		// The subscriber is registered before initViewData, so results of work started from there
		// can be received.
		EventBusHelper.register(this, resultSubscriber);
		initViews(view);
		TextView tvTitle1 = (TextView) view.findViewById(R.id.tv_title1);

		adapter = new GoodsReceiverAdapter(getActivity(), goodsList, 0);
		// The SP_WHOLESALE_RECEIVER_DISCOUNT setting puts the adapter into its modified mode
		// before it is attached.
		boolean settings = BaseApplication.getInstance().getSettings().getBoolean("SP_WHOLESALE_RECEIVER_DISCOUNT", false);
		if (settings) {
			adapter.setModified();
		}
		dataList.setAdapter(adapter);
		initViewData(view);
		// Relabels the tv_title1 header of the inflated layout for this screen.
		tvTitle1.setText("客户");
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		hiddenLayout = (LinearLayout) view.findViewById(R.id.ll_hide);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvPayment = (TextView) view.findViewById(R.id.tv_payment);
		tvOtherNo = (TextView) view.findViewById(R.id.tv_otherno);
		etRemark = (EditText) view.findViewById(R.id.et_remark);
		userNameView = (TextView) view.findViewById(R.id.tv_user);
		branchNameView = (TextView) view.findViewById(R.id.tv_branch);
		supcustNameView = (TextView) view.findViewById(R.id.tv_supply);
		totalCountView = (TextView) view.findViewById(R.id.tv_count);
		totalAmountView = (TextView) view.findViewById(R.id.tv_quantity);
		totalKindView = (TextView) view.findViewById(R.id.tv_allmoeny);
		// ll_branch gets its listener in both modes; the other pick rows and the save button are
		// wired only for new bills in initViewData.
		view.findViewById(R.id.ll_branch).setOnClickListener(this);
	}


	/**
	 * Handles Result events by code. Every branch except SQL_SUCCESS also requires the result's
	 * type to equal billType, so results meant for other bill screens are ignored.
	 */
	private EventSubscriber resultSubscriber = new EventSubscriber() {
		@Subscribe
		public void onEvent(final Result result) {
			// A successful SQL_SUCCESS result supplies the connection stored in dbConnection; in
			// edit mode it also starts the detail query for master, whose rows come back as
			// SQL_DETAIL.
			if ("SQL_SUCCESS".equals(result.getCode())) {
				if (result.isSuccess()) {
					dbConnection = result.getConn();
					if (editMode) {
						progressDialog.show();
						new DetailQueryTask(dbConnection, skipRefBill, master, billType).execute();
					}
				}
				// With the ReConnect tag, success retries uploading scanInfoList under the current
				// bill number. Failure posts a local SQL_BILL success result, which this same
				// subscriber then handles by opening the result screen.
				if ("ReConnect".equals(result.getTag())) {
					if (result.isSuccess()) {
						uploadTask = new ScanUploadTask(dbConnection, scanInfoList, itemNoEdit.getText().toString(), handler, billType);
						uploadTask.execute();
					} else {
						Result result1 = new Result();
						result1.setSuccess(true);
						result1.setCode("SQL_BILL");
						result1.setMsg(getString(R.string.toast_save_success));
						result1.setType(billType);
						EventBusHelper.getInstance().post(result1);
					}
				}
			}

			// A single match loads its stock through SaleGoodsHelper, unless a sync is running, in
			// which case it goes straight to onGoodsLoaded. Any other size, zero included, goes to
			// pickGoods.
			if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == billType) {
				dismissProgressDialog();
				List<Goods> goodses = result.getGoodses();
				if (goodses.size() == 1) {
					if (!AppConfig.syncing) {
						SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodses.get(0), dbConnection, branch2, billType, supcust);
					} else {
						onGoodsLoaded(goodses);
					}
				} else {
					SaleGoodsHelper.pickGoods(goodses, getActivity(), dbConnection, branch2, billType, supcust);
				}
			}
			if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == billType) {
				dismissProgressDialog();
				onGoodsLoaded(result.getGoodses());
			}

			// Detail rows and their ids are appended in the same order, which keeps goodsKeys
			// index-aligned with goodsList.
			if ("SQL_DETAIL".equals(result.getCode()) && billType == result.getType()) {
				dismissProgressDialog();
				goodsList.addAll(result.getGoodses());
				GoodsDialogUtil.updateOpTime(goodsList);
				adapter.notifyDataSetChanged();
				goodsKeys.addAll(result.getIdList());
				SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
			}
			// Passes the bill type, message and scanInfoList to UploadResultActivity, then closes
			// the host activity.
			if ("SQL_BILL".equals(result.getCode()) && result.getType() == billType) {
				dismissProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putInt("type", billType);
				bundle.putString("message", result.getMsg());
				Log.e("message", result.getMsg());
				bundle.putParcelableArrayList("list", (ArrayList) scanInfoList);
				startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle);
				getActivity().finish();
			}

		}

		// Any String posted on the bus only closes the progress dialog.
		@Subscribe
		public void onEvent(String hintInfo) {
			dismissProgressDialog();
		}
	};

	private void initViewData(View view) {
		// SP_ADD_COVER decides whether a picked item opens the edit dialog or is added straight
		// through addGoods.
		hasSelection = baseApplication.getSettings().getBoolean("SP_ADD_COVER", false);

		// Edit mode locks the bill number and remark and takes master and readOnly from the
		// intent. The detail rows load later, once SQL_SUCCESS delivers a connection.
		if (editMode) {
			itemNoEdit.setEnabled(false);
			etRemark.setEnabled(false);
			GoodsDialogUtil.showPrintNumLayout(view);
			Bundle bundle = getActivity().getIntent().getExtras();
			master = (Master) bundle.getSerializable("bills");
			readOnly = bundle.getBoolean("isNetwork");
			itemNoEdit.setText(master.getSheet_no());
			fillMaster(master);
			loadScanInfos(master.getSheet_no(), true);
		} else {
			view.findViewById(R.id.ll_branch).setOnClickListener(this);
			view.findViewById(R.id.ll_no).setOnClickListener(this);
			view.findViewById(R.id.ll_user).setOnClickListener(this);
			view.findViewById(R.id.ll_time).setOnClickListener(this);
			view.findViewById(R.id.ll_payment).setOnClickListener(this);
			view.findViewById(R.id.ll_supply).setOnClickListener(this);
			view.findViewById(R.id.btn_save).setOnClickListener(this);
			// A new bill gets a generated number, the logged-in user, today's date, the default
			// storage as branch2, the default payment and the member customer.
			itemNoEdit.setText(DocumentNoFactory.createXsdNo(billType));
			userNameView.setText(user.getUser_name());
			tvTime.setText(DateUtils.formatDate(new Date()));
			currentUser.setUser_name(user.getUser_name());
			currentUser.setUser_no(user.getUser_no());
			branch2.setBranch_no(defaultStorageNo);
			branch2.setBranch_name(defaultStorageName);
			branchNameView.setText(branch2.getBranch_name());
			tvPayment.setText(other.getName());
			// sheetNo carries the payment's remark and is passed to saveBill as the pay type.
			// fillMaster and onActivityResult overwrite it with the same kind of value.
			sheetNo = other.getRemark();
			Supcust supplyCustomer = BaseApplication.getInstance().getMemberSupcust();
			supcust.setSupcust_name(supplyCustomer.getSupcust_name());
			supcust.setSupcust_no(supplyCustomer.getSupcust_no());
			supcustNameView.setText(supplyCustomer.getSupcust_name());
			bindListeners();
		}
	}

	/**
	 * Copies the bill header into the views and into supcust, currentUser, branch2 and sheetNo,
	 * which saveBill later reads. tvOtherNo is set only in edit mode, so a reference order picked
	 * through request 2004 keeps the sheet number onActivityResult put there.
	 */
	private void fillMaster(Master master) {
		userNameView.setText(master.getOper_name());
		tvTime.setText(master.getPaytime());
		if (editMode) {
			tvOtherNo.setText(master.getVoucher_no());
		}
		tvPayment.setText(master.getPay_name());
		supcustNameView.setText(master.getSupcust_name());
		etRemark.setText(master.getRemark());
		branchNameView.setText(master.getBranch_name_in());
		supcust.setSupcust_no(master.getSupcust_no());
		supcust.setSupcust_name(master.getSupcust_name());
		currentUser.setUser_no(master.getUser_no());
		currentUser.setUser_name(master.getUser_name());
		branch2.setBranch_name(master.getBranch_name_in());
		branch2.setBranch_no(master.getBranch_no_in());
		sheetNo = master.getPay_type();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This bundle is shared by the pick cases; the payment pick passes null instead.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.ll_time:
				// The dialog opens on today's date. Calendar.MONTH is already zero-based like the
				// picker's month, so no shift is needed.
				Calendar c = Calendar.getInstance();
				DateSelectDialog dialog = new DateSelectDialog(getActivity(), 0, new DateSelectDialog.DateSelectListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						// Pads to two digits; for example, day 7 with monthOfYear 8 gives "-09-07"
						// at the end of the text.
						String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
						// monthOfYear is zero-based
						String month = monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
						tvTime.setText(year + "-" + month + "-" + day);

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 0, c.get(Calendar.DAY_OF_MONTH), true);
				dialog.show();
				break;
			case R.id.btn_save:
				// The checks run in order, and the first failure shows its message and skips the
				// save. The permission check applies only when SP_USER_RIGHT is on.
				if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
					if (!BaseApplication.getInstance().getPermission().isWReceiver_add()) {
						showToast("当前用户无批发销售操作权限");
						break;
					}
				}
				if (currentUser == null) {
					showToastRes(R.string.toast_select_user);
					break;
				}
				if (TextUtils.isEmpty(supcustNameView.getText().toString())) {
					showToastRes(R.string.toast_select_busniess);
					break;
				}
				if (TextUtils.isEmpty(tvPayment.getText().toString())) {
					showToastRes(R.string.toast_select_payment);
					break;
				}
				// The blank-batch check runs only when both SP_IS_BATCH and SP_CHECK_BATCH are on.
				boolean batch = BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false);
				if (batch) {
					boolean checkBatch = BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false);
					if (checkBatch && GoodsDialogUtil.hasBlankBatch(goodsList)) {
						showToastRes(R.string.toast_select_batch);
						break;
					}
				}
				// billTime fills two of saveBill's time arguments and nowTime the last; branch2
				// and branch supply two separate branch number/name pairs.
				String nowTime = DateUtils.currentDateTime();
				String billTime = tvTime.getText().toString();
				saveBill(itemNoEdit.getText().toString(), tvOtherNo.getText().toString(), supcust.getSupcust_no(), supcust.getSupcust_name(), billTime
						, sheetNo, tvPayment.getText().toString(), branch2.getBranch_no(), branch2.getBranch_name(), branch.getBranch_no(), branch.getBranch_name(), etRemark.getText().toString(), billTime, nowTime);
				break;
			case R.id.ll_no:
				// Asks OthernoListActivity for type 3 entries for the current storage; the chosen
				// order comes back under request 2004.
				bundle.putInt("type", 3);
				bundle.putString("branch_no", branch2.getBranch_no());
				// The request codes 2004 and 2005 must match the checks in onActivityResult.
				startActivityForResultWithAnimation(getActivity(), OthernoListActivity.class, bundle, 2004);
				break;
			case R.id.ll_supply:
				// Request 2002 has no branch of its own in this class's onActivityResult beyond
				// the super call.
				bundle.putString("type", "C");
				startActivityForResultWithAnimation(getActivity(), SupplyCustomerListActivity.class, bundle, 2002);
				break;
			case R.id.ll_payment:
				startActivityForResultWithAnimation(getActivity(), PayListActivity.class, null, 2005);
				break;
		}
	}

	@Override
	protected void onGoodsLoaded(final List<Goods> goodses) {
		for (Goods re : goodses) {
			SaleGoodsHelper.applyPrice(re, billType, supcust);
			re.setDiscount(1d);
		}
		if (keepSelection) {
			if (goodses.size() == 1) {
				if (hasSelection) {
					Goods goods = goodses.get(0);
					// With SP_ADD_COVER_COUNT on, a key already in the list makes the dialog edit
					// the existing row object, so that row's current count is the one edited.
					if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false)) {
						if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
							int pos = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
							goods = goodsList.get(pos);
						}
					}
					SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList
							, goodsKeys, goodses, goods, (GoodsReceiverAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, true, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
				} else {
					addGoods(goodses, 0);
				}
			} else {
				// Several results are offered in a list dialog; the chosen index goes through
				// selectGoods.
				DialogHelper.showGoodsListDialog(getActivity(), goodses, new DialogHelper.ItemCallback() {
					@Override
					public void onItemSelect(int selectedIndex) {
						selectGoods(goodses, selectedIndex);
					}
				});
			}
		} else {
			SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList
					, goodsKeys, goodses, goodsList.get(selectedPosition), (GoodsReceiverAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, true, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
		}
	}

	/**
	 * Applies the same single-item rules as onGoodsLoaded to the entry picked from the list
	 * dialog.
	 */
	private void selectGoods(List<Goods> goodses, int selectedIndex) {
		if (hasSelection) {
			Goods goods = goodses.get(selectedIndex);
			if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false)) {
				if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
					int pos = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
					goods = goodsList.get(pos);
				}
			}
			SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList
					, goodsKeys, goodses, goods, (GoodsReceiverAdapter) adapter, dataList, totalCountView, totalKindView, totalAmountView, true, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
		} else {
			addGoods(goodses, selectedIndex);
		}
	}

	/**
	 * Either bumps the count of a row with the same key or appends a new row with count 1. For a
	 * fresh barcode the count is left to applyFreshCode. For example, an existing row with count 2
	 * becomes 3 on an ordinary scan.
	 */
	private void addGoods(List<Goods> goodses, int selectedIndex) {
		// With SP_MUST_REFBILL on, lines can only be added after a reference order has been
		// picked, which sets skipRefBill in onActivityResult.
		if (BaseApplication.getInstance().getSettings().getBoolean("SP_MUST_REFBILL", false)) {
			if (!skipRefBill) {
				showToast("必须按单收发退货模式必须选择订单号");
				return;
			}
		}
		Goods good = goodses.get(selectedIndex);
		double freshQty = 0;
		if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {
			int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
			good = goodsList.get(index);
			// The cap applies only when billCount is above 0 and SP_MODIFY_COUNT is off. For
			// example, count 5 with billCount 5 gives 6 > 5, so the add is refused.
			if (good.getCount() + 1 > good.getBillCount()) {
				// With SP_MODIFY_COUNT on, the count may go past billCount.
				if (!BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_COUNT")) {
					if (good.getBillCount() > 0) {
						showToast("销售数量不能大于订单数量");
						return;
					}
				}
				if (!isFresh || !FreshCodeParser.isFreshBarcode(scanCode)) {
					good.setCount(good.getCount() + 1);
				}
			} else {
				if (!isFresh || !FreshCodeParser.isFreshBarcode(scanCode)) {
					good.setCount(good.getCount() + 1);
				}
			}
			good.setOptime(DateUtils.currentDateTime());
			// freshQty is the row's current count for an existing row and stays 0 for a new one;
			// applyFreshCode receives it below.
			freshQty = good.getCount();
		} else {
			StockDao stockDao = daoSession.getStockDao();
			SaleGoodsHelper.applyPrice(good, billType, supcust);
			// Without a live connection, take the stock quantity from the local table
			if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational() || dbConnection == null) {
				QueryBuilder<Stock> stockQuery = stockDao.queryBuilder().where(
						StockDao.Properties.Item_id.eq(good.getItem_id()),
						StockDao.Properties.Branch_no.eq(branch2.getBranch_no()));
				// Only the first matching stock row is used; with none, the goods keeps its qty.
				if (stockQuery.count() > 0L) {
					good.setQty(stockQuery.list().get(0).getStock_qty());
				}
			}
			if (!isFresh || !FreshCodeParser.isFreshBarcode(scanCode)) {
				good.setCount(1);
			}
			good.setOptime(DateUtils.currentDateTime());
			// When lines come from a reference order and SP_ADD_PRODUCT is off, a new
			// item is refused. The list is still refreshed below.
			if (!BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_PRODUCT") && skipRefBill) {
				showToast("批发销售不能增加商品");
			} else {
				goodsKeys.add(GoodsDialogUtil.buildGoodsKey(good));
				goodsList.add(good);
				// The last sale price is fetched only for rows that were actually added.
				loadLastPrice(good);
			}
		}
		if (isFresh && FreshCodeParser.isFreshBarcode(scanCode)) {
			FreshCodeParser.applyFreshCode(scanCode, good, freshQty);
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the last row even when an existing row was the one changed.
		dataList.setSelection(goodsList.size() - 1);
		SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
	}

	private void loadLastPrice(Goods good) {
		// The fetch runs only when SP_WHOLESALE_LASTPRICE is on and a customer number is set. It
		// runs on a worker thread, and the result goes to priceCallback.
		boolean latestPrice = BaseApplication.getInstance().getSettings().getBoolean("SP_WHOLESALE_LASTPRICE", false);
		boolean noEmpty = !TextUtils.isEmpty(supcust.getSupcust_no());
		if (latestPrice && noEmpty) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The boolean passed to fetchLatestPrice is true only under the same online
					// conditions that addGoods uses to skip the local stock table.
					if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational() && dbConnection != null) {
						SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), good, true, billType, priceCallback);
					} else {
						SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), good, false, billType, priceCallback);
					}
				}
			}).start();
		}
	}

	/**
	 * The callback may run off the main thread, so both outcomes post to the main looper before
	 * touching views or the adapter.
	 */
	SaleGoodsHelper.LatestPriceCallback priceCallback = new SaleGoodsHelper.LatestPriceCallback() {
		@Override
		public void onPriceLoaded(String costPrice, final Goods good) {
			if (TextUtils.isEmpty(costPrice)) {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {
					@Override
					public void run() {
						showToast("该商品查询不到最近价格");
					}
				});
			} else {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {
					@Override
					public void run() {
						// A non-empty price string is parsed into the row; for example, "12.5"
						// sets price 12.5 and the totals are recomputed.
						good.setPrice(Double.valueOf(costPrice));
						adapter.notifyDataSetChanged();
						SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
					}
				});
			}
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks change nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// A picked reference order replaces all lines and keys, makes the bill read-only, and
		// marks skipRefBill. It then fills the header from the order, makes rows checkable, and
		// starts the detail query whose rows arrive as SQL_DETAIL.
		if (requestCode == 2004) {
			Master master = (Master) data.getSerializableExtra("bills");
			tvOtherNo.setText(master.getSheet_no());
			goodsList.clear();
			goodsKeys.clear();
			readOnly = true;
			skipRefBill = true;
			fillMaster(master);
			loadScanInfos(master.getSheet_no(), true);
			progressDialog.show();
			adapter.setCheckable(skipRefBill);
			new DetailQueryTask(dbConnection, skipRefBill, master, billType).execute();
		}
		// The chosen payment's name is shown and its remark goes into sheetNo for saveBill.
		if (requestCode == 2005) {
			Other o = data.getParcelableExtra("other");
			tvPayment.setText(o.getName());
			sheetNo = o.getRemark();
		}
	}

	@Override
	protected void onEditFinished() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String nowTime = DateUtils.currentDateTime();
				String billTime = tvTime.getText().toString();
				String billNo = itemNoEdit.getText().toString();
				saveBill(billNo, null, supcust.getSupcust_no(), supcust.getSupcust_name(), billTime
						, sheetNo, tvPayment.getText().toString(), branch2.getBranch_no(), branch2.getBranch_name(), branch.getBranch_no(), branch.getBranch_name(), etRemark.getText().toString(), billTime, nowTime);
			}
		}).start();
	}
}
