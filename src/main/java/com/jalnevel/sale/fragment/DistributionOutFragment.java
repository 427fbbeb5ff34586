/*
 * Runs a stock transfer bill screen (bill type 16): the user picks an out warehouse and an in
 * warehouse, scans goods into a list, and saves the bill through saveBill. goodsList and goodsKeys
 * are parallel lists, so index i of goodsKeys holds the buildGoodsKey value of row i; every add
 * and remove here touches both. A scan goes through queryGoods, and its result comes back on the
 * event bus to resultSubscriber. That subscriber hands matches to SaleGoodsHelper or
 * onGoodsLoaded, which opens the batch and quantity dialog in addGoodsWithBatch. In edit mode,
 * setupContent fills the screen from a Master in the launching intent, and DetailQueryTask loads
 * the bill's rows once a database connection arrives.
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
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.OthernoListActivity;
import com.jalnevel.sale.ui.StorageListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Silences the lint check that flags the extra boolean constructor further down.
 */
@SuppressLint("ValidFragment")
public class DistributionOutFragment extends BillBaseFragment implements
		View.OnClickListener {
	private TextView inStorageText;
	private TextView outStorageText;
	private TextView voucherNoText;
	/**
	 * Both branches start as empty objects, so the null checks below only trip after
	 * onActivityResult assigns null, which it does when the two warehouses match.
	 */
	private Branch outBranch = new Branch();
	private Branch inBranch = new Branch();

	// 11: scanned code to look up, 40: upload result
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				BaseApplication.getInstance().playRingtone();
				// A scan is refused, after the ring tone, while no out warehouse is set, because
				// the goods query is run against that warehouse.
				if (outBranch == null) {
					showToastRes(R.string.toast_select_outstorage);
					break;
				}
				// Collapses the header section before the lookup and resets the toggle button
				// label and flag to the collapsed state.
				if (expanded) {
					hiddenLayout.setVisibility(View.GONE);
					spreadButton.setText("展开");
					expanded = false;
				}
				queryGoods(msg, outBranch, null);
				break;
			case 40:
				// Any message with code 40 carries an upload result, which showUploadError
				// presents.
				showUploadError(msg);
				break;
			default:
				break;
			}
		}
	};

	// Receives database query and upload results posted on the event bus
	private EventSubscriber resultSubscriber = new EventSubscriber() {
		// Every Result posted on the bus arrives here. Most branches compare result.getType() with
		// billType so that results meant for other bill screens are ignored; the SQL_SUCCESS
		// branch does not check the type.
		@Subscribe
		public void onEvent(Result result) {
			if ("SQL_SUCCESS".equals(result.getCode())) {
				if (result.isSuccess()) {
					// Keeps the connection for later tasks. In edit mode the bill's detail rows
					// are requested at once, and they come back as SQL_DETAIL.
					dbConnection = result.getConn();
					if (editMode) {
						progressDialog.show();
						new DetailQueryTask(dbConnection, skipRefBill, master,
								billType).execute();
					}
				}
				// A ReConnect success retries the upload on the new connection. A failure posts a
				// SQL_BILL result with the save-success message, and this subscriber handles that
				// further down by opening the result screen.
				if ("ReConnect".equals(result.getTag())) {
					if (result.isSuccess()) {
						uploadTask = new ScanUploadTask(dbConnection,
								scanInfoList,
								itemNoEdit.getText().toString(),
								messageHandler, billType);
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
			if ("SQL_GOODS_CODE".equals(result.getCode())) {
				if (result.getType() == billType) {
					dismissProgressDialog();
					List<Goods> goodses = result.getGoodses();
					// One match loads details through SaleGoodsHelper unless AppConfig.syncing is
					// set. In that case the local row is added directly. Any other list size goes
					// through pickGoods.
					if (goodses.size() == 1) {
						if (!AppConfig.syncing) {
							SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodses.get(0),
									dbConnection, outBranch, billType, null);
						} else {
							onGoodsLoaded(goodses);
						}
					} else {
						SaleGoodsHelper.pickGoods(goodses, getActivity(),
								dbConnection, outBranch, billType, null);
					}
				}
			}
			if ("SQL_GOODS_ID".equals(result.getCode())) {
				if (result.getType() == billType) {
					dismissProgressDialog();
					// Lookups by id skip the single-or-many choice and go straight to
					// onGoodsLoaded.
					onGoodsLoaded(result.getGoodses());
				}
			}
			if ("SQL_DETAIL".equals(result.getCode())) {
				if (billType == result.getType()) {
					dismissProgressDialog();
					// Rows and keys are appended in the same order, which keeps goodsKeys aligned
					// with goodsList.
					goodsList.addAll(result.getGoodses());
					goodsKeys.addAll(result.getIdList());
					adapter.notifyDataSetChanged();
					SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
				}
			}
			if ("SQL_BILL".equals(result.getCode())) {
				if (result.getType() == billType) {
					dismissProgressDialog();
					// Hands the uploaded scan records and message to UploadResultActivity, then
					// finishes the host activity, so this screen does not stay on the back stack.
					Bundle b = new Bundle();
					b.putInt("type", billType);
					b.putString("message", result.getMsg());
					b.putParcelableArrayList("list",
							(ArrayList) scanInfoList);
					startActivityWithAnimation(getActivity(), UploadResultActivity.class, b);
					getActivity().finish();
				}
			}
		}
	};

	public DistributionOutFragment() {

	}

	/**
	 * The system re-creates fragments through the no-argument constructor; BillBaseFragment then
	 * restores the flag passed here from the saved state.
	 */
	public DistributionOutFragment(boolean edit) {
		editMode = edit;
	}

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bill type 16 tags every task started here and is the filter that resultSubscriber uses;
		// supcust is cleared for this bill kind.
		billType = 16;
		supcust = null;
		setTitle2("配送出库");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: setupContent calls adapter.notifyDataSetChanged and queries goodsDao, so
		// the adapter and DAO must exist before it runs.
		View v = inflater.inflate(R.layout.fragment_distribution_allot, null);
		initViews(v);
		EventBusHelper.register(this, resultSubscriber);
		// The adapter wraps goodsList itself, so every change to the list needs
		// notifyDataSetChanged before it shows.
		adapter = new GoodsSelectAdapter(getActivity(), goodsList, 3, false);
		dataList.setAdapter(adapter);
		goodsDao = daoSession.getGoodsDao();
		goodsQuery = goodsDao.queryBuilder();
		setupContent(v);
		return v;
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		inStorageText = (TextView) v.findViewById(R.id.tv_instorage);
		outStorageText = (TextView) v.findViewById(R.id.tv_outstorage);
		userNameView = (TextView) v.findViewById(R.id.tv_user);
		totalCountView = (TextView) v.findViewById(R.id.tv_count);
		totalAmountView = (TextView) v.findViewById(R.id.tv_quantity);
		totalKindView = (TextView) v.findViewById(R.id.tv_allmoeny);
		voucherNoText = (TextView) v.findViewById(R.id.tv_otherno);
		hiddenLayout = (LinearLayout) v.findViewById(R.id.ll_hide);
        // The kind total is hidden, but updateSummary is still given this view on every refresh.
        totalKindView.setVisibility(View.GONE);
    }

	@Override
	protected void onGoodsLoaded(final List<Goods> g) {
		if (keepSelection) {
			if (g.size() == 1) {
				if (hasSelection) {
					Goods goods = g.get(0);
					// With SP_ADD_COVER_COUNT on and the scanned key already listed, the dialog
					// targets the existing row object, so its current count and batch are edited
					// instead of a fresh copy.
					if (BaseApplication
							.getInstance()
							.getSettings()
							.getBoolean("SP_ADD_COVER_COUNT", false)
							&& goodsKeys.contains(GoodsDialogUtil
									.buildGoodsKey(goods))) {
						// indexOf on goodsKeys yields the goodsList index only because the two
						// lists stay aligned.
						int index = goodsKeys.indexOf(GoodsDialogUtil
								.buildGoodsKey(goods));
						goods = goodsList.get(index);
					}
					addGoodsWithBatch(g, goods);
				} else
					SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, g, 0, goodsKeys, goodsList, adapter, dataList, totalCountView, totalKindView, totalAmountView, null);
			} else {
				DialogHelper.showGoodsListDialog(getActivity(), g,
						new DialogHelper.ItemCallback() {
							@Override
							public void onItemSelect(int position) {
								selectGoodsAt(g, position);
							}
						});
			}
		} else {
			addGoodsWithBatch(g, goodsList.get(selectedPosition));
		}
	}


	/**
	 * Chooser counterpart of the single-match branch in onGoodsLoaded; position picks both the
	 * dialog's goods and the element that addScannedGoods adds.
	 */
	private void selectGoodsAt(List<Goods> g, int position) {
		if (hasSelection) {
			Goods goods = g.get(position);
			if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) && goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
				int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
				goods = goodsList.get(index);
			}
			addGoodsWithBatch(g, goods);
		} else
			SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, g, position, goodsKeys, goodsList, adapter, dataList, totalCountView, totalKindView, totalAmountView, null);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Goods goods = goodsList.get(position);
				selectedPosition = position;
				keepSelection = false;
				progressDialog.show();
				SaleGoodsHelper.loadGoodsWithStock(getActivity(), goods, dbConnection, outBranch, billType, null);
			}
		});
	}


    /**
     * Opens the quantity and batch dialog with two callbacks. DialogHelper picks which one runs:
     * the first replaces the listed count, the second adds to it. list holds the candidate goods,
     * position picks one of them, and target is the row or goods being edited.
     */
    private void addGoodsWithBatch(final List<Goods> list, final Goods target) {
        DialogHelper.showProductCountDialog(getActivity(), hasSelection, false, target, list, outBranch.getBranch_no(), dbConnection, new DialogHelper.BatchSaleCallback() {

                    @Override
                    public void onSure(String number, Batch batch, int position) {
                        // Rejects empty input and text that starts or ends with a dot, such as
                        // ".5" or "3."; the rest is parsed as a double.
                        if (!TextUtils.isEmpty(number)
                                && number.charAt(number.length() - 1) != '.'
                                && number.charAt(0) != '.') {
                            Goods newGoods = list.get(position);
                            // Defaults the scroll position to the tapped row; it is moved when the
                            // edited key is already listed.
                            int currentPosition = selectedPosition;
                            // The batch and time are written to both objects because either one
                            // may end up stored in the list below.
                            newGoods.setBatch_no(batch.getBatch_no());
                            newGoods.setProductDate(batch.getProductDate());
                            newGoods.setExpireDate(batch.getExpirDate());
                            target.setBatch_no(batch.getBatch_no());
                            target.setProductDate(batch.getProductDate());
                            target.setExpireDate(batch.getExpirDate());
                            newGoods.setOptime(DateUtils.currentDateTime());
                            target.setOptime(DateUtils.currentDateTime());
                            double goodCount = Double.parseDouble(number);
                            newGoods.setCount(goodCount);
                            // A count below 1 deletes the target row, but only when the chosen
                            // goods has the same key. With a different key the method returns
                            // before the refresh, leaving the list as it was.
                            if (goodCount < 1) {
                                if (!GoodsDialogUtil.buildGoodsKey(target).equals(GoodsDialogUtil.buildGoodsKey(newGoods))) {
                                    return;
                                }
                                goodsList.remove(target);
                                goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(target));
                            } else {
                                // A count of at least 1 under a different key drops the target
                                // row, zeroing its count, and the chosen goods is then placed by
                                // its own key.
                                if (!GoodsDialogUtil.buildGoodsKey(target).equals(GoodsDialogUtil.buildGoodsKey(newGoods))) {
                                    target.setCount(0);
                                    goodsList.remove(target);
                                    goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(target));
                                }
                                // An existing key is replaced in place with the entered count,
                                // keeping its position; e.g. a listed 2 with 4 entered becomes 4.
                                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(newGoods))) {
                                    currentPosition = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(newGoods));
                                    Goods row = GoodsDialogUtil.buildGoodsKey(target).equals(GoodsDialogUtil.buildGoodsKey(newGoods)) ? target : newGoods;
                                    row.setCount(goodCount);
                                    goodsList.remove(currentPosition);
                                    goodsList.add(currentPosition, row);
                                } else {
                                    // A new key is appended to both lists together, at the end.
                                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(newGoods));
                                    newGoods.setCount(goodCount);
                                    goodsList.add(newGoods);
                                }
                            }
                            // Refreshes the list, scrolls to the edited row and recomputes the
                            // totals from goodsList.
                            adapter.notifyDataSetChanged();
                            dataList.setSelection(currentPosition);
                            SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                        }
                    }
                }, new DialogHelper.BatchSaleCallback() {

                    @Override
                    public void onSure(String number, Batch batch, int position) {
                        if (!TextUtils.isEmpty(number)
                                && number.charAt(number.length() - 1) != '.'
                                && number.charAt(0) != '.') {
                            Goods newGoods = list.get(position);
                            int currentPosition = selectedPosition;
                            newGoods.setBatch_no(batch.getBatch_no());
                            newGoods.setProductDate(batch.getProductDate());
                            newGoods.setExpireDate(batch.getExpirDate());
                            target.setBatch_no(batch.getBatch_no());
                            target.setProductDate(batch.getProductDate());
                            target.setExpireDate(batch.getExpirDate());
                            newGoods.setOptime(DateUtils.currentDateTime());
                            target.setOptime(DateUtils.currentDateTime());
                            double goodCount = Double.parseDouble(number);

                            // This accumulating path has no below-1 removal; a target under a
                            // different key is simply dropped before the chosen goods is placed.
                            if (!GoodsDialogUtil.buildGoodsKey(target).equals(GoodsDialogUtil.buildGoodsKey(newGoods))) {
                                goodsList.remove(target);
                                goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(target));
                            }
                            if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(newGoods))) {
                                currentPosition = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(newGoods));
                                // Accumulates onto the listed row. For example, an existing 2 plus
                                // an entered 3 stores 5 on that row.
                                Goods row = GoodsDialogUtil.buildGoodsKey(target).equals(GoodsDialogUtil.buildGoodsKey(newGoods)) ? target : newGoods;
                                row.setCount(NumberUtils.add(goodCount, goodsList.get(currentPosition).getCount()));
                                goodsList.remove(currentPosition);
                                goodsList.add(currentPosition, row);
                            } else {
                                goodsKeys.add(GoodsDialogUtil.buildGoodsKey(newGoods));
                                // A key not yet listed gets the entered count plus the target's
                                // count; e.g. a target at 2 with 3 entered puts 5 on the new row.
                                newGoods.setCount(NumberUtils.add(goodCount, target.getCount()));
                                goodsList.add(newGoods);
                            }
                            adapter.notifyDataSetChanged();
                            dataList.setSelection(currentPosition);
                            SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                        }
                    }
                });
    }

	private void setupContent(View v) {
        // SP_ADD_COVER decides whether scans open the batch dialog (hasSelection) or are added
        // directly.
        hasSelection = BaseApplication.getInstance().getSettings()
                .getBoolean("SP_ADD_COVER", false);
        if (editMode) {
            itemNoEdit.setEnabled(false);
			v.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
			v.findViewById(R.id.btn_save).setVisibility(View.GONE);
			v.findViewById(R.id.bottom1).setVisibility(View.GONE);
			v.findViewById(R.id.bottom2).setVisibility(View.GONE);
			v.findViewById(R.id.bottom3).setVisibility(View.GONE);
			v.findViewById(R.id.bottom6).setVisibility(View.GONE);
			// Edit mode needs the launching intent to carry a Master under "bills"; the bundle and
			// master are used without null checks. isNetwork sets readOnly.
			Bundle bundle = getActivity().getIntent().getExtras();
			master = (Master) bundle.getSerializable("bills");
			readOnly = bundle.getBoolean("isNetwork");
			String itemId = master.getSheet_no();
			itemNoEdit.setText(itemId);
			inStorageText.setText(master.getBranch_name_in());
			outStorageText.setText(master.getBranch_name_out());
			userNameView.setText(master.getOper_name());
			voucherNoText.setText(master.getVoucher_no());
			// The in branch, out branch, supplier and user objects are loaded from the master so
			// that a later save sends the same bill values.
			inBranch.setBranch_no(master.getBranch_no_in());
			inBranch.setBranch_name(master.getBranch_name_in());
			outBranch.setBranch_no(master.getBranch_no_out());
			outBranch.setBranch_name(master.getBranch_name_out());
			branch.setBranch_no(master.getSupcust_no());
			branch.setBranch_name(master.getSupcust_name());
			currentUser.setUser_no(master.getUser_no());
            currentUser.setUser_name(master.getUser_name());
			// Only an editable bill rebuilds rows from locally stored scan records for this sheet
			// number. A read-only bill hides the code button and gets its rows from
			// DetailQueryTask.
			if (!readOnly) {
				ScanInfoDao scanInfoDao = daoSession.getScanInfoDao();
				List<ScanInfo> scanInfos = scanInfoDao.queryBuilder()
						.where(ScanInfoDao.Properties.Sheet_no.eq(itemId))
						.list();
				for (ScanInfo s : scanInfos) {
					// Null fields become empty strings so the equality conditions below compare
					// against "" instead of null.
					String itemId2 = "";
					String barcode = "";
					if (!TextUtils.isEmpty(s.getItem_id())){
						itemId2 = s.getItem_id();
					}
					if (!TextUtils.isEmpty(s.getBarcode())) {
						barcode = s.getBarcode();
					}
					String unit = "";
					if (!TextUtils.isEmpty(s.getUnit())) {
						unit = s.getUnit();
					}
					QueryBuilder<Goods> plist = goodsDao.queryBuilder()
							.where(GoodsDao.Properties.Item_id.eq(itemId2),
									GoodsDao.Properties.Barcode.eq(barcode),
									GoodsDao.Properties.Unit.eq(unit));
					// Only the first matching local goods is taken, and a record with no match
					// adds no row, but every record is still passed to applyScanInfo.
					if (plist.count() > 0) {
						Goods g = plist.list().get(0);
						goodsList.add(g);
						goodsKeys.add(GoodsDialogUtil.buildGoodsKey(g));
					}
				}
				SaleGoodsHelper.applyScanInfo(goodsList, scanInfos);
				adapter.notifyDataSetChanged();
				SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
				codeButton.setText(getString(R.string.app_button_modify));
			} else {
				codeButton.setVisibility(View.INVISIBLE);
			}
		} else {
			v.findViewById(R.id.ll_instorage).setOnClickListener(this);
			v.findViewById(R.id.ll_outstorage).setOnClickListener(this);
			v.findViewById(R.id.ll_user).setOnClickListener(this);
			v.findViewById(R.id.ll_no).setOnClickListener(this);
			v.findViewById(R.id.btn_save).setOnClickListener(this);
			// A new bill gets a freshly generated document number, the logged-in user and the
			// default out warehouse.
			itemNoEdit.setText(DocumentNoFactory.createDbdNo());
			userNameView.setText(user.getUser_name());
            currentUser.setUser_name(user.getUser_name());
            currentUser.setUser_no(user.getUser_no());
            outBranch.setBranch_name(defaultStorageName);
            outBranch.setBranch_no(defaultStorageNo);
            outStorageText.setText(outBranch.getBranch_name());
			bindListeners();
		}
	}

	@Override
	public void onClick(View v) {
		// Save checks the transfer permission when SP_USER_RIGHT is on, then that both warehouse
		// labels are filled, then the user.
		super.onClick(v);
		final Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_save:
			if (BaseApplication.getInstance().getSettings()
					.getBoolean("SP_USER_RIGHT", false)
					&& !BaseApplication.getInstance().getPermission()
							.isGoodsAllot_add()) {
				showToast("当前用户无调拨操作权限");
			} else {
				if (TextUtils.isEmpty(inStorageText.getText())) {
					showToastRes(R.string.toast_select_instorage);
				} else if (TextUtils.isEmpty(outStorageText.getText())) {
					showToastRes(R.string.toast_select_outstorage);
				} else if (currentUser == null) {
					showToastRes(R.string.toast_select_user);
				} else {
					// Only when both SP_IS_BATCH and SP_CHECK_BATCH are on are rows with a blank
					// batch refused; break leaves the switch and skips saveBill.
					if (BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false) && BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false)) {
						if (GoodsDialogUtil.hasBlankBatch(goodsList)) {
							showToastRes(R.string.toast_select_batch);
							break;
						}
					}
					String nowTime = DateUtils.currentDateTime();
					String itemId = itemNoEdit.getText().toString();
					String voucherNo = voucherNoText.getText().toString();
					saveBill(itemId, voucherNoText.getText().toString(),
							branch.getBranch_no(), branch.getBranch_name(),
							null, "0", null, inBranch.getBranch_no(),
							inBranch.getBranch_name(), outBranch.getBranch_no(),
							outBranch.getBranch_name(), null, null, nowTime);
				}
			}
			break;
		case R.id.ll_no:
			// Picks a referenced bill for the in warehouse; the choice returns as request 2004.
			if (inBranch == null) {
				showToastRes(R.string.toast_select_instorage);
			} else {
				bundle.putInt("type", billType);
				bundle.putString("branch_no", inBranch.getBranch_no());
				startActivityForResultWithAnimation(getActivity(),
						OthernoListActivity.class, bundle, 2004);
			}
			break;
		case R.id.ll_outstorage:
			// Existing rows were loaded against the current out warehouse, so changing it first
			// clears the rows, keys and totals after confirmation. With an empty list the
			// warehouse picker opens directly.
			if (goodsList.size() > 0) {
				DialogHelper.showMessageDialog(getActivity(), "温馨提示", "更换仓库会清空商品列表，请确认！",
						new DialogHelper.OkCallback() {

							@Override
							public void onSure() {
								goodsList.clear();
								goodsKeys.clear();
								adapter.notifyDataSetChanged();
								SaleGoodsHelper.updateSummary(
										totalCountView, totalKindView,
										totalAmountView, goodsList);
								bundle.putBoolean("isFirst", false);
								startActivityForResultWithAnimation(getActivity(),
										StorageListActivity.class, bundle,
										6002);
							}
						});
			} else {
				bundle.putBoolean("isFirst", false);
				startActivityForResultWithAnimation(getActivity(),
						StorageListActivity.class, bundle, 6002);
			}
			break;
		case R.id.ll_instorage:
			// Request codes 6001 for the in warehouse and 6002 for the out warehouse are handled
			// in onActivityResult.
			bundle.putBoolean("isFirst", false);
			startActivityForResultWithAnimation(getActivity(),
					StorageListActivity.class, bundle, 6001);
			break;
		}
	}

	/**
	 * Copies the operator, the user and the in warehouse from a referenced bill. In edit mode it
	 * also overwrites the voucher text with the master's voucher number, and inBranch is replaced
	 * by a new object.
	 */
	private void fillFromMaster(Master master) {
		userNameView.setText(master.getOper_name());
		if (editMode) {
			voucherNoText.setText(master.getVoucher_no());
		}
		inStorageText.setText(master.getBranch_name_in());
		currentUser.setUser_no(master.getOper_id());
		currentUser.setUser_name(master.getUser_name());
		inBranch = new Branch();
		inBranch.setBranch_no(master.getBranch_no_in());
		inBranch.setBranch_name(master.getBranch_name_in());
	}

	/**
	 * Rebuilds rows from stored scan records like setupContent does, but adds no keys and uses
	 * applyScanInfoWithCount with editMode. A read-only bill adds nothing.
	 */
	private void loadScanGoods(Master m) {
		if (!readOnly) {
			ScanInfoDao scanInfoDao = daoSession.getScanInfoDao();
			GoodsDao goodsDao = daoSession.getGoodsDao();
			List<ScanInfo> scanInfos = scanInfoDao.queryBuilder()
					.where(ScanInfoDao.Properties.Sheet_no.eq(m.getSheet_no()))
					.list();
			for (ScanInfo s : scanInfos) {
				String itemId = "";
				String barcode = "";
				if (!TextUtils.isEmpty(s.getItem_id())){
					itemId = s.getItem_id();
				}
				if (!TextUtils.isEmpty(s.getBarcode())) {
					barcode = s.getBarcode();
				}
				String unit = "";
				if (!TextUtils.isEmpty(s.getUnit())) {
					unit = s.getUnit();
				}
				QueryBuilder<Goods> plist = goodsDao.queryBuilder()
						.where(GoodsDao.Properties.Item_id.eq(itemId),
								GoodsDao.Properties.Barcode.eq(barcode),
								GoodsDao.Properties.Unit.eq(unit));
				if (plist.count() > 0) {
					Goods g = plist.list().get(0);
					goodsList.add(g);
				}
			}
			SaleGoodsHelper.applyScanInfoWithCount(goodsList, scanInfos, editMode);
			adapter.notifyDataSetChanged();
			SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
		}
	}

	/**
	 * Shows the select-warehouse toast when unset, yet still returns the null branch to the
	 * caller.
	 */
	public Branch getOutBranch() {
		if (outBranch == null) {
			showToastRes(R.string.toast_select_outstorage);
		}
		return outBranch;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 6001) {
				inBranch = data.getParcelableExtra("branch");
				// A warehouse equal to the other one is rejected; e.g. in and out both with branch
				// number 01 shows the toast, clears the label and sets inBranch to null.
				if (outBranch != null
						&& outBranch.getBranch_no().equals(
								inBranch.getBranch_no())) {
					showToast("出库仓库和入库仓库不能相同");
					inBranch = null;
					inStorageText.setText("");
				} else {
					inStorageText.setText(inBranch.getBranch_name());
				}
			}
			if (requestCode == 6002) {
				outBranch = data.getParcelableExtra("branch");
				if (inBranch != null
						&& outBranch.getBranch_no().equals(
								inBranch.getBranch_no())) {
					showToast("出库仓库和入库仓库不能相同");
					outBranch = null;
					outStorageText.setText("");
				} else
					outStorageText.setText(outBranch.getBranch_name());
			}
			// Request 2004 imports a referenced bill. The list is replaced by its details, the bill
			// is made read-only and the adapter shows check boxes.
			if (requestCode == 2004) {
				Master m = (Master) data.getSerializableExtra("bills");
				voucherNoText.setText(m.getSheet_no());
				goodsList.clear();
				goodsKeys.clear();
				// readOnly is set before loadScanGoods, so that call adds no rows here. The rows
				// arrive through SQL_DETAIL from the task started below, with check boxes on
				// because skipRefBill is true.
				readOnly = true;
				skipRefBill = true;
				adapter.setCheckable(skipRefBill);
				fillFromMaster(m);
				loadScanGoods(m);
				progressDialog.show();
				new DetailQueryTask(dbConnection, skipRefBill, m, billType).execute();
			}
		}
	}

	@Override
	protected void onEditFinished() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String nowTime = DateUtils.currentDateTime();
				String itemId = itemNoEdit.getText().toString();
				String voucherNo = voucherNoText.getText().toString();
				saveBill(itemId, voucherNoText.getText().toString(),
						branch.getBranch_no(), branch.getBranch_name(),
						null, "0", null, inBranch.getBranch_no(),
						inBranch.getBranch_name(), outBranch.getBranch_no(),
						outBranch.getBranch_name(), null, null, nowTime);
			}
		}).start();
	}

	@Override
    public void fillScanInfo(ScanInfo info, Goods g) {
        super.fillScanInfo(info, g);
        info.setPrice(g.getInprice());
    }
}
