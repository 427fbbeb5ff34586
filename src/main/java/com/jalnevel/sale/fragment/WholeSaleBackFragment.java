/*
 * Lets the user enter a wholesale return bill: header fields (bill number, source order, customer,
 * storage branch, date, payment type, remark) plus a list of goods built from scans, searches or a
 * referenced order, which is then saved. Background database work reports back as Result events to
 * resultSubscriber, which dispatches on the result code: connection ready, barcode lookup, ID
 * lookup, order detail and upload. In edit mode the header comes from a Master in the activity
 * extras, and its detail query starts once a connection event arrives. Otherwise defaults are
 * filled in and the header rows open picker screens whose answers come back through
 * onActivityResult. goodsList and goodsKeys grow together, and each key's index in goodsKeys is
 * used to find its row in goodsList.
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
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ValidFragment")
public class WholeSaleBackFragment extends BillBaseFragment {

	// 订单号/出库号
	private TextView otherNoView;
	// 日期
	private TextView timeView;
	// 支付类型
	private TextView paymentView;
	// 备注
	private EditText remarkEdit;
	
	/**
	 * Every branch is chosen by result.getCode(). All but the connection branch also require
	 * result.getType() to equal billType, so results meant for other bill types are ignored.
	 */
	private EventSubscriber resultSubscriber = new EventSubscriber() {
		@Subscribe
		public void onEvent(Result result) {
			if ("SQL_SUCCESS".equals(result.getCode())) {
				if (result.isSuccess()) {
					// The connection is stored for every later task. In edit mode the detail query
					// for the passed-in master can start only here, because DetailQueryTask needs
					// this connection.
					dbConnection = result.getConn();
					if (editMode) {
						progressDialog.show();
						new DetailQueryTask(dbConnection, skipRefBill, master, billType).execute();
					}
				}
				
				// With the "ReConnect" tag, a successful reconnect retries the upload of
				// scanInfoList under the current bill number. A failed one posts a successful
				// SQL_BILL result, which the upload branch below handles, so the screen still
				// moves on to the result page.
				if ("ReConnect".equals(result.getTag())) {
					if (result.isSuccess()) {
						uploadTask = new ScanUploadTask(dbConnection, scanInfoList, itemNoEdit.getText().toString(),
								handler, billType);
						uploadTask.execute();
					} else {
						Result r = new Result();
						r.setSuccess(true);
						r.setCode("SQL_BILL");
						r.setMsg(getString(R.string.toast_save_success));
						r.setType(billType);
						EventBusHelper.getInstance().post(r);
					}
				}
			}
			
			// 扫码结果
			if ("SQL_GOODS_CODE".equals(result.getCode()) 
					&& result.getType() == billType) {
				dismissProgressDialog();
				List<Goods> goodses = result.getGoodses();
				// With exactly one match and no sync running, the helper first loads stock for the
				// branch2 storage. During a sync the goods go straight to onGoodsLoaded. Any other
				// match count is handed to pickGoods.
				if (goodses.size() == 1) {
					if (!AppConfig.syncing) { // 未同步
						SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodses.get(0), dbConnection, branch2, billType, supcust);
					} else {
						onGoodsLoaded(goodses);
					}
				} else {
					SaleGoodsHelper.pickGoods(goodses, getActivity(), dbConnection, branch2, billType, supcust);
				}
			}
			
			// 根据ID查询结果
			if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == billType) {
				dismissProgressDialog();
				onGoodsLoaded(result.getGoodses());
			}
			
			// 查询订单明细结果
			if ("SQL_DETAIL".equals(result.getCode()) && billType == result.getType()) {
				dismissProgressDialog();
				// Detail rows are appended, not swapped in; onActivityResult clears both lists
				// before it starts this query. The id list is appended right after the goods, so a
				// key and its row share the same index.
				goodsList.addAll(result.getGoodses());
				GoodsDialogUtil.updateOpTime(goodsList);
				adapter.notifyDataSetChanged();
				goodsKeys.addAll(result.getIdList());
				SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
			}
			
			// 上传结果
			if ("SQL_BILL".equals(result.getCode()) && result.getType() == billType) {
				dismissProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putInt("type", billType);
				bundle.putString("message", result.getMsg());
				// The cast is needed because putParcelableArrayList takes an ArrayList. The
				// activity is finished after the result screen starts, so back navigation does not
				// return to this bill.
				bundle.putParcelableArrayList("list", (ArrayList) scanInfoList);
				
				startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle);
				getActivity().finish();
			}
		}
	};
	
	public WholeSaleBackFragment() {
		super();
	}

	/**
	 * Used to open an existing bill; the no-argument constructor keeps the inherited editMode
	 * value.
	 */
	public WholeSaleBackFragment(boolean editMode) {
		super();
		this.editMode = editMode;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the view exists, because every event filter and task started later reads
		// billType.
		billType = 11;
		setTitle2("批发退货");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_receiver, null);
		EventBusHelper.register(this, resultSubscriber);
		initViews(view);
		
		TextView titleView = (TextView)view.findViewById(R.id.tv_title1);
		adapter = new GoodsReceiverAdapter(getActivity(), goodsList, 0);
		dataList.setAdapter(adapter);
		
		// Runs after the adapter is attached, because edit mode fills the fields and loads scan
		// infos right away.
		initDefaults(view);
		
		// The shared layout's first title label is relabelled with the customer caption.
		titleView.setText("客户");
		
		return view;
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		hiddenLayout = (LinearLayout)parent.findViewById(R.id.ll_hide);
		otherNoView = (TextView)parent.findViewById(R.id.tv_otherno);
		branchNameView = (TextView)parent.findViewById(R.id.tv_branch);
		userNameView = (TextView)parent.findViewById(R.id.tv_user);
		supcustNameView = (TextView)parent.findViewById(R.id.tv_supply);
		timeView = (TextView)parent.findViewById(R.id.tv_time);
		paymentView = (TextView)parent.findViewById(R.id.tv_payment);
		remarkEdit = (EditText)parent.findViewById(R.id.et_remark);
		
		totalCountView = (TextView)parent.findViewById(R.id.tv_count);
		totalAmountView = (TextView)parent.findViewById(R.id.tv_quantity);
		totalKindView = (TextView)parent.findViewById(R.id.tv_allmoeny);
		parent.findViewById(R.id.ll_branch).setOnClickListener(this);
	}
	
	@Override
	protected void onGoodsLoaded(List<Goods> loadedGoods) {
		for (Goods goods : loadedGoods) {
			SaleGoodsHelper.applyPrice(goods, billType, supcust);
		}
		
		if (!keepSelection) {
			SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList, goodsKeys, loadedGoods,
					goodsList.get(selectedPosition), (GoodsReceiverAdapter)adapter, dataList, totalCountView,
					totalKindView, totalAmountView, true, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
			return;
		}
		
		if (loadedGoods.size() == 1) {
			if (hasSelection) {
				Goods goods = loadedGoods.get(0);
				
				// With SP_ADD_COVER_COUNT on and the goods already in the bill, the existing row
				// is edited instead of the fresh object, so the dialog starts from the current
				// count.
				if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) &&
						goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
					int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
					goods = goodsList.get(index);
				}
				
				SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList, goodsKeys, loadedGoods,
						goods, (GoodsReceiverAdapter)adapter, dataList, totalCountView,
						totalKindView, totalAmountView, true, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
			} else {
				addOrIncrementGoods(loadedGoods, 0);
			}
		} else {
			DialogHelper.showGoodsListDialog(getActivity(), loadedGoods, new DialogHelper.ItemCallback() {
				@Override
				public void onItemSelect(int position) {
					showGoodsAt(loadedGoods, position);
				}
			});
		}
	}
	
	/**
	 * Applies the single-match rules to the goods the user picked from the list dialog.
	 */
	private void showGoodsAt(List<Goods> loadedGoods, int position) {
		if (hasSelection) {
			Goods goods = loadedGoods.get(position);
			
			if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) 
					&& goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
				int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
				goods = goodsList.get(index);
			}
			SaleGoodsHelper.showGoodsEditDialog(getActivity(), billType, hasSelection, skipRefBill, showInPrice, selectedPosition, goodsList, goodsKeys, loadedGoods,
					goods, (GoodsReceiverAdapter)adapter, dataList, totalCountView,
					totalKindView, totalAmountView, true, dbConnection, supcust.getSupcust_no(), branch2.getBranch_no());
		} else {
			addOrIncrementGoods(loadedGoods, position);
		}
	}

	/**
	 * 初始化默认值
	 */
	private void initDefaults(View view) {
		// hasSelection (setting SP_ADD_COVER, default false) decides whether a scan opens the edit
		// dialog or just adds one unit.
		hasSelection = baseApplication.getSettings().getBoolean("SP_ADD_COVER", false);
		if (editMode) {
			// In edit mode the bill number and remark are locked, and the header row listeners
			// below are not attached. The header comes from the Master stored under "bills", and
			// "isNetwork" sets readOnly.
			itemNoEdit.setEnabled(false);
			remarkEdit.setEnabled(false);
			GoodsDialogUtil.showPrintNumLayout(view); 
			Bundle bundle = getActivity().getIntent().getExtras();
			master = (Master)bundle.getSerializable("bills");
			readOnly = bundle.getBoolean("isNetwork");
			itemNoEdit.setText(master.getSheet_no());
			fillFromMaster(master);
			loadScanInfos(master.getSheet_no(), true);
		} else {
			view.findViewById(R.id.ll_branch).setOnClickListener(this);
			view.findViewById(R.id.ll_no).setOnClickListener(this);
			view.findViewById(R.id.ll_user).setOnClickListener(this);
			view.findViewById(R.id.ll_time).setOnClickListener(this);
			view.findViewById(R.id.ll_payment).setOnClickListener(this);
			view.findViewById(R.id.ll_supply).setOnClickListener(this);
			view.findViewById(R.id.btn_save).setOnClickListener(this);
			
			// A new bill gets a generated number, today's date as yyyy-MM-dd, the default storage
			// as branch2, the payment from other, and the member customer from the application as
			// the default customer.
			itemNoEdit.setText(DocumentNoFactory.createPtdNo());
			userNameView.setText(user.getUser_name());
			branchNameView.setText(branch.getBranch_name());
			timeView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
			currentUser.setUser_name(user.getUser_name());
			currentUser.setUser_no(user.getUser_no());
			branch2.setBranch_no(defaultStorageNo);
			branch2.setBranch_name(defaultStorageName);
			// This replaces the branch name set just above, so the label ends up showing the
			// default storage.
			branchNameView.setText(branch2.getBranch_name());
			paymentView.setText(other.getName());
			// sheetNo carries the payment type code: from other.getRemark here, from the master's
			// pay type in fillFromMaster, and from the picked Other in onActivityResult. saveBill
			// gets it next to the payment name.
			sheetNo = other.getRemark();
			
			Supcust defaultSupcust = BaseApplication.getInstance().getMemberSupcust();
			supcust.setSupcust_name(defaultSupcust.getSupcust_name());
			supcust.setSupcust_no(defaultSupcust.getSupcust_no());
			supcustNameView.setText(defaultSupcust.getSupcust_name());
			bindListeners();
		}
	}

	/**
	 * Copies the master's header into the views and into supcust, currentUser and branch2, which
	 * saveBill and the goods helpers read later. The voucher number is shown only in edit mode;
	 * when an order is referenced, onActivityResult fills otherNoView itself.
	 */
	private void fillFromMaster(Master bill) {
		userNameView.setText(bill.getOper_name());
		timeView.setText(bill.getPaytime());
		if (editMode) {
			otherNoView.setText(bill.getVoucher_no());
		}
		paymentView.setText(bill.getPay_name());
		supcustNameView.setText(bill.getSupcust_name());
		remarkEdit.setText(bill.getRemark());
		branchNameView.setText(bill.getBranch_name_in());
		supcust.setSupcust_no(bill.getSupcust_no());
		supcust.setSupcust_name(bill.getSupcust_name());
		currentUser.setUser_no(bill.getUser_no());
		currentUser.setUser_name(bill.getUser_name());
		branch2.setBranch_name(bill.getBranch_name_in());
		branch2.setBranch_no(bill.getBranch_no_in());
		sheetNo = bill.getPay_type();
	}
	
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.ll_time: // 日期
			Calendar calendar = Calendar.getInstance();
			DateSelectDialog dateSelectDialog = new DateSelectDialog(getActivity(), 0, new DateSelectDialog.DateSelectListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// Pads to two digits, and adds 1 because monthOfYear starts at 0. For example
					// monthOfYear 2 and dayOfMonth 5 become "03" and "05".
					String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
					String month = monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : "" + (monthOfYear + 1);
					timeView.setText(year + "-" + month + "-" + day);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 0, calendar.get(Calendar.DAY_OF_MONTH), true);
			dateSelectDialog.show();
			break;
		case R.id.ll_no:
			bundle.putInt("type", billType);
			bundle.putString("branch_no", branch2.getBranch_no());
			// Request 2004 is handled in onActivityResult; the picker gets the bill type and the
			// storage branch number.
			startActivityForResultWithAnimation(getActivity(), OthernoListActivity.class, bundle, 2004);
			break;
		case R.id.ll_supply:
			bundle.putString("type", "C");
			startActivityForResultWithAnimation(getActivity(), SupplyCustomerListActivity.class, bundle, 2002);
			break;
		case R.id.ll_payment: // 付款方式
			startActivityForResultWithAnimation(getActivity(), PayListActivity.class, null, 2005);
			break;
		case R.id.btn_save: // 保存
			// The permission check applies only when SP_USER_RIGHT is on.
			if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false) 
					&& !BaseApplication.getInstance().getPermission().isWBack_add()) {
				showToast("当前用户无批发退货操作权限");
				return;
			}
			
			// 判断数据
			if (currentUser == null) {
				showToastRes(R.string.toast_select_user);
			} else if (TextUtils.isEmpty(supcustNameView.getText().toString())) {
				showToastRes(R.string.toast_select_busniess);
			} else if (TextUtils.isEmpty(paymentView.getText().toString())) {
				showToastRes(R.string.toast_select_payment);
			} else if (BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false)
					&& BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false)
					&& GoodsDialogUtil.hasBlankBatch(goodsList)) {
				showToastRes(R.string.toast_select_batch);
			} else {
				final String createTime = DateUtils.currentDateTime();
				final String timeText = timeView.getText().toString();
				
				// timeText is passed both as the bill date and as a later argument; createTime is
				// the moment of saving.
				saveBill(itemNoEdit.getText().toString(), otherNoView.getText().toString(), 
						supcust.getSupcust_no(), supcust.getSupcust_name(), timeText, sheetNo, paymentView.getText().toString(),
						branch2.getBranch_no(), branch2.getBranch_name(), branch.getBranch_no(), branch.getBranch_name(),
						remarkEdit.getText().toString(), timeText, createTime);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the local greenDAO Stock table for this item in the branch2 storage. The first
	 * matching row's quantity is used, and qty stays as it was when nothing matches.
	 */
	private void loadStock(Goods goods) {
		// 库存
		QueryBuilder<Stock> stockQuery = daoSession.getStockDao()
				.queryBuilder()
				.where(StockDao.Properties.Item_id.eq(goods.getItem_id()),
						StockDao.Properties.Branch_no.eq(branch2.getBranch_no()));
		
		if (stockQuery.count() > 0) {
			goods.setQty(stockQuery.list().get(0).getStock_qty());
		}
	}
	
	private void addOrIncrementGoods(List<Goods> loadedGoods, int position) {
		Goods goods = loadedGoods.get(position);
		double itemCount = 0.0;
		// An existing row gains one unit unless that would exceed the referenced order's
		// billCount. Going over is allowed when billCount <= 0 or SP_MODIFY_COUNT is on. Example:
		// count 3 and billCount 3 give 4 > 3, so without that setting a toast appears and the
		// count stays 3.
		if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
			int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
			goods = goodsList.get(index);
			if (goods.getCount() + 1 > goods.getBillCount()) {
				if (goods.getBillCount() <= 0 || baseApplication.getSettings().getBoolean("SP_MODIFY_COUNT")) {
					goods.setCount(goods.getCount() + 1);
				} else {
					showToast("退货数量不能大于订单数量");
				}
			} else {
				goods.setCount(goods.getCount() + 1);
			}
			goods.setOptime(DateUtils.currentDateTime());
			// itemCount feeds the fresh-code parsing below; for a newly added goods item it stays
			// 0.
			itemCount = goods.getCount();
		} else {
			SaleGoodsHelper.applyPrice(goods, billType, supcust);
			goods.setCount(1);
			
			// 网络不可用、试用状态或无数据库连接
			if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational()
					|| dbConnection == null) {
				// 应用库存
				loadStock(goods);
			}
			
			// When the bill follows an order (skipRefBill) and SP_ADD_PRODUCT is off, a new
			// product is refused. The object still gets its optime and fresh-code data, but it is
			// not added to the list.
			if (!BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_PRODUCT") && skipRefBill) {
				showToast("按单不能增加商品");
			} else {
				goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
				goodsList.add(goods);
				loadLastPrice(goods);
			}
			
			goods.setOptime(DateUtils.currentDateTime());
		}
		
		// For a fresh-code barcode, the parser writes data from scanCode into the goods item,
		// passing itemCount.
		if (isFresh) {
			if (FreshCodeParser.isFreshBarcode(scanCode)) {
				FreshCodeParser.applyFreshCode(scanCode, goods, itemCount);
			}
		}
		
		adapter.notifyDataSetChanged();
		// Scrolls to the last row even when the row just incremented sits earlier in the list.
		dataList.setSelection(goodsList.size() - 1); // 选中增加条目
		SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
	}
	
	/**
	 * Fetched only when SP_WHOLESALE_LASTPRICE is on and a customer is chosen. The work runs on a
	 * new thread. The boolean passed is false offline, in probational mode or without a
	 * connection, and true otherwise.
	 */
	private void loadLastPrice(final Goods goods) {
		if (BaseApplication.getInstance().getSettings().getBoolean("SP_WHOLESALE_LASTPRICE", false)) {
			if (!TextUtils.isEmpty(supcust.getSupcust_no())) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational() 
								|| dbConnection == null) { // 单机版/试用版
							SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), goods, false,
									billType, lastPriceCallback);
						} else {
							SaleGoodsHelper.fetchLatestPrice(dbConnection, supcust.getSupcust_no(), goods, true,
									billType, lastPriceCallback);
						}
						
					}
				}).start();
			}
		}
	}
	
	/**
	 * May be called off the main thread, so every view update is posted to the main looper. An
	 * empty price shows a toast. Otherwise the price is parsed with Double.valueOf, and the list
	 * and totals are refreshed.
	 */
	SaleGoodsHelper.LatestPriceCallback lastPriceCallback = new SaleGoodsHelper.LatestPriceCallback() {
		@Override
		public void onPriceLoaded(final String lprice, final Goods goods) {
			if (TextUtils.isEmpty(lprice)) {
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
						goods.setPrice(Double.valueOf(lprice));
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
		
		if (resultCode == Activity.RESULT_OK) {
			// After a source order is picked, both lists are cleared, the bill is marked readOnly
			// and skipRefBill, and the adapter becomes checkable. The header is then copied and
			// the detail query started; its rows come back as SQL_DETAIL.
			if (requestCode == 2004) {
				Master bills = (Master)data.getSerializableExtra("bills");
				otherNoView.setText(bills.getSheet_no());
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
			
			if (requestCode == 2005) {
				// A payment picker result updates both the shown name and the sheetNo code.
				Other other = (Other)data.getParcelableExtra("other");
				paymentView.setText(other.getName());
				sheetNo = other.getRemark();
			}
		}
	}

	@Override
	protected void onEditFinished() {
		// Saves on a new thread with the same arguments as the save button, but skips that
		// button's permission and field checks.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String createTime = DateUtils.currentDateTime();
				final String timeText = timeView.getText().toString();
				final String itemNo = itemNoEdit.getText().toString();
				saveBill(itemNo, 
						otherNoView.getText().toString(), supcust.getSupcust_no(), supcust.getSupcust_name(),
						timeText, sheetNo, paymentView.getText().toString(),
						branch2.getBranch_no(), branch2.getBranch_name(), branch.getBranch_no(), branch.getBranch_name(),
						remarkEdit.getText().toString(), timeText, createTime);
			}
		}).start();
	}
}
