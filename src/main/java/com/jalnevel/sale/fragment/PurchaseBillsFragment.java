/*
 * Runs the purchase-order bill screen on top of BillBaseFragment. For an edited bill it fills a
 * read-only form from the saved bill in the activity intent; for a new bill it fills defaults and
 * lets the user pick supplier, payment, date and goods. Lookups, detail loads, reconnects and
 * saves report back as Result events to the one subscriber in eventListener, which dispatches on
 * the result code and, for most codes, on billType. Scanned goods are priced at their in-price and
 * merged into goodsList, whose positions stay aligned with goodsKeys, and may be repriced from the
 * supplier's latest price on a background thread. Saving goes through saveBill, either from the
 * save button or, after an edit, once the sheet's stored scan rows are deleted.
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
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.PayListActivity;
import com.jalnevel.sale.ui.SupplyCustomerListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.widget.DateSelectDialog;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * The ValidFragment lint check is silenced because the class declares a constructor that takes an
 * argument besides the no-argument one.
 */
@SuppressLint("ValidFragment")
public class PurchaseBillsFragment extends BillBaseFragment {

	protected EditText remarkEdit;
	/**
	 * Holds the pay date as yyyy-MM-dd text; both paytime arguments of saveBill are read back from
	 * it.
	 */
	private TextView timeView;
	private TextView paymentView;
	/**
	 * 事件监听
	 */
	private EventSubscriber eventListener = new EventSubscriber() {
		// Each block tests a different code, so at most one block acts per event; only the
		// SQL_SUCCESS block ignores billType.
		@Subscribe
		public void onEvent(Result result) {
			if ("SQL_SUCCESS".equals(result.getCode())) {
				if (result.isSuccess()) {
					// The stored connection is reused by detail queries, uploads and latest-price
					// lookups.
					dbConnection = result.getConn();
					// In edit mode the bill's detail lines are fetched only once a connection
					// exists; they come back as SQL_DETAIL.
					if (editMode) {
						progressDialog.show();
						new DetailQueryTask(dbConnection, false, master, billType)
								.execute();
					}

				}
				// On a successful reconnect the scan list is uploaded under the sheet number in
				// itemNoEdit, reporting to handler; on failure a SQL_BILL success of this bill
				// type is posted instead, the code handled by the navigation block further down.
				if ("ReConnect".equals(result.getTag())) {
					if (result.isSuccess()) {
						uploadTask = new ScanUploadTask(dbConnection,
								scanInfoList, itemNoEdit.getText().toString(),
								handler, billType);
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
			if ("SQL_GOODS_CODE".equals(result.getCode())
					&& result.getType() == billType) {
				dismissProgressDialog();
				// This local list shadows the goodsList field; exactly one hit loads the goods,
				// while zero or several hits go to pickGoods.
				List<Goods> goodsList = result.getGoodses();

				if (goodsList.size() == 1) {
					// While syncing, the stock lookup is skipped and the single hit goes straight
					// to onGoodsLoaded.
					if (!AppConfig.syncing) {
						SaleGoodsHelper.loadGoodsWithStock(getActivity(),
								goodsList.get(0), dbConnection, branch2,
								billType, supcust);
					} else {
						onGoodsLoaded(goodsList);
					}
				} else {
					SaleGoodsHelper.pickGoods(goodsList, getActivity(),
							dbConnection, branch2, billType, supcust);
				}
			}// 商品条码查询
			if ("SQL_GOODS_ID".equals(result.getCode())
					&& result.getType() == billType) {
				dismissProgressDialog();
				onGoodsLoaded(result.getGoodses());
			}
			// Detail rows are appended to the goodsList field, then the list and totals are
			// refreshed.
			if ("SQL_DETAIL".equals(result.getCode())
					&& billType == (result.getType())) {
				dismissProgressDialog();
				goodsList.addAll(result.getGoodses());
				adapter.notifyDataSetChanged();
				SaleGoodsHelper.updateSummaryByPermission(totalCountView,
						totalKindView, totalAmountView, goodsList);
			}
			if ("SQL_BILL".equals(result.getCode()) && result.getType() == billType) {
				dismissProgressDialog();
				Bundle b = new Bundle();
				b.putInt("type", billType);
				b.putString("message", result.getMsg());
				// The raw cast requires scanInfoList to be an ArrayList at run time, or it throws
				// ClassCastException.
				b.putParcelableArrayList("list", (ArrayList) scanInfoList);
				startActivityWithAnimation(getActivity(), UploadResultActivity.class, b);
				// The host activity is closed after the result screen starts, so the user cannot
				// return to the saved bill.
				getActivity().finish();
			}
		}

	};

	public PurchaseBillsFragment() {
		super();
	}

	/**
	 * When Android recreates the fragment it calls the no-argument constructor, and
	 * BillBaseFragment restores editMode from the saved state.
	 */
	public PurchaseBillsFragment(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so billType is still unset while the view is
		// built; the adapter there is given the literal 1 for that reason.
		billType = 1;
		setTitle2("采购订单");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_bills, null);
		// The subscriber is registered as soon as the view exists, so results of work started from
		// the form reach eventListener.
		EventBusHelper.register(this, eventListener);
		initViews(view);
		adapter = new GoodsSelectAdapter(getActivity(), goodsList, 1, false);
		// dataList is not assigned in this class's initViews, so it must come from
		// super.initViews, which runs first.
		dataList.setAdapter(adapter);
		initForm(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		hiddenLayout = (LinearLayout) view.findViewById(R.id.ll_hide);
		totalCountView = (TextView) view.findViewById(R.id.tv_count);
		// totalAmountView is bound to tv_quantity and totalKindView to tv_allmoeny; keep this
		// pairing when editing the layout.
		totalAmountView = (TextView) view.findViewById(R.id.tv_quantity);
		totalKindView = (TextView) view.findViewById(R.id.tv_allmoeny);
		branchNameView = (TextView) view.findViewById(R.id.tv_branch);
		userNameView = (TextView) view.findViewById(R.id.tv_user);
		supcustNameView = (TextView) view.findViewById(R.id.tv_supply);
		timeView = (TextView) view.findViewById(R.id.tv_time);
		paymentView = (TextView) view.findViewById(R.id.tv_payment);
		remarkEdit = (EditText) view.findViewById(R.id.et_remark);
		// The branch row is clickable in both modes; initForm sets it again for new bills.
		view.findViewById(R.id.ll_branch).setOnClickListener(this);

	}

	/**
	 * With keepSelection, a single hit passes a supplier check and then opens the edit dialog or
	 * is added to the list, while other hit counts get a chooser. Without keepSelection, the edit
	 * dialog opens on the row at selectedPosition, which must index this.goodsList.
	 */
	@Override
	protected void onGoodsLoaded(List<Goods> goodsList) {

		// The passed goods are changed in place, so their in-price becomes the price before they
		// are merged or edited.
		applyInPrice(goodsList);

		if (keepSelection) {
			if (goodsList.size() == 1) {
				// The check is an exact text match between the shown supplier name and the goods'
				// supplier name; a mismatch shows a toast and nothing is added.
				if (supplierSelect
						&& !"".equals(supcustNameView.getText().toString())) {
					Goods goods = goodsList.get(0);
					Log.e("Purchase", "供应商名：" + goods.getSupcust_name());
					if (!supcustNameView.getText().toString()
							.equals(goods.getSupcust_name())) {
						showToast("该商品非此供应商提供");
						return;
					}
				}
				if (hasSelection) {
					Goods goods = goodsList.get(0);
					// With SP_ADD_COVER_COUNT on and the key already present, the dialog edits the
					// existing line. For example, keys ["A","B"] and a scanned key "B" give idx 1,
					// so this.goodsList.get(1) is used; this relies on goodsKeys and goodsList
					// staying index-aligned.
					if (BaseApplication.getInstance().getSettings()
							.getBoolean("SP_ADD_COVER_COUNT", false)
							&& goodsKeys.contains(GoodsDialogUtil
									.buildGoodsKey(goods))) {
						int idx = goodsKeys.indexOf(GoodsDialogUtil
								.buildGoodsKey(goods));
						goods = this.goodsList.get(idx);
					}
					SaleGoodsHelper.showGoodsEditDialogSimple(getActivity(),
							billType, hasSelection, showInPrice, selectedPosition,
							this.goodsList, goodsKeys, goodsList, goods, (GoodsSelectAdapter) adapter,
							dataList, totalCountView, totalKindView,
							totalAmountView, false, inPriceEnabled, dbConnection,
							supcust.getSupcust_no(), branch2.getBranch_no());
				} else {
					// Index 0 is passed because this branch has exactly one hit.
					addGoodsToList(false, scanCode, isFresh, goodsList, 0, goodsKeys,
							this.goodsList, (GoodsSelectAdapter) adapter, dataList,
							totalCountView, totalKindView, totalAmountView, supcust);
				}
			} else {
				// An empty result also reaches this chooser, since any size other than one lands
				// here.
				DialogHelper.showGoodsListDialog(getActivity(), goodsList,
						new DialogHelper.ItemCallback() {
							@Override
							public void onItemSelect(int position) {
								selectGoods(goodsList, position);
							}
						});
			}
		} else {
			SaleGoodsHelper.showGoodsEditDialogSimple(getActivity(), billType,
					hasSelection, showInPrice, selectedPosition, this.goodsList,
					goodsKeys, goodsList, this.goodsList.get(selectedPosition),
					(GoodsSelectAdapter) adapter, dataList, totalCountView,
					totalKindView, totalAmountView, false, inPriceEnabled, dbConnection,
					supcust.getSupcust_no(), branch2.getBranch_no());
		}
	}

	/**
	 * Applies the single-hit rules of onGoodsLoaded to the row picked at index which.
	 */
	private void selectGoods(List<Goods> goodsList, int which) {
		if (supplierSelect && !supcustNameView.getText().toString().isEmpty()) {
			Goods g = goodsList.get(which);
			if (!supcustNameView.getText().toString()
					.equals(g.getSupcust_name())) {
				showToast("该商品非此供应商提供");
				return;
			}
		}
		if (hasSelection) {
			Goods goods = goodsList.get(which);
			if (BaseApplication.getInstance().getSettings()
					.getBoolean("SP_ADD_COVER_COUNT", false)
					&& goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
				int idx = goodsKeys.indexOf(GoodsDialogUtil
						.buildGoodsKey(goods));
				goods = this.goodsList.get(idx);
			}
			SaleGoodsHelper.showGoodsEditDialogSimple(getActivity(), billType,
					hasSelection, showInPrice, selectedPosition, this.goodsList,
					goodsKeys, goodsList, goods, (GoodsSelectAdapter) adapter,
					dataList, totalCountView, totalKindView, totalAmountView,
					false, inPriceEnabled, dbConnection, supcust.getSupcust_no(),
					branch2.getBranch_no());
		} else {
			addGoodsToList(false, scanCode, isFresh, goodsList, which, goodsKeys,
					this.goodsList, (GoodsSelectAdapter) adapter, dataList,
					totalCountView, totalKindView, totalAmountView, supcust);
		}
	}

	/**
	 * 初始化表单
	 * 
	 * @param view
	 */
	private void initForm(View view) {
		// SP_ADD_COVER decides whether a picked item opens the edit dialog or is added straight to
		// the list.
		hasSelection = baseApplication.getSettings()
				.getBoolean("SP_ADD_COVER", false);
		// Edit mode needs intent extras holding a Master under "bills"; the fields are disabled
		// and the form is filled from that bill.
		if (editMode) {
			itemNoEdit.setEnabled(false);
			remarkEdit.setEnabled(false);
			GoodsDialogUtil.showPrintNumLayoutCompact(view);
			Bundle b = getActivity().getIntent().getExtras();
			master = (Master) b.getSerializable("bills");
			readOnly = b.getBoolean("isNetwork");
			String sheetNo = master.getSheet_no();
			itemNoEdit.setText(sheetNo);
			userNameView.setText(master.getOper_name());
			paymentView.setText(master.getPay_name());
			supcustNameView.setText(master.getSupcust_name());
			remarkEdit.setText(master.getRemark());
			timeView.setText(master.getPaytime());
			branchNameView.setText(master.getBranch_name_in());
			branch2.setBranch_no(master.getBranch_no_in());
			branch2.setBranch_name(master.getBranch_name_in());
			supcust.setSupcust_no(master.getSupcust_no());
			supcust.setSupcust_name(master.getSupcust_name());
			currentUser.setUser_no(master.getUser_no());
			currentUser.setUser_name(master.getUser_name());
			// The sheetNo field holds the payment type code that saveBill receives, not the sheet
			// number; the local sheetNo declared above shadows it.
			this.sheetNo = master.getPay_type();
			loadScanInfos(sheetNo, false);
		} else {
			// Only new bills get handlers for user, time, payment, supplier and save, so those
			// rows do nothing in edit mode.
			view.findViewById(R.id.ll_user).setOnClickListener(this);
			view.findViewById(R.id.ll_time).setOnClickListener(this);
			view.findViewById(R.id.ll_payment).setOnClickListener(this);
			view.findViewById(R.id.ll_supply).setOnClickListener(this);
			view.findViewById(R.id.ll_branch).setOnClickListener(this);
			view.findViewById(R.id.btn_save).setOnClickListener(this);
			itemNoEdit.setText(DocumentNoFactory.createCgdNo());
			userNameView.setText(user.getUser_name());
			Calendar now = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1; Locale.US keeps the padded digits ASCII.
			timeView.setText(String.format(Locale.US, "%04d-%02d-%02d",
					now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
					now.get(Calendar.DATE)));
			currentUser.setUser_name(user.getUser_name());
			currentUser.setUser_no(user.getUser_no());
			branch2.setBranch_no(defaultStorageNo);
			branch2.setBranch_name(defaultStorageName);
			branchNameView.setText(branch2.getBranch_name());
			paymentView.setText(other.getName());
			// The default payment's remark becomes the payment code, as a choice made in
			// onActivityResult would.
			sheetNo = other.getRemark();

			Supcust supcust1 = BaseApplication.getInstance().getSupcust();
			// Values are copied into the fragment's own supcust, so later picks do not change the
			// application-level supplier.
			supcust.setSupcust_name(supcust1.getSupcust_name());
			supcust.setSupcust_no(supcust1.getSupcust_no());
			supcustNameView.setText(supcust1.getSupcust_name());
			bindListeners();
		}

	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.ll_time:
			Calendar t = Calendar.getInstance();
			// The picker opens on today's date.
			DateSelectDialog timeDialog = new DateSelectDialog(getActivity(), 0,
					new DateSelectDialog.DateSelectListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Day and month are zero-padded by hand: day 7 gives "07", and month
							// index 10 gives "11".
							String d = "", m = "";
							if (dayOfMonth < 10)
								d = "0" + dayOfMonth;
							else
								d += dayOfMonth;
							if (monthOfYear + 1 < 10)
								m = "0" + (monthOfYear + 1);
							else
								m += monthOfYear + 1;
							timeView.setText(year + "-" + m + "-" + d);
						}
					}, t.get(Calendar.YEAR), t.get(Calendar.MONTH), t
							.get(Calendar.DATE), true);
			timeDialog.show();
			break;
		case R.id.ll_supply:
			b.putString("type", "S");
			// Request 2002 is not handled in this class's onActivityResult switch; only
			// super.onActivityResult sees it.
			startActivityForResultWithAnimation(getActivity(),
					SupplyCustomerListActivity.class, b, 2002);
			break;
		case R.id.ll_payment:
			startActivityForResultWithAnimation(getActivity(), PayListActivity.class,
					null, 2004);
			break;

		case R.id.btn_save:
			// 用户权限
			Boolean flag = BaseApplication.getInstance().getSettings()
					.getBoolean("SP_USER_RIGHT", false);
			if (flag) {
				if (!BaseApplication.getInstance().getPermission()
						.isPBills_add()) {
					showToast("当前用户无采购订单操作权限");
					break;
				}
			}
			// The supplier is required first, then the payment; only the first missing one gets a
			// toast.
			if (TextUtils.isEmpty(supcustNameView.getText().toString())) {
				showToastRes(R.string.toast_select_supply);
			} else if (TextUtils.isEmpty(paymentView.getText().toString())) {
				showToastRes(R.string.toast_select_payment);
			} else {
				String optime = DateUtils.currentDateTime();
				String paytime = timeView.getText().toString();
				// paytime fills two argument slots, and the sixth slot gets the payment code from
				// the sheetNo field. The storage branch branch2 comes before branch.
				saveBill(itemNoEdit.getText().toString(), null, supcust
						.getSupcust_no(), supcust.getSupcust_name(), paytime,
						sheetNo, paymentView.getText().toString(), branch2
								.getBranch_no(), branch2.getBranch_name(),
						branch.getBranch_no(), branch.getBranch_name(),
						remarkEdit.getText().toString(), paytime, optime);
			}
			break;
		}
	}

