/*
 * Builds and edits a stock transfer bill that moves goods from an out-branch to an in-branch, with
 * the bill type fixed at 15 in onCreate. A scan reaches queryGoods through handleScanMessage or
 * handler message 11, using the out-branch. Database answers come back as Result events on
 * resultListener, which picks a branch by code string and mostly drops results whose type differs
 * from billType. Those branches feed onGoodsLoaded, the count dialog and the summary totals. The
 * shared goodsList and goodsKeys lists must stay index-aligned wherever a row is found by key.
 * initMode either loads an existing bill from the intent's Master or starts a new numbered bill
 * and wires the pickers and the save button.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.OthernoListActivity;
import com.jalnevel.sale.ui.StorageListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Silences the lint check that flags fragments with a non-default constructor, which the boolean
 * constructor below is.
 */
@SuppressLint("ValidFragment")
public class DistributionAllotFragment extends BillBaseFragment implements
		View.OnClickListener {

	/**
	 * Header labels for the in-branch, the out-branch and the reference voucher number; onClick
	 * validates the first two by their text.
	 */
	private TextView tvInstorage;
	private TextView tvOutstorage;
	private TextView tvOtherno;
	/**
	 * Both branches start as empty objects, so they are non-null until onActivityResult nulls one
	 * after a same-branch rejection; the null checks elsewhere cover that case.
	 */
	private Branch outBranch = new Branch();
	private Branch inBranch = new Branch();

	public DistributionAllotFragment() {
		super();
	}

	/**
	 * editMode is only set by this constructor; when the platform recreates the fragment through
	 * the no-argument constructor, BillBaseFragment restores it from the saved state.
	 */
	public DistributionAllotFragment(boolean isEdit) {
		super();
		this.editMode = isEdit;
	}

	/**
	 * ScanUploadTask is handed this handler, so its messages land here; what 11 repeats
	 * handleScanMessage with a ringtone, and what 40 goes to showUploadError.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// The ringtone plays before the branch check, so it sounds even when the query is
				// refused.
				BaseApplication.getInstance().playRingtone();
				if (outBranch == null) {
					showToastRes(R.string.toast_select_outstorage);
				} else {
					// Collapses the hidden header section and resets the toggle label and the flag
					// together, so the three stay in step.
					if (expanded) {
						hiddenLayout.setVisibility(View.GONE);
						spreadButton.setText("展开");
						expanded = false;
					}
					queryGoods(msg, outBranch, null);
				}
				break;
			case 40:
				showUploadError(msg);
				break;

			default:
				break;
			}
		}

		;
	};
	/**
	 * Receives every Result posted on the event bus; onCreateView registers it, and each block
	 * below matches one code string.
	 */
	private EventSubscriber resultListener = new EventSubscriber() {
		@Subscribe
		public void onEvent(Result result) {
			// A successful SQL_SUCCESS result supplies the connection that every later task here
			// uses; in edit mode it also starts loading the bill's lines, which come back as
			// SQL_DETAIL.
			if ("SQL_SUCCESS".equals(result.getCode())) {
				if (result.isSuccess()) {
					dbConnection = result.getConn();

					if (editMode) {
						progressDialog.show();
						new DetailQueryTask(dbConnection, skipRefBill, master,
								billType).execute();
					}
				}
				// This runs inside SQL_SUCCESS whether or not the connection succeeded. On success
				// it restarts the upload of scanInfoList under the current bill number; on failure
				// it posts a synthetic SQL_BILL success, which the SQL_BILL block below turns into
				// the result screen.
				if ("ReConnect".equals(result.getTag())) {// 保存时重连
					if (result.isSuccess()) {
						uploadTask = new ScanUploadTask(dbConnection,
								scanInfoList, itemNoEdit.getText().toString(),
								messageHandler, billType);
						uploadTask.execute();
					} else {
						Result resultT = new Result();
						resultT.setSuccess(true);
						resultT.setCode("SQL_BILL");
						resultT.setMsg(DistributionAllotFragment.this.getString(R.string.toast_save_success));
						resultT.setType(billType);
						EventBusHelper.getInstance().post(resultT);
					}
				}
			}
			// 扫描商品
			if ("SQL_GOODS_CODE".equals(result.getCode())) {
				if (result.getType() == billType) {
					dismissProgressDialog();
					// 加载商品成功
					List<Goods> goodsList = result.getGoodses();
					// With exactly one match, stock is loaded for it in the out-branch unless a
					// sync is running, in which case the stock lookup is skipped; any other count
					// goes to pickGoods.
					if (goodsList.size() == 1) {
						if (!AppConfig.syncing) {
							SaleGoodsHelper.loadGoodsWithStock(getActivity(),
									goodsList.get(0), dbConnection, outBranch,
									billType, null);
						} else {
							onGoodsLoaded(goodsList);
						}
					} else {
						SaleGoodsHelper.pickGoods(goodsList, getActivity(),
								dbConnection, outBranch, billType, null);
					}
				}
			}
			// 扫描商品
			if ("SQL_GOODS_ID".equals(result.getCode())) {
				if (result.getType() == billType) {
					dismissProgressDialog();
					// 加载商品成功
					List<Goods> goodsList = result.getGoodses();
					// Lookups by id skip stock loading and go straight to onGoodsLoaded.
					onGoodsLoaded(goodsList);
				}
			}
			if ("SQL_DETAIL".equals(result.getCode())) {
				if (billType == result.getType()) {
					dismissProgressDialog();
					// Lines and keys are appended, not replaced, so callers clear both lists
					// first, as the reference-bill path in onActivityResult does.
					goodsList.addAll(result.getGoodses());
					goodsKeys.addAll(result.getIdList());
					adapter.notifyDataSetChanged();
					SaleGoodsHelper.updateSummary(totalCountView, totalKindView,
							totalAmountView, goodsList);
				}

			}
			if ("SQL_BILL".equals(result.getCode())) {
				if (result.getType() == billType) {
					dismissProgressDialog();
					// Opens the upload result screen with the type, message and scanned lines,
					// then finishes the host activity. The cast needs scanInfoList to be an
					// ArrayList at runtime.
					Bundle bundle = new Bundle();
					bundle.putInt("type", billType);
					bundle.putString("message", result.getMsg());
					bundle.putParcelableArrayList("list",
							(ArrayList<ScanInfo>) scanInfoList);

					startActivityWithAnimation(getActivity(), UploadResultActivity.class,
							bundle);
					getActivity().finish();
				}
			}
		}
	};

	/**
	 * The same branch check and query as handler message 11, without the ringtone.
	 */
	@Override
	protected void handleScanMessage(Message msg) {
		if (outBranch == null) {
			showToastRes(R.string.toast_select_outstorage);
		} else {
			if (expanded) {
				hiddenLayout.setVisibility(View.GONE);
				spreadButton.setText("展开");
				expanded = false;
			}
			queryGoods(msg, outBranch, null);
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Every Result filter and every task in this class uses billType, so it is set here before
		// onCreateView registers the listener.
		billType = 15;
		supcust = null;
		setTitle2("调拨");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_distribution_allot, null);

		initViews(view);

		// Registration comes after initViews, so the views the listener updates are already bound
		// when an event arrives.
		EventBusHelper.register(this, resultListener);
		tvInstorage = (TextView) view.findViewById(R.id.tv_instorage);
		tvOutstorage = (TextView) view.findViewById(R.id.tv_outstorage);

		// The adapter wraps the shared goodsList itself, so each in-place change only needs
		// notifyDataSetChanged.
		adapter = new GoodsSelectAdapter(getActivity(), goodsList, 3,
				false);
		dataList.setAdapter(adapter);

		totalKindView.setVisibility(View.GONE);

		// initMode queries goodsDao when it reloads an opened bill, so this must run before
		// initMode.
		goodsDao = daoSession.getGoodsDao();
		goodsQuery = goodsDao.queryBuilder();

		// Runs last because it reads the views, adapter and DAO set up above.
		initMode(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		countEdit = (EditText) view.findViewById(R.id.et_count);
		userNameView = (TextView) view.findViewById(R.id.tv_user);
		totalCountView = (TextView) view.findViewById(R.id.tv_count);// 合计数量
		totalAmountView = (TextView) view.findViewById(R.id.tv_quantity);// 合计行数
		totalKindView = (TextView) view.findViewById(R.id.tv_allmoeny);
		tvOtherno = (TextView) view.findViewById(R.id.tv_otherno);
		// The section collapsed before each scan query.
		hiddenLayout = (LinearLayout) view.findViewById(R.id.ll_hide);
	}

	@Override
	protected void onGoodsLoaded(final List<Goods> goodsList) {
		if (keepSelection) {
			if (goodsList.size() == 1) {
				if (hasSelection) {// 扫码覆盖
					Goods g = goodsList.get(0);
					// With SP_ADD_COVER_COUNT on and the goods already in the list, the existing
					// row object becomes the dialog's reference. For example, a key found at index
					// 2 passes this.goodsList.get(2) instead of the freshly loaded goods.
					if (BaseApplication.getInstance().getSettings()
							.getBoolean("SP_ADD_COVER_COUNT", false)) {// 相同商品数量累加
						if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(g))) {
							int selectPosition = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(g));
							g = this.goodsList.get(selectPosition);
						}
					}
					showCountDialog(goodsList, g);
				} else {// 扫码累加
					SaleGoodsHelper.addScannedGoods(false, scanCode,
							isFresh, goodsList, 0,
							goodsKeys, this.goodsList, adapter, dataList,
							totalCountView, totalKindView, totalAmountView, null);
				}
			} else {
				DialogHelper.showGoodsListDialog(getActivity(), goodsList,
						new DialogHelper.ItemCallback() {

							@Override
							public void onItemSelect(int position) {
								// 点击商品列表
								if (hasSelection) {// 扫码覆盖
									Goods g = goodsList.get(position);
									// Same reference substitution as the single-match case,
									// applied to the goods chosen from the list.
									if (BaseApplication.getInstance().getSettings()
											.getBoolean("SP_ADD_COVER_COUNT", false)) {// 相同商品数量累加
										if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(g))) {
											int selectPosition = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(g));
											g = DistributionAllotFragment.this.goodsList.get(selectPosition);
										}
									}
									showCountDialog(goodsList, g);
								} else {// 扫码累加
									SaleGoodsHelper.addScannedGoods(false,
											scanCode, isFresh,
											goodsList, position,
											goodsKeys, DistributionAllotFragment.this.goodsList,
											adapter, dataList, totalCountView,
											totalKindView, totalAmountView, null);
								}
							}
						});
			}
		} else {
			// 更新
			showCountDialog(goodsList, this.goodsList.get(selectedPosition));
		}
	}

	@Override
	protected void bindListeners() {
		// initMode calls this only for a new bill, so rows of an opened bill get no tap handler
		// here.
		super.bindListeners();

		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Recording the row and clearing keepSelection makes the next onGoodsLoaded open
				// the count dialog for this row; stock is reloaded against the out-branch.
				Goods goods = goodsList.get(position);
				selectedPosition = position;

				keepSelection = false;
				progressDialog.show();
				SaleGoodsHelper.loadGoodsWithStock(getActivity(), goods, dbConnection,
						outBranch, billType, null);

			}
		});
	}

	/**
	 * Shows the count and batch dialog for the out-branch with two callbacks: the first sets the
	 * entered count, the second adds it to the current one. fakeGoods is the reference row, and
	 * goodsList holds the dialog's candidate items, indexed by pos.
	 */
	private void showCountDialog(final List<Goods> goodsList,
			final Goods fakeGoods) {
		DialogHelper.showProductCountDialog(getActivity(), hasSelection, false,fakeGoods,  goodsList,outBranch.getBranch_no(),
				dbConnection, new DialogHelper.BatchSaleCallback() {

					@Override
					public void onSure(String countStr, Batch batch, int pos) {
						// 更改当前记录
						if (TextUtils.isEmpty(countStr)
								|| countStr.charAt(countStr.length() - 1) == '.'
								|| countStr.charAt(0) == '.') {

						} else {
							Goods goods = goodsList.get(pos);
							int selectPosition = ((DistributionAllotFragment) DistributionAllotFragment.this).selectedPosition;
							
							// The chosen batch and dates go on both objects, so whichever one ends
							// up in the list carries them.
							goods.setBatch_no(batch.getBatch_no());
							goods.setProductDate(batch.getProductDate());
							goods.setExpireDate(batch.getExpirDate());

							fakeGoods.setBatch_no(batch.getBatch_no());
							fakeGoods.setProductDate(batch.getProductDate());
							fakeGoods.setExpireDate(batch.getExpirDate());

							goods.setOptime(DateUtils.currentDateTime());
							fakeGoods.setOptime(DateUtils.currentDateTime());

							double countInt = Double.parseDouble(countStr);
							goods.setCount(countInt);

							// A count below 1, such as 0 or 0.5, means delete. The row is removed
							// only when the picked item has the reference's key; otherwise the
							// method returns without refreshing.
							if (countInt < 1) {
								// 删除该条记录
								if (GoodsDialogUtil.buildGoodsKey(fakeGoods).equals(GoodsDialogUtil.buildGoodsKey(goods))) {// 一致
									((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.remove(fakeGoods);
									goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(fakeGoods));
								} else {
									// 不一致，不做操作
									return;
								}

							} else {
								// When the keys differ, the reference row and its key are removed
								// before the picked item is placed, so the old line does not
								// linger.
								if (GoodsDialogUtil.buildGoodsKey(fakeGoods).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
									// 替换
								} else {
									// 覆盖后，商品不一致 ，删除原商品  增加新商品  
									fakeGoods.setCount(0D);
									((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.remove(fakeGoods);
									goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(fakeGoods));
								}

								// An existing key keeps its slot in goodsKeys, and the reference
								// object takes that row with the new count. A new key is appended
								// to both lists together, which keeps them index-aligned.
								if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {// 已存在，替换
									selectPosition = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
									fakeGoods.setCount(countInt);
									((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.remove(selectPosition);
									((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.add(selectPosition, fakeGoods);
									
								} else {// 不存在，新增
									goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
									goods.setCount(countInt);
									((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.add(goods);
								}
							}
							adapter.notifyDataSetChanged();
							// Scrolls to the matched index, or to the last tapped row when the key
							// was new.
							dataList.setSelection(selectPosition);
							SaleGoodsHelper.updateSummary(totalCountView,
									totalKindView, totalAmountView, DistributionAllotFragment.this.goodsList);

						}
					}

				},
				new DialogHelper.BatchSaleCallback() {

					@Override
					public void onSure(String countStr, Batch batch, int pos) {
						// 更改当前记录
						if (TextUtils.isEmpty(countStr)
								|| countStr.charAt(countStr.length() - 1) == '.'
								|| countStr.charAt(0) == '.') {

						} else {
							Goods goods = goodsList.get(pos);
							int selectPosition = ((DistributionAllotFragment) DistributionAllotFragment.this).selectedPosition;
							
							goods.setBatch_no(batch.getBatch_no());
							goods.setProductDate(batch.getProductDate());
							goods.setExpireDate(batch.getExpirDate());

							fakeGoods.setBatch_no(batch.getBatch_no());
							fakeGoods.setProductDate(batch.getProductDate());
							fakeGoods.setExpireDate(batch.getExpirDate());

							goods.setOptime(DateUtils.currentDateTime());
							fakeGoods.setOptime(DateUtils.currentDateTime());

							double countInt = Double.parseDouble(countStr);
							// Unlike the first callback there is no delete path; a differing key
							// only removes the reference row.
							if (GoodsDialogUtil.buildGoodsKey(fakeGoods).equals(GoodsDialogUtil.buildGoodsKey(goods))) {// 一致
								
							} else {
								((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.remove(fakeGoods);
								goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(fakeGoods));
							}
							if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {// 已存在，回溯
								selectPosition = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
								// Adds to what the row already holds: a row with 3 and an entry of
								// 2 becomes 5.
								fakeGoods.setCount(NumberUtils.add(countInt, DistributionAllotFragment.this.goodsList.get(selectPosition).getCount()));
								((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.remove(selectPosition);
								((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.add(selectPosition, fakeGoods);
								
							} else {// 不存在，新增
								goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
								// A new row gets the entry plus the reference's count, so a
								// reference holding 4 and an entry of 2 gives 6.
								goods.setCount(NumberUtils.add(countInt, fakeGoods.getCount()));
								((DistributionAllotFragment) DistributionAllotFragment.this).goodsList.add(goods);
							}
							adapter.notifyDataSetChanged();
							dataList.setSelection(selectPosition);

							SaleGoodsHelper.updateSummary(totalCountView,
									totalKindView, totalAmountView, DistributionAllotFragment.this.goodsList);

						}
					}
				});
	}

	@Override
	public void fillScanInfo(ScanInfo info, Goods goods) {
		super.fillScanInfo(info, goods);
		// Transfer lines are priced at the goods' inprice, replacing whatever the base class
		// filled in.
		info.setPrice(goods.getInprice());
	}

	private void initMode(View view) {
		// SP_ADD_COVER decides whether scans overwrite through the count dialog or accumulate;
		// onGoodsLoaded reads it.
		hasSelection = BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER", false);
		// Opened bills lock the number, show the print-count row and hide save and the bottom
		// sections. Their header, branches, supplier fields and user come from the Master in the
		// "bills" extra, and isNetwork makes them read-only.
		if (editMode) {
			itemNoEdit.setEnabled(false);

			view.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_save).setVisibility(View.GONE);
			view.findViewById(R.id.bottom1).setVisibility(View.GONE);
			view.findViewById(R.id.bottom2).setVisibility(View.GONE);
			view.findViewById(R.id.bottom3).setVisibility(View.GONE);
			view.findViewById(R.id.bottom6).setVisibility(View.GONE);

			Bundle bundle = getActivity().getIntent().getExtras();
			master = (Master) bundle.getSerializable("bills");
			readOnly = bundle.getBoolean("isNetwork");
			String billNo = master.getSheet_no();
			itemNoEdit.setText(billNo);
			tvInstorage.setText(master.getBranch_name_in());
			tvOutstorage.setText(master.getBranch_name_out());
			userNameView.setText(master.getOper_name());
			tvOtherno.setText(master.getVoucher_no());

			// The Branch objects are rebuilt from the bill, because scans, dialogs and saving read
			// them rather than the labels.
			inBranch.setBranch_no(master.getBranch_no_in());
			inBranch.setBranch_name(master.getBranch_name_in());
			outBranch.setBranch_no(master.getBranch_no_out());
			outBranch.setBranch_name(master.getBranch_name_out());
			branch.setBranch_no(master.getSupcust_no());
			branch.setBranch_name(master.getSupcust_name());

			currentUser.setUser_no(master.getUser_no());
			currentUser.setUser_name(master.getUser_name());
			// Local scan lines for this sheet are matched to goods on item id, barcode and unit,
			// with missing values compared as empty strings. The first match is added with its
			// key, and lines with no match are skipped before applyScanInfo copies the scan data
			// onto the goods.
			if (!readOnly) {
				ScanInfoDao scanInfoDao = daoSession.getScanInfoDao();
				List<ScanInfo> scanInfoListT = scanInfoDao.queryBuilder()
						.where(ScanInfoDao.Properties.Sheet_no.eq(billNo)).list();
				for (ScanInfo info : scanInfoListT) {
					String item_id = "";
					String barcode = "";
					String unit = "";
					if (!TextUtils.isEmpty(info.getItem_id())) {
						item_id = info.getItem_id();
					}
					if (!TextUtils.isEmpty(info.getBarcode())) {
						barcode = info.getBarcode();
					}
					if (!TextUtils.isEmpty(info.getUnit())) {
						unit = info.getUnit();
					}

					QueryBuilder<Goods> goodsList = goodsDao
							.queryBuilder().where(GoodsDao.Properties.Item_id.eq(item_id), GoodsDao.Properties.Barcode.eq(barcode),
									GoodsDao.Properties.Unit.eq(unit));
					if (goodsList.count() > 0) {
						Goods g = goodsList.list().get(0);
						this.goodsList.add(g);
						goodsKeys.add(GoodsDialogUtil.buildGoodsKey(g));
					}
				}
				SaleGoodsHelper.applyScanInfo(this.goodsList, scanInfoListT);
				adapter.notifyDataSetChanged();

				SaleGoodsHelper.updateSummary(totalCountView, totalKindView,
						totalAmountView, this.goodsList);
				codeButton.setText(getString(R.string.app_button_modify));
			} else {
				// Read-only bills cannot be changed, so the code button is hidden.
				codeButton.setVisibility(View.INVISIBLE);
			}
		} else {

			// A new bill gets picker and save handlers, a generated number, the logged-in user,
			// and the default storage as its out-branch.
			view.findViewById(R.id.ll_instorage).setOnClickListener(this);
			view.findViewById(R.id.ll_outstorage).setOnClickListener(this);
			view.findViewById(R.id.ll_user).setOnClickListener(this);
			view.findViewById(R.id.ll_no).setOnClickListener(this);
			view.findViewById(R.id.btn_save).setOnClickListener(this);

			itemNoEdit.setText(DocumentNoFactory.createDbdNo());
			userNameView.setText(user.getUser_name());
			currentUser.setUser_name(user.getUser_name());
			currentUser.setUser_no(user.getUser_no());
			outBranch.setBranch_name(defaultStorageName);
			outBranch.setBranch_no(defaultStorageNo);
			tvOutstorage.setText(outBranch.getBranch_name());

			bindListeners();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.ll_instorage:
			bundle.putBoolean("isFirst", false);
			startActivityForResultWithAnimation(getActivity(), StorageListActivity.class,
					bundle, 6001);
			break;
		case R.id.ll_outstorage:

			// Existing lines were queried against the current out-branch, so changing it needs
			// confirmation and first clears the lines, keys and totals.
			if (goodsList.size() > 0) {
				DialogHelper.showMessageDialog(getActivity(), "温馨提示",
						"更换仓库会清空商品列表，请确认！", new DialogHelper.OkCallback() {

							@Override
							public void onSure() {
								goodsList.clear();
								goodsKeys.clear();
								adapter.notifyDataSetChanged();
								SaleGoodsHelper.updateSummary(totalCountView,
										totalKindView, totalAmountView, goodsList);
								bundle.putBoolean("isFirst", false);
								startActivityForResultWithAnimation(getActivity(),
										StorageListActivity.class, bundle, 6002);
							}
						});
			} else {
				bundle.putBoolean("isFirst", false);
				startActivityForResultWithAnimation(getActivity(), StorageListActivity.class,
						bundle, 6002);
			}

			break;
		case R.id.ll_no:
			// The reference-bill list is filtered by the in-branch number.
			if (inBranch == null) {
				showToastRes(R.string.toast_select_outstorage);
			} else {
				bundle.putInt("type", billType);
				bundle.putString("branch_no", inBranch.getBranch_no());
				startActivityForResultWithAnimation(getActivity(), OthernoListActivity.class,
						bundle, 2004);
			}
			break;
		case R.id.btn_save:
			// The transfer permission is enforced only when the SP_USER_RIGHT setting is on.
			if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
				if (!BaseApplication.getInstance().getPermission().isGoodsAllot_add()) {
					showToast("当前用户无调拨操作权限");
					break;
				}
			}
			// These checks read the labels, which a rejected same-branch pick clears, so a nulled
			// branch is caught here before saveBill reads it.
			if (TextUtils.isEmpty(tvInstorage.getText())) {
				showToastRes(R.string.toast_select_instorage);
				break;
			}
			if (TextUtils.isEmpty(tvOutstorage.getText())) {
				showToastRes(R.string.toast_select_outstorage);
				break;
			}
			if (currentUser == null) {
				showToastRes(R.string.toast_select_user);
				break;
			}
			// The blank-batch check runs only when both SP_IS_BATCH and SP_CHECK_BATCH are on.
			if(BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false) && BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false)){
			if(GoodsDialogUtil.hasBlankBatch(goodsList)){
				showToastRes(R.string.toast_select_batch);
				break;
			}
			}
			String inTime = DateUtils.currentDateTime();
			String sheetNo = itemNoEdit.getText().toString();
			String otherNo = tvOtherno.getText().toString();
			// Branch numbers and names are taken from the Branch objects, and the time stamp from
			// the current clock.
			saveBill(sheetNo, tvOtherno.getText().toString(), branch.getBranch_no(),
					branch.getBranch_name(), null, "0", null,
					inBranch.getBranch_no(), inBranch.getBranch_name(),
					outBranch.getBranch_no(), outBranch.getBranch_name(), null,
					null, inTime);
			break;
		}
	}

	/**
	 * Copies a reference bill's header; the voucher number is shown only in edit mode. inBranch is
	 * replaced with a fresh object, so it is non-null again even after an earlier rejection.
	 */
	private void fillFromMaster(Master master) {
		userNameView.setText(master.getOper_name());
		if (editMode) {
			tvOtherno.setText(master.getVoucher_no());
		}
		tvInstorage.setText(master.getBranch_name_in());
		currentUser.setUser_no(master.getOper_id());
		currentUser.setUser_name(master.getUser_name());

		inBranch = new Branch();;

		inBranch.setBranch_no(master.getBranch_no_in());
		inBranch.setBranch_name(master.getBranch_name_in());
	}

	/**
	 * 加载扫描的商品明细
	 * 
	 * @param master
	 */
	private void loadScanGoods(Master master) {
		// Does nothing when readOnly is set. Unlike initMode it adds no keys, and it uses the
		// count-aware apply and the permission-aware summary.
		if (!readOnly) {
			ScanInfoDao scanInfoDao = daoSession.getScanInfoDao();
			GoodsDao goodsDao = daoSession.getGoodsDao();
			List<ScanInfo> scanInfoList = scanInfoDao.queryBuilder()
					.where(ScanInfoDao.Properties.Sheet_no.eq(master.getSheet_no()))
					.list();
			for (ScanInfo info : scanInfoList) {
				String item_id = "";
				String barcode = "";
				String unit = "";
				if (!TextUtils.isEmpty(info.getItem_id())) {
					item_id = info.getItem_id();
				}
				if (!TextUtils.isEmpty(info.getBarcode())) {
					barcode = info.getBarcode();
				}
				if (!TextUtils.isEmpty(info.getUnit())) {
					unit = info.getUnit();
				}

				QueryBuilder<Goods> goodsList = goodsDao
						.queryBuilder().where(GoodsDao.Properties.Item_id.eq(item_id), GoodsDao.Properties.Barcode.eq(barcode),
								GoodsDao.Properties.Unit.eq(unit));
				if (goodsList.count() > 0) {
					Goods g = goodsList.list().get(0);
					this.goodsList.add(g);
				}
			}

			SaleGoodsHelper.applyScanInfoWithCount(this.goodsList, scanInfoList,
					editMode);
			adapter.notifyDataSetChanged();

			SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView,
					totalAmountView, this.goodsList);

		}
	}

	/**
	 * Shows the toast when no out-branch is set, but still returns the null.
	 */
	public Branch getOutBranch() {
		if (outBranch == null) {
			showToastRes(R.string.toast_select_outstorage);
		}
		return outBranch;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 6001) {
				// Picking the out-branch's number as the in-branch, for example "01" for both, is
				// rejected: the branch is nulled and the label cleared.
				inBranch = data.getParcelableExtra("branch");
				if (outBranch == null) {
				} else {
					if (outBranch.getBranch_no().equals(inBranch.getBranch_no())) {
						showToast("出库仓库和入库仓库不能相同");
						inBranch = null;
						tvInstorage.setText("");
						return;
					}
				}
				tvInstorage.setText(inBranch.getBranch_name());
			}
			if (requestCode == 6002) {
				// The same rule in reverse, checked against the in-branch when one is set.
				outBranch = data.getParcelableExtra("branch");
				if (inBranch == null) {
				} else {
					if (outBranch.getBranch_no().equals(inBranch.getBranch_no())) {
						showToast("出库仓库和入库仓库不能相同");
						outBranch = null;
						tvOutstorage.setText("");
						return;
					}
				}

				tvOutstorage.setText(outBranch.getBranch_name());
			}

			// A reference bill replaces the lines: its number goes into the voucher field, both
			// lists are cleared, and the bill turns read-only with checkable rows. Its lines then
			// arrive through DetailQueryTask as SQL_DETAIL.
			if (requestCode == 2004) {
				Master masterT = (Master) data.getSerializableExtra("bills");
				tvOtherno.setText(masterT.getSheet_no());
				goodsList.clear();
				goodsKeys.clear();
				readOnly = true;
				skipRefBill = true;
				adapter.setCheckable(skipRefBill);
				fillFromMaster(masterT);
				loadScanGoods(masterT);

				progressDialog.show();
				new DetailQueryTask(dbConnection, skipRefBill, masterT, billType)
						.execute();
			}

		}
	}
	@Override
	protected void onEditFinished() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String inTime = DateUtils.currentDateTime();
				String sheetNo = itemNoEdit.getText().toString();
				String otherNo = tvOtherno.getText().toString();
				saveBill(sheetNo, tvOtherno.getText().toString(), branch.getBranch_no(),
						branch.getBranch_name(), null, "0", null,
						inBranch.getBranch_no(), inBranch.getBranch_name(),
						outBranch.getBranch_no(), outBranch.getBranch_name(), null,
						null, inTime);
			}
		}).start();
		
	}
}
