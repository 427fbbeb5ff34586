/*
 * Runs a bill-entry screen for bill type 14. It looks up scanned goods, lets the user set batch,
 * price and count in a dialog, and keeps the goods list in step with its key list before saving
 * the bill. Scans reach queryGoods through handleScanMessage or handler3. Lookup results come back
 * as Result events to one EventBus subscriber, which sends them by code and bill type to stock
 * loading, onGoodsLoaded, detail loading or the upload result screen. goodsKeys and goodsList are
 * treated as parallel, because a key's index in goodsKeys is used to index goodsList, so each add
 * or remove touches both. Edit mode rebuilds the bill from the intent's Master and local ScanInfo
 * rows, and create mode generates a new bill number and binds listeners.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.adapter.GoodsSelectAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BillBaseFragment;
import com.jalnevel.sale.bean.Batch;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.StorageListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ValidFragment")
public class DistributionRequireFragment extends BillBaseFragment implements View.OnClickListener {

	/**
	 * Row that opens the store picker; its click listener is attached in bindListeners, which
	 * initBillView calls only in create mode.
	 */
	private LinearLayout llBranchOut;

	/**
	 * Starts as an empty Branch and is replaced by the Branch returned from StorageListActivity;
	 * its number and name go into the bill only when tvBranchOut shows text.
	 */
	private Branch selectedBranch = new Branch();
	private TextView tvBranchOut;
	/**
	 * Passed to ScanUploadTask below; what 11 plays the ringtone and queries the goods in branch2,
	 * what 40 shows the upload error, and any other message is ignored.
	 */
	private Handler handler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				BaseApplication.getInstance().playRingtone();
				queryGoods(msg, branch2, null);
				break;
			case 40:
				showUploadError(msg);
				break;
			}
		};
	};

	/**
	 * 事件订阅器
	 */
	private EventSubscriber eventReceiver = new EventSubscriber() {

		// Every Result reaches this one method. Each block filters by code, and all blocks except
		// the connection block also require result.getType() to equal billType, so results meant
		// for other bill screens are ignored.
		@Subscribe
		public void onEvent(Result result) {

			// 连接数据库
			if ("SQL_SUCCESS".equals(result.getCode())) {
				// A successful connection is kept for all later tasks; in edit mode the bill's
				// details are then queried, and they come back as an SQL_DETAIL result.
				if (result.isSuccess()) {
					dbConnection = result.getConn();
					if (editMode) {// 编辑模式
						progressDialog.show();
						DetailQueryTask task = new DetailQueryTask(dbConnection, false, master, billType);
						task.execute();
					}
				}

			// Nested inside the SQL_SUCCESS block, so a ReConnect tag is acted on only when the
			// code is SQL_SUCCESS. On success the scan list is uploaded under the current bill
			// number; on failure an SQL_BILL success result is posted, which this same subscriber
			// handles below and which opens the result screen.
			if ("ReConnect".equals(result.getTag())) {// 重新连接数据
				if (result.isSuccess()) {// 重新连接成功
					uploadTask = new ScanUploadTask(dbConnection, scanInfoList,itemNoEdit.getText().toString(), handler3, billType);
					uploadTask.execute();
				} else {// 重新连接失败，直接保存本地
					Result result1 = new Result();
					result1.setSuccess(true);
					result1.setCode("SQL_BILL");
					result1.setMsg(getString(R.string.toast_save_success));
					result1.setType(billType);
					EventBusHelper.getInstance().post(result1);
				}
			}
			}

			// 传入条码
			if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == billType) {
				dismissProgressDialog();
				List<Goods> goodsList = result.getGoodses();

				// A single match has its stock loaded unless AppConfig.syncing is set, in which
				// case it goes straight to onGoodsLoaded; an empty list, like several matches,
				// takes the picker branch.
				if (goodsList.size() == 1) {// 一个结果
					if (!AppConfig.syncing) {// 非同步状态
						SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodsList.get(0), dbConnection, branch2,
								billType, null);
					} else {// 同步状态
						onGoodsLoaded(goodsList);
					}
				} else {// 多个结果
					SaleGoodsHelper.pickGoods(goodsList, getActivity(), dbConnection, branch2, billType, null);
				}

			}

			// 传入item_id
			if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == billType) {
				// Goods found by item id skip stock loading and go straight to onGoodsLoaded.
				dismissProgressDialog();
				onGoodsLoaded(result.getGoodses());
			}

			// 加载编辑单据的商品列表
			if ("SQL_DETAIL".equals(result.getCode()) && billType == result.getType()) {
				dismissProgressDialog();
				// Details are appended to whatever is already listed, then the summary totals are
				// recomputed from the whole list.
				goodsList.addAll(result.getGoodses());
				adapter.notifyDataSetChanged();
				SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
			}

			// 保存单据返回结果
			if ("SQL_BILL".equals(result.getCode()) && result.getType() == billType) {
				// After a save, the result screen receives the bill type, message and scan list,
				// and the host activity is finished so that going back does not return to this
				// bill.
				dismissProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putInt("type", billType);
				bundle.putString("message", result.getMsg());
				bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) scanInfoList);
				startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle);
				getActivity().finish();
			}

		}

	};

	public DistributionRequireFragment() {
		super();
	};

	/**
	 * The system recreates fragments through the no-argument constructor, and BillBaseFragment
	 * restores editMode from the saved state.
	 */
	public DistributionRequireFragment(boolean editMode) {
		super();
		// Must be set before onCreateView, because initBillView branches on editMode.
		this.editMode = editMode;

	}

	// 处理扫描结果
	@Override
	protected void handleScanMessage(Message msg) {
		// Scanned codes are looked up against branch2, the receiving store.
		queryGoods(msg, branch2, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// billType tags every task this screen starts and is compared against each incoming
		// Result's type.
		billType = 14;
		supcust = null;
		setTitle2("\u8981\u8d27");
		expanded = false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run before the adapter and summary views are used, and goodsDao must be
		// set before initBillView, which queries it in edit mode.
		View view = inflater.inflate(R.layout.fragment_goods_distrition_request, null);
		initViews(view);
		EventBusHelper.register(this, eventReceiver);
		adapter = new GoodsSelectAdapter(getActivity(), goodsList, 5, false);
		dataList.setAdapter(adapter);
		goodsDao = daoSession.getGoodsDao();
		goodsQuery = goodsDao.queryBuilder();
		initBillView(view);
		return view;
	}

	public void initViews(View view) {
		super.initViews(view);
		branchNameView = (TextView) view.findViewById(R.id.tv_branch);
		userNameView = (TextView) view.findViewById(R.id.tv_user);
		totalCountView = (TextView) view.findViewById(R.id.tv_count);
		totalAmountView = (TextView) view.findViewById(R.id.tv_quantity);
		totalKindView = (TextView) view.findViewById(R.id.tv_allmoeny);
		// The kind total is hidden on this screen, but updateSummary still receives the view.
		totalKindView.setVisibility(View.GONE);
		llBranchOut = (LinearLayout) view.findViewById(R.id.ll_branch_out);
		
		tvBranchOut = (TextView) view.findViewById(R.id.tv_branch_out);
	}

	@Override
	protected void onGoodsLoaded(final List<Goods> goodsList1) {
		// keepSelection true means the goods came from a scan or lookup; false means the user
		// tapped a row, so the row at selectedPosition becomes the dialog target.
		if (keepSelection) {
			if (goodsList1.size() == 1) {
				if (hasSelection) {
					Goods good = goodsList1.get(0);

					// With SP_ADD_COVER_COUNT on and the goods already listed, the listed instance
					// replaces the fresh one as target, so the dialog starts from the count
					// already entered.
					if (BaseApplication.getInstance().getSettings()
							.getBoolean("SP_ADD_COVER_COUNT", false)
							&& goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {// 累加数量
						int position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
						good = goodsList.get(position);
					}
					showBatchDialog(goodsList1, good);
				} else {
					// Without SP_ADD_COVER no dialog opens and the single result at index 0 is
					// added directly.
					SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, goodsList1, 0, goodsKeys, goodsList,
							adapter, dataList, totalCountView, totalKindView, totalAmountView, null);
				}
			} else {
				// 选择相同条码的商品
				DialogHelper.showGoodsListDialog(getActivity(), goodsList1, new DialogHelper.ItemCallback() {

					@Override
					public void onItemSelect(int position) {
						// The picked index is handled the same way as a single scanned result.
						selectGoodsAt(goodsList1, position);

					}
				});
			}
		} else {
			Goods good = goodsList.get(selectedPosition);
			showBatchDialog(goodsList1, good);
		}
	}

	/**
	 * Same rule as the single-result path in onGoodsLoaded, applied to the goods the user picked
	 * at position.
	 */
	private void selectGoodsAt(final List<Goods> goodsList1, int position) {
		if (hasSelection) {
			Goods good = goodsList1.get(position);

			if (BaseApplication.getInstance().getSettings()
					.getBoolean("SP_ADD_COVER_COUNT", false)
					&& goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {// 累加数量
				int position1 = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
				good = goodsList.get(position1);
			}

			showBatchDialog(goodsList1, good);
		} else {
			SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, goodsList1, position, goodsKeys, goodsList,
					adapter, dataList, totalCountView, totalKindView, totalAmountView, null);
		}

	}

	@Override
	protected void bindListeners() {
		super.bindListeners();

		llBranchOut.setOnClickListener(this);

		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(android.widget.AdapterView<?> adapter, View arg1, int position, long arg3) {

				Goods goods = (Goods) goodsList.get(position);
				// Clearing keepSelection makes the next onGoodsLoaded edit the tapped row instead
				// of adding a new one.
				selectedPosition = position;
				keepSelection = false;

				progressDialog.show();
				SaleGoodsHelper.loadGoodsWithStock(getActivity(), goods, dbConnection, branch2, billType, null);

			};

		});
	}

	// 选择批次信息
	private void showBatchDialog(final List<Goods> goodsList1, final Goods target) {
		// Two callbacks are passed: the first replaces the row's count, the second adds the
		// entered count to it; which one runs is decided inside DialogHelper.
		DialogHelper.showDistributionCountDialog(getActivity(), hasSelection, target, goodsList1, branch2.getBranch_no(), dbConnection, new DialogHelper.PriceBatchCallback() {

			@Override
			public void onSure(String count, String price, Batch batch, int position) {
				// The batch and time are copied to both the picked goods and the target, because
				// either object may end up in the list.
				Goods good = goodsList1.get(position);
				good.setBatch_no(batch.getBatch_no());
				good.setProductDate(batch.getProductDate());
				good.setExpireDate(batch.getExpirDate());

				target.setBatch_no(batch.getBatch_no());
				target.setProductDate(batch.getProductDate());
				target.setExpireDate(batch.getExpirDate());

				good.setOptime(DateUtils.currentDateTime());
				target.setOptime(DateUtils.currentDateTime());

				// A price is applied only when non-empty and neither starting nor ending with '.',
				// e.g. "12.5" is applied but "12." is ignored; the same rule gates the count
				// below.
				if (!TextUtils.isEmpty(price)
						&& ((price.charAt(price.length() - 1) != '.') && price.charAt(0) != '.')) {
					good.setPrice(Double.parseDouble(price));
					target.setPrice(Double.parseDouble(price));
				}

				if (!TextUtils.isEmpty(count)
						&& ((count.charAt(count.length() - 1) != '.') && count.charAt(0) != '.')) {
					// The dialog's position is dropped; selectedPosition is used for scrolling
					// unless a matching listed row is found below.
					position = DistributionRequireFragment.this.selectedPosition;

					double quantity = Double.parseDouble(count);

					good.setCount(quantity);
					// A count below 1 removes the target, but only when the target and picked
					// goods share a key; otherwise nothing is removed. For example, entering 0 on
					// a listed goods deletes its row.
					if (quantity < 1) {
						if (!GoodsDialogUtil.buildGoodsKey(target).equals(GoodsDialogUtil.buildGoodsKey(good))) {
							return;
						}

						// 删除原商品
						goodsList.remove(target);
						goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(target));
					} else {
						// A different key means another goods or batch was chosen, so the old
						// target is zeroed and removed before the new entry is placed.
						if (!GoodsDialogUtil.buildGoodsKey(target).equals(GoodsDialogUtil.buildGoodsKey(good))) {// 已修改
							target.setCount(0d);
							goodsList.remove(target);
							goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(target));
						}

						// 添加新商品
						if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {
							position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
							target.setCount(quantity);// 设置被修改的good
							goodsList.remove(position);
							goodsList.add(position, target);
						} else {
							goodsKeys.add(GoodsDialogUtil.buildGoodsKey(good));
							good.setCount(quantity);
							goodsList.add(good);
						}
					}

					adapter.notifyDataSetChanged();
					// Scrolls to the replaced row, or to selectedPosition when a new row was
					// appended.
					dataList.setSelection(position);

					SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
				}
			}
		}, new DialogHelper.PriceBatchCallback() {

			@Override
			public void onSure(String count, String price, Batch batch, int position) {
				Goods good = goodsList1.get(position);
				good.setBatch_no(batch.getBatch_no());
				good.setProductDate(batch.getProductDate());
				good.setExpireDate(batch.getExpirDate());

				target.setBatch_no(batch.getBatch_no());
				target.setProductDate(batch.getProductDate());
				target.setExpireDate(batch.getExpirDate());

				good.setOptime(DateUtils.currentDateTime());
				target.setOptime(DateUtils.currentDateTime());

				if (!TextUtils.isEmpty(price)
						&& ((price.charAt(price.length() - 1) != '.') && price.charAt(0) != '.')) {
					good.setPrice(Double.parseDouble(price));
					target.setPrice(Double.parseDouble(price));
				}

				if (!TextUtils.isEmpty(count)
						&& ((count.charAt(count.length() - 1) != '.') && count.charAt(0) != '.')) {
					position = DistributionRequireFragment.this.selectedPosition;

					double quantity = Double.parseDouble(count);

					// Unlike the first callback, there is no removal for small counts; only a key
					// change removes the old target.
					if (!GoodsDialogUtil.buildGoodsKey(target).equals(GoodsDialogUtil.buildGoodsKey(good))) {// 已修改
						// 删除原商品
						goodsList.remove(target);
						goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(target));
					}

					// 添加新商品
					if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {
						// The entered count is added to the listed one, e.g. 3 entered on a row
						// holding 2 gives 5.
						position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
						double newCount = NumberUtils.add(quantity, goodsList.get(position).getCount());
						target.setCount(newCount);// 设置被修改的good
						goodsList.remove(position);
						goodsList.add(position, target);
					} else {
						goodsKeys.add(GoodsDialogUtil.buildGoodsKey(good));
						// A new row's count is the entered quantity plus the target's own count.
						good.setCount(NumberUtils.add(quantity, target.getCount()));
						goodsList.add(good);
					}
					adapter.notifyDataSetChanged();
					dataList.setSelection(position);

					SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
				}
			}
		});

	}

	// 初始化单据页面
	private void initBillView(View view) {
		// SP_ADD_COVER decides whether scanned goods open the batch dialog or are added directly.
		hasSelection = baseApplication.getSettings().getBoolean("SP_ADD_COVER", false);
		if (editMode) {// 编辑模式
			itemNoEdit.setEnabled(false);
			view.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_save).setVisibility(View.GONE);
			view.findViewById(R.id.bottom1).setVisibility(View.GONE);
			view.findViewById(R.id.bottom2).setVisibility(View.GONE);

			// Edit mode reads the Master from the "bills" extra and the "isNetwork" flag; when
			// that flag is set the bill is only shown and the code button is hidden.
			Bundle bundle = getActivity().getIntent().getExtras();
			master = (Master) bundle.getSerializable("bills");
			readOnly = bundle.getBoolean("isNetwork");
			String itemNo = master.getSheet_no();
			itemNoEdit.setText(itemNo);
			branchNameView.setText(master.getBranch_name_in());
			userNameView.setText(master.getOper_name());

			// branch2 takes the bill's in-store, and branch takes its supcust side.
			branch2.setBranch_no(master.getBranch_no_in());
			branch2.setBranch_name(master.getBranch_name_in());

			branch.setBranch_no(master.getSupcust_no());
			branch.setBranch_name(master.getSupcust_name());

			currentUser.setUser_no(master.getUser_no());
			currentUser.setUser_name(master.getUser_name());

			if (!readOnly) {// 本地数据修改
				List<ScanInfo> datas = daoSession.getScanInfoDao().queryBuilder()
						.where(ScanInfoDao.Properties.Sheet_no.eq(itemNo)).list();

				// Each saved row is matched to a local Goods by item id, barcode and unit, with
				// empty fields compared as empty strings; the first match is used and rows with no
				// match are skipped.
				for (ScanInfo scanInfo : datas) {
					String unit = "", item_id = "", barcode = "";
					if (!TextUtils.isEmpty(scanInfo.getUnit())) {
						unit = scanInfo.getUnit();
					}
					if (!TextUtils.isEmpty(scanInfo.getItem_id()))
						item_id = scanInfo.getItem_id();

					if (!TextUtils.isEmpty(scanInfo.getBarcode()))
						barcode = scanInfo.getBarcode();

					QueryBuilder<Goods> query = goodsDao.queryBuilder()
							.where(GoodsDao.Properties.Item_id.eq(item_id), GoodsDao.Properties.Barcode.eq(barcode),
									GoodsDao.Properties.Unit.eq(unit));

					if (query.count() > 0L) {
						Goods good = query.list().get(0);
						goodsList.add(good);
						// Keys are added alongside goods so goodsKeys stays aligned with
						// goodsList.
						goodsKeys.add(GoodsDialogUtil.buildGoodsKey(good));
					}
				}
				// The saved ScanInfo rows are handed to applyScanInfo together with the rebuilt
				// list before the adapter refreshes.
				SaleGoodsHelper.applyScanInfo(goodsList, datas);
				adapter.notifyDataSetChanged();
				SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
				codeButton.setText(getString(R.string.app_button_modify));
			} else {// 云端数据
				codeButton.setVisibility(View.INVISIBLE);
			}

		} else {// 创建模式

			view.findViewById(R.id.ll_branch).setOnClickListener(this);
			view.findViewById(R.id.ll_user).setOnClickListener(this);
			view.findViewById(R.id.btn_save).setOnClickListener(this);

			// Create mode gets a fresh bill number and uses the default storage as branch2.
			String itemNo = DocumentNoFactory.createYhdNo();

			itemNoEdit.setText(itemNo);
			userNameView.setText(user.getUser_name());
			branchNameView.setText(branch.getBranch_name());

			currentUser.setUser_name(user.getUser_name());
			currentUser.setUser_no(user.getUser_no());
			
			branch2.setBranch_no(defaultStorageNo);
			branch2.setBranch_name(defaultStorageName);
			branchNameView.setText(branch2.getBranch_name());
			// Listeners are bound only in create mode, so an edited bill has no row clicks and no
			// store picker.
			bindListeners();
		}
	}

	// 获取单店信息
	public Branch getBranch() {
		return branch2;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_save:
			// With both SP_IS_BATCH and SP_CHECK_BATCH on, any goods with a blank batch blocks
			// saving with a toast.
			boolean isBatch = BaseApplication.getInstance().getSettings()
					.getBoolean("SP_IS_BATCH", false);
			if (isBatch) {// 启用批次号
				boolean isCheck = BaseApplication.getInstance().getSettings()
						.getBoolean("SP_CHECK_BATCH", false);
				if (isCheck
						&& GoodsDialogUtil.hasBlankBatch(goodsList)) {// 判断所有商品是否已输入批次号
					showToastRes(R.string.toast_select_batch);
					break;
				}
			}
			String operTime = DateUtils.currentDateTime();
			String itemNo = itemNoEdit.getText().toString();

			String supcustNumber = "";
			String supcustName = "";

			// With no store picked, the default storage is sent as the supcust; otherwise the
			// picked Branch is used.
			if (TextUtils.isEmpty(tvBranchOut.getText())) {
				supcustNumber = defaultStorageNo;
				supcustName = defaultStorageName;
			} else{
				if (selectedBranch != null) {
					supcustNumber = selectedBranch.getBranch_no();
					supcustName = selectedBranch.getBranch_name();
				}
			}
		
			// branch2 is passed as the in-store and the chosen store as the supcust.
			saveBill(itemNo, null, "", "", null, "0", null, branch2.getBranch_no(),
					branch2.getBranch_name(), supcustNumber, supcustName, null, null, operTime);
			break;

		case R.id.ll_branch_out:
			bundle.putBoolean("isFirst", false);
			// 8002 is the request code matched in onActivityResult.
			startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, bundle, 8002);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick leaves selectedBranch and its label
		// unchanged.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 8002:
				// 选择出库单店信息
				selectedBranch = (Branch) data.getParcelableExtra("branch");
				tvBranchOut.setText(selectedBranch.getBranch_name());
				break;
			default:
				break;
			}
	}

	@Override
	protected void onEditFinished() {
		// Repeats the save steps on a new thread: a failed batch check shows the toast instead of
		// saving. With no store picked, the fallback here is branch rather than the default
		// storage used by the save button.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isBatch = BaseApplication.getInstance().getSettings()
						.getBoolean("SP_IS_BATCH", false);
				if (isBatch) {// 启用批次号
					boolean isCheck = BaseApplication.getInstance().getSettings()
							.getBoolean("SP_CHECK_BATCH", false);
					if (isCheck
							&& GoodsDialogUtil.hasBlankBatch(goodsList)) {// 判断所有商品是否已输入批次号
						showToastRes(R.string.toast_select_batch);

					} else {
						String operTime = DateUtils.currentDateTime();
						String itemNo1 = itemNoEdit.getText().toString();

						String supcustNumber = "";
						String supcustName = "";

						if (TextUtils.isEmpty(tvBranchOut.getText())) {
							supcustNumber = branch.getBranch_no();
							supcustName = branch.getBranch_name();
						} else if (selectedBranch != null) {
							supcustNumber = selectedBranch.getBranch_no();
							supcustName = selectedBranch.getBranch_name();
						}
						saveBill(itemNo1, null, "", "", null, "0", null, branch2.getBranch_no(),
								branch2.getBranch_name(), supcustNumber, supcustName, null, null, operTime);
					}
				} else {
					String operTime = DateUtils.currentDateTime();
					String itemNo1 = itemNoEdit.getText().toString();

					String supcustNumber = "";
					String supcustName = "";

					if (TextUtils.isEmpty(tvBranchOut.getText())) {
						supcustNumber = branch.getBranch_no();
						supcustName = branch.getBranch_name();
					} else if (selectedBranch != null) {
						supcustNumber = selectedBranch.getBranch_no();
						supcustName = selectedBranch.getBranch_name();
					}
					saveBill(itemNo1, null, "", "", null, "0", null, branch2.getBranch_no(),
							branch2.getBranch_name(), supcustNumber, supcustName, null, null, operTime);
				}
			}
		}).start();
	}
	
}