	/**
	 * Both the sale price and the transit price are set to the in-price, overwriting any price the
	 * lookup returned.
	 */
	private void applyInPrice(List<Goods> goodsList) {
		for (Goods goods : goodsList) {
			goods.setPrice(goods.getInprice());
			goods.setTransitPrice(goods.getInprice());
		}
	}

	/**
	 * An existing key reuses its line and adds one to its count; for example, count 2 becomes 3. A
	 * new key gets count 1 and its price applied, then its key and line are appended together. For
	 * fresh barcodes, applyFreshCode receives the prior count, which is 0 for a new line. Fresh
	 * checks read the scanCode field, not the parameter.
	 */
	public void addGoodsToList(boolean qtyKeepOne, String scanCode,
							   boolean isFresh, List<Goods> goodsList, int selectedPosition,
							   List<String> keys, List<Goods> list, GoodsSelectAdapter adapter,
							   ListView dataList, TextView totalCountView, TextView totalKindView,
							   TextView totalAmountView, Supcust supcust) {
		Goods goods = goodsList.get(selectedPosition);
		double oriFresh = 0;
		int position;
		if (keys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
			position = keys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
			goods = list.get(position);
			oriFresh = goods.getCount();
			if (!isFresh || !FreshCodeParser.isFreshBarcode(this.scanCode)) {
				goods.setCount(goods.getCount() + 1.0);
			}
			goods.setOptime(DateUtils.currentDateTime());
		} else {
			if (!isFresh || !FreshCodeParser.isFreshBarcode(this.scanCode)) {
				goods.setCount(1.0);
			}
			// Every caller in this class passes false, so the price is applied in mode 1.
			SaleGoodsHelper.applyPrice(goods, qtyKeepOne ? 0 : 1, supcust);
			goods.setOptime(DateUtils.currentDateTime());
			keys.add(GoodsDialogUtil.buildGoodsKey(goods));
			list.add(goods);
			// The latest-price lookup runs only for newly added lines, not for merged ones.
			loadLastPrice(goods);
			position = list.size() - 1;
		}
		if (isFresh && FreshCodeParser.isFreshBarcode(this.scanCode))
			FreshCodeParser.applyFreshCode(this.scanCode, goods, oriFresh);
		adapter.notifyDataSetChanged();
		// The list scrolls to the merged or added line.
		dataList.setSelection(position);
		SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView,
				totalAmountView, list);
	}

	// 最近价格加载回调函数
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
						// Double.valueOf throws NumberFormatException if the price text is not
						// numeric.
						goods.setPrice(Double.valueOf(price));
						adapter.notifyDataSetChanged();
						SaleGoodsHelper.updateSummaryByPermission(totalCountView,
								totalKindView, totalAmountView, goodsList);
					}
				});
			}
		}
	};

	// 加载最近价格
	public void loadLastPrice(final Goods goods) {
		boolean usePurchase = BaseApplication.getInstance().getSettings()
				.getBoolean("SP_PURCHASE_LASTPRICE", false);
		// Runs only when the purchase last-price setting is on and a supplier number is set.
		if (usePurchase && !TextUtils.isEmpty(supcust.getSupcust_no())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The fourth argument is true only when the network is up, the app is not
					// probational and a connection exists; otherwise the lookup still runs with
					// false.
					if (NetworkUtils.isNetworkAvailable(getActivity())
							&& !BaseApplication.getInstance().isProbational()
							&& dbConnection != null) {
						SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), goods, true, billType, priceCallback);
					} else {
						SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), goods, false, billType, priceCallback);
					}
				}
			}).start();
		}
	}

	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the payment pick, request 2004, is handled here; its remark replaces the payment
		// code kept in sheetNo.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 2004:
				Other other = data.getParcelableExtra("other");
				paymentView.setText(other.getName());
				sheetNo = other.getRemark();
			}
		}
	}

	@Override
	protected void onEditFinished() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// All stored scan rows for the edited sheet are deleted in one transaction before
				// the bill is saved again, so the work runs off the main thread.
				BaseApplication.getInstance().getDaoSession().getScanInfoDao()
						.deleteInTx((BaseApplication.getInstance()).getDaoSession()
								.getScanInfoDao().queryBuilder()
								.where(ScanInfoDao.Properties.Sheet_no.eq(master.getSheet_no()))
								.list());
				String optime = DateUtils.currentDateTime();
				String paytime = timeView.getText().toString();
				String sheetNo = itemNoEdit.getText().toString();
				// PurchaseBillsFragment.this.sheetNo is needed to reach the payment-code field
				// past the local sheetNo.
				saveBill(sheetNo, null, supcust.getSupcust_no(),
						supcust.getSupcust_name(), paytime, PurchaseBillsFragment.this.sheetNo,
						paymentView.getText().toString(), branch2.getBranch_no(),
						branch2.getBranch_name(), branch.getBranch_no(),
						branch.getBranch_name(), remarkEdit.getText().toString(), paytime, optime);
			}
		}).start();

	}

}
