/*
 * Lets the user pick goods by tapping a row, searching, scanning a barcode or choosing a category,
 * and returns the picks to the caller in handleBack. Each lookup goes to the remote database
 * through GetGoodsTask2, whose results arrive as Result events in eventListener. When the network
 * is down, the app is probational or there is no connection, the lookup goes to the local GoodsDao
 * instead, on a worker thread or inline. goodsList and keyList are parallel lists, so keyList[i]
 * is the key of goodsList[i]. selectedMap holds the chosen goods under the same keys, and
 * addOneGoods and the count-dialog callbacks update all three together.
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
import com.jalnevel.mylibrary.ScanEvent;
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
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.sale.widget.DialogHelper.PriceBatchCallback;
import com.jalnevel.sale.widget.DialogHelper.BatchSaleCallback;
import com.jalnevel.sale.widget.DialogHelper.ItemCallback;
import com.jalnevel.sale.widget.DialogHelper.SaleCallback;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodsSelectActivity extends BaseActivity {

	private ListView listView;
	private Button searchButton;
	private EditText searchEdit;

	private GoodsSelectAdapter adapter = null;
	/**
	 * Chooses the price settings in loadSettings, which dialog family selectGoodsWithBatch opens
	 * (0, 1 or 4; 5; anything else) and whether SaleGoodsHelper.applyPrice runs in onGoodsResult
	 * and selectGoods.
	 */
	private int mode;
	/**
	 * Passed to the revenue dialog; the value 4 together with SP_WHOLESALE_RECEIVER_DISCOUNT also
	 * makes onCreate call adapter.setModified.
	 */
	private int trulyType;
	private boolean isOrder;

	/**
	 * Rows shown by the adapter; every add, insert or clear here must be mirrored in keyList at
	 * the same index, or the indexOf lookups will point at the wrong row.
	 */
	private ArrayList<Goods> goodsList = new ArrayList<>();
	private List<String> keyList = new ArrayList<>();
	/**
	 * Insertion-ordered, so the list built from it in handleBack keeps the order goods were first
	 * picked; put on an existing key keeps its place, while remove followed by put moves it to the
	 * end.
	 */
	private Map<String, Goods> selectedMap = new LinkedHashMap<>();
	/**
	 * When true, loadLocalGoods shows a previously selected goods only if its getBillCount() is 0.
	 */
	private boolean isRemove = false;

	/**
	 * Row of the last tap; when isNewSelection is false, onGoodsResult and selectGoods edit
	 * goodsList.get(selectedIndex), and the dialog callbacks start from it as the scroll position.
	 */
	private int selectedIndex;
	/**
	 * Set true by a scan and false by a row tap; it decides between adding a new pick and editing
	 * the tapped row.
	 */
	private boolean isNewSelection = true;
	private Supcust supplier;
	/**
	 * Replaced on every remote lookup; its results come back only through eventListener.
	 */
	private GetGoodsTask2 queryTask;

	private GoodsDao goodsDao;
	/**
	 * Reassigned by each local query, including from worker threads.
	 */
	private QueryBuilder<Goods> goodsQuery;

	private Branch branch;
	/**
	 * These three are computed once by loadSettings and passed unchanged to the revenue dialog.
	 */
	private boolean showPrice = false;
	private boolean isSale = true;
	private boolean priceEditable = true;

	/**
	 * SP_ADD_COVER: when true, a single match opens a count dialog instead of adding one unit
	 * through addOneGoods.
	 */
	private boolean addCover;
	private boolean supplierSelect;

	private String lastSearch = "";

	private ScanEvent scanEvent;

	/**
	 * Created as a field, so it belongs to the main thread's looper and its messages run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops every queued message before handling this one, so a burst of scans collapses
			// to the first handled; for example, with two queued scans, handling the first
			// discards the second.
			removeCallbacksAndMessages(null);
			switch (msg.what) {
			// Message 11 is the code ScanEvent is constructed with, and msg.obj carries the
			// scanned text.
			case 11:
				BaseApplication.getInstance().playRingtone();

				String barcode = msg.obj.toString();
				lastSearch = barcode;
				searchEdit.setText(barcode);
				isNewSelection = true;
				// The remote lookup needs all three conditions; otherwise the barcode is matched
				// in the local table on this thread.
				if (NetworkUtils.isNetworkAvailable(GoodsSelectActivity.this)
						&& !BaseApplication.getInstance().isProbational() && dbConnection != null) {
					queryTask = new GetGoodsTask2(dbConnection, "", barcode,
							"", "", branch.getBranch_no(),
							2, 0);
					queryTask.execute();
				} else {
					// exact match on barcode or sub id
					goodsQuery = goodsDao.queryBuilder().whereOr(
							GoodsDao.Properties.Barcode.eq(barcode),
							GoodsDao.Properties.Item_subid.eq(barcode));
					List<Goods> list = goodsQuery.list();
					// One exact hit goes straight to the unit lookup in selectGoods; zero or
					// several hits go to showGoodsChoices, which shows a toast when there are
					// none.
					if (list.size() == 1) {
						// While syncing, a single match skips the unit lookup. The break also
						// skips the notify below, since onGoodsResult refreshes through its own
						// dialogs.
						if (AppConfig.syncing) {
							onGoodsResult(list);
							break;
						}
						selectGoods(list.get(0), supplier);
					} else {
						showGoodsChoices(list);
					}
					adapter.notifyDataSetChanged();
				}
				break;

			// Sent by showLocalGoods and replaceGoods after the lists are filled, so the progress
			// dialog closes and the list redraws.
			case 111:
				dismissProgressDialog();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_select);
		setTopBarTitle(getString(R.string.goods_list_info_choose));
		setSubmitText(getString(R.string.goods_filter_by_type));

		Bundle bundle = getIntent().getExtras();
		isOrder = bundle.getBoolean("isOrder");
		mode = bundle.getInt("type");
		trulyType = bundle.getInt("trulyType");
		isRemove = bundle.getBoolean("isremove");

		branch = bundle.getParcelable("branch");

		// The map starts from the caller's earlier picks, so goods chosen before reappear with
		// their counts when loadLocalGoods substitutes them.
		selectedMap = GoodsDialogUtil.goodsListToMap(bundle
				.getParcelableArrayList("list"));
		supplier = bundle.getParcelable("supplier");

		searchEdit = (EditText) findViewById(R.id.et_text);
		searchButton = (Button) findViewById(R.id.btn_search);
		listView = (ListView) findViewById(R.id.lv_goods);

		// Registering before connectDatabase or any task runs ensures the first Result event is
		// not missed.
		EventBusHelper.register(this, eventListener);
		// Must run after mode and isOrder are read, because both select the preference keys.
		loadSettings();
		if (!AppConfig.scanEnabled) {
			scanEvent = new ScanEvent(this, handler, 11);
		}

		// Local queries are capped at 200 rows.
		goodsDao = daoSession.getGoodsDao();
		goodsQuery = goodsDao.queryBuilder().limit(200);

		adapter = new GoodsSelectAdapter(this, goodsList, mode, true, isOrder);
		if (trulyType == 4
				&& BaseApplication.getInstance()
						.getSettings()
						.getBoolean("SP_WHOLESALE_RECEIVER_DISCOUNT",
								false)) {
			adapter.setModified();
		}
		listView.setAdapter(adapter);

		PrefStore prefs = BaseApplication.getInstance().getSettings();
		addCover = prefs.getBoolean("SP_ADD_COVER", false);
		supplierSelect = prefs.getBoolean("SP_SUPPLIER_SELECT", false);
		BaseApplication.getInstance().wholesalePriceEnabled = prefs.getBoolean(
				"SP_WHOLESALE_PRICE", false);
		bindListeners();

		// The dialog is closed either by handler message 111 on the offline path or by the event
		// handlers after connectDatabase.
		progressDialog.show();
		if (!NetworkUtils.isNetworkAvailable(this) || BaseApplication.getInstance().isProbational()) {
			// The local query and the stock sums run off the main thread; showLocalGoods moves the
			// list changes back onto it.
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
			// The connection outcome comes back as an SQL_SUCCESS Result event.
			connectDatabase();
		}
	}

	// 读取价格设置
	private void loadSettings() {
		if (mode == 1) {
			isSale = false;
			if (isOrder) {
				showPrice = BaseApplication.getInstance().getSettings()
						.getBoolean("SP_SHOW_PURCHASE_INPRICE", false);
				priceEditable = !BaseApplication.getInstance().getSettings()
						.getBoolean("SP_PURCHASE_NO_INPRICE", false);
			} else {
				showPrice = BaseApplication.getInstance().getSettings()
						.getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE", false);
				priceEditable = !BaseApplication.getInstance().getSettings()
						.getBoolean("SP_RECEIVER_BACK_NO_INPRICE", false);
			}
			if (BaseApplication.getInstance()
					.getSettings().getBoolean("SP_USER_RIGHT", false)) {
				showPrice = showPrice
						&& BaseApplication.getInstance().getPermission().isInPrice_show();
			}
			if (BaseApplication.getInstance()
					.getSettings().getBoolean("SP_USER_RIGHT", false)) {
				priceEditable = priceEditable
						&& BaseApplication.getInstance().getPermission().isInPrice_modify();
			}

		} else if (mode == 0) {
			isSale = true;
			if (isOrder) {
				showPrice = BaseApplication.getInstance().getSettings()
						.getBoolean("SP_SHOW_PURCHASE_OUTPRICE", false);
				priceEditable = !BaseApplication.getInstance().getSettings()
						.getBoolean("SP_PURCHASE_NO_OUTPRICE", false);
			} else {
				showPrice = BaseApplication.getInstance().getSettings()
						.getBoolean("SP_SHOW_RECEIVER_BACK_OUTPRICE", false);
				priceEditable = !BaseApplication.getInstance().getSettings()
						.getBoolean("SP_RECEIVER_BACK_NO_OUTPRICE", false);
			}

			if (BaseApplication.getInstance()
					.getSettings().getBoolean("SP_USER_RIGHT", false)) {
				showPrice = showPrice
						&& BaseApplication.getInstance().getPermission().isOutPrice_show();
			}
			if (BaseApplication.getInstance()
					.getSettings().getBoolean("SP_USER_RIGHT", false)) {
				priceEditable = priceEditable
						&& BaseApplication.getInstance().getPermission().isOutPrice_modify();
			}
		}
	}

	private void bindListeners() {
		// A tap marks this as an edit of the tapped row, so the count dialog later opened by
		// selectGoods or onGoodsResult updates goodsList[position].
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Goods goods = goodsList.get(position);
				selectedIndex = position;
				isNewSelection = false;
				progressDialog.show();
				selectGoods(goods, supplier);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchGoods();
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; other editor actions keep their default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchGoods();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Handles the unit-level result of a lookup. Prices are applied for modes 0, 1 and 5. A new
	 * selection with one hit is checked against the supplier and then either opened in a count
	 * dialog or added as one unit; several hits open a picker that leads to selectGoodsAt. An edit
	 * applies the result to the tapped row.
	 */
	private void onGoodsResult(final List<Goods> list) {
		if (mode == 1 || mode == 0
				|| mode == 5) {
			for (Goods goods : list) {
				SaleGoodsHelper.applyPrice(goods, mode, supplier);
			}
		}
		if (isNewSelection) {// 首次选择
			if (list.size() == 1) {// 找到一条
				// The check runs only in mode 1 with SP_SUPPLIER_SELECT on and a non-empty
				// supplier name; goods from another supplier are rejected with a toast and nothing
				// is added.
				if (mode == 1
						&& supplierSelect
						&& !supplier.getSupcust_name().isEmpty()) {
					Goods goods = list.get(0);
					if (!supplier.getSupcust_name().equals(
							goods.getSupcust_name())) {
						showToast("该商品非此供应商提供");
						return;
					}
				}
				if (addCover) {// 覆盖
					Goods g = list.get(0);
					// With SP_ADD_COVER_COUNT on and the key already in selectedMap, the dialog
					// receives the stored entry instead of the fresh result, so it works on the
					// goods already picked.
					selectGoodsWithBatch(
							list,
							BaseApplication.getInstance().getSettings().getBoolean(
									"SP_ADD_COVER_COUNT", false)
									&& selectedMap
											.get(GoodsDialogUtil
													.buildGoodsKey(g)) != null ? selectedMap
									.get(GoodsDialogUtil.buildGoodsKey(g)) : g);
				} else {
					addOneGoods(list, 0);
				}
			} else {
				DialogHelper.showGoodsListDialog(GoodsSelectActivity.this, list,
						new ItemCallback() {
							@Override
							public void onItemSelect(int index) {
								selectGoodsAt(list, index);
							}
						});
			}
		} else {
			selectGoodsWithBatch(list, goodsList.get(selectedIndex));
		}
	}

	/**
	 * Applies the same supplier check and add-or-open rule as the single-hit branch of
	 * onGoodsResult to the entry chosen in the picker.
	 */
	private void selectGoodsAt(final List<Goods> list, final int position) {
		if (mode == 1 && supplierSelect
				&& !supplier.getSupcust_name().isEmpty()) {
			Goods goods = list.get(position);
			if (!supplier.getSupcust_name().equals(goods.getSupcust_name())) {
				showToast("该商品非此供应商提供");
				return;
			}
		}
		if (addCover) {
			Goods g = list.get(position);
			selectGoodsWithBatch(
					list,
					BaseApplication.getInstance().getSettings()
							.getBoolean("SP_ADD_COVER_COUNT", false)
							&& selectedMap.get(GoodsDialogUtil.buildGoodsKey(g)) != null ? selectedMap
							.get(GoodsDialogUtil.buildGoodsKey(g)) : g);
		} else {
			addOneGoods(list, position);
		}
	}

	/**
	 * Opens a dialog for count, batch and, in some modes, price and discount. Modes 0, 1 and 4
	 * open the revenue dialog, where isWholesale is false only for mode 4; mode 5 opens the
	 * distribution dialog; any other mode opens the product count dialog. Each dialog gets two
	 * callbacks: the first sets the row count to the entered number and the second adds it to the
	 * existing count. selectedGoods is the goods being edited, and index picks the confirmed entry
	 * from list.
	 */
	private void selectGoodsWithBatch(final List<Goods> list,
			final Goods selectedGoods) {
		if (mode == 0 || mode == 1
				|| mode == 4) {
			boolean isWholesale = mode != 4;
			DialogHelper
					.showRevenueProductWithLastPriceDialog(
							GoodsSelectActivity.this,
							trulyType,
							addCover,
							selectedGoods,
							list,
							priceEditable,
							showPrice,
							isWholesale,
							false,
							isSale,
							dbConnection,
							supplier.getSupcust_no(),
							branch.getBranch_no(),
							new SaleCallback() {
								@Override
								public void onSure(String count, String price,
										String discount, Batch batch, int index) {
									Goods goods = list.get(index);

									// Text is accepted only when it is non-empty and neither
									// starts nor ends with '.'; for example, "12." and ".5" are
									// ignored and "12.5" sets 12.5.
									if (!TextUtils.isEmpty(price)
											&& price.charAt(price.length() - 1) != '.'
											&& price.charAt(0) != '.') {
										goods.setPrice(Double
												.parseDouble(price));
									}

									if (!TextUtils.isEmpty(discount)
											&& discount
													.charAt(discount.length() - 1) != '.'
											&& discount.charAt(0) != '.') {
										// A discount different from selectedGoods' own recomputes
										// the price from the transit price and overrides any typed
										// price; for example, discount 0.9 with transit price 20
										// gives price 18.
										double dc = Double
												.parseDouble(discount);
										if (selectedGoods.getDiscount() != dc) {
											goods.setDiscount(dc);
											goods.setPrice(dc
													* goods.getTransitPrice());
										}
									}

									// The batch and timestamp go onto both objects, so the row
									// being edited shows the new batch even when the user switched
									// to another unit.
									goods.setBatch_no(batch.getBatch_no());
									goods.setProductDate(batch
											.getProductDate());
									goods.setExpireDate(batch.getExpirDate());

									selectedGoods.setBatch_no(batch
											.getBatch_no());
									selectedGoods.setProductDate(batch
											.getProductDate());
									selectedGoods.setExpireDate(batch
											.getExpirDate());

									goods.setOptime(DateUtils.currentDateTime());
									selectedGoods.setOptime(DateUtils.currentDateTime());

									// Used for setSelection when the key is not found in keyList.
									int position = selectedIndex;

									if (!TextUtils.isEmpty(count)
											&& count.charAt(count.length() - 1) != '.'
											&& count.charAt(0) != '.') {

										double c = Double.parseDouble(count);
										// 细节设置第一个字符不接受.
										goods.setCount(c);

										// A zero or negative count removes the goods only when it
										// is the same goods that was being edited; for a different
										// goods, the callback returns without a redraw.
										if (c <= 0) {
											if (GoodsDialogUtil.buildGoodsKey(
													selectedGoods).equals(
													GoodsDialogUtil
															.buildGoodsKey(goods))) {
												selectedMap
														.remove(GoodsDialogUtil
																.buildGoodsKey(selectedGoods));
												position = keyList
														.indexOf(GoodsDialogUtil
																.buildGoodsKey(goods));
												// indexOf returns -1 when the goods is selected but
												// not visible, for example after a search replaced
												// the list; in that case there is no row to zero.
												if (position != -1) {
													goodsList.get(position)
															.setCount(0);
												}
											} else {
												return;
											}
										} else {
											// Confirming a different goods or unit moves the
											// selection: the previous goods is zeroed and dropped
											// from selectedMap.
											if (!GoodsDialogUtil.buildGoodsKey(
													selectedGoods).equals(
													GoodsDialogUtil
															.buildGoodsKey(goods))) {// 货品发生变更
												// 此时编辑的是新货品，之前选中货品必然清零
												selectedGoods.setCount(0);
												selectedMap
														.remove(GoodsDialogUtil
																.buildGoodsKey(selectedGoods));
											}

											// A visible row takes the entered count, price and
											// discount, and goods mirrors the row's count. A goods
											// not yet visible is appended at the end, unlike
											// addOneGoods, which inserts at the top.
											if (keyList.contains(GoodsDialogUtil
													.buildGoodsKey(goods))) {
												position = keyList
														.indexOf(GoodsDialogUtil
																.buildGoodsKey(goods));
												goodsList.get(position)
														.setCount(c);
												goods.setCount(goodsList.get(
														position).getCount());
												goodsList.get(position)
														.setPrice(goods.getPrice());
												goodsList
														.get(position)
														.setDiscount(
																goods.getDiscount());
											} else {
												keyList.add(GoodsDialogUtil
														.buildGoodsKey(goods));
												goodsList.add(goods);
											}
											selectedMap.put(GoodsDialogUtil
													.buildGoodsKey(goods), goods);
										}
										adapter.notifyDataSetChanged();
										listView.setSelection(position);
									}
								}
							}, new SaleCallback() {
								@Override
								public void onSure(String count, String price,
										String discount, Batch batch, int index) {
									Goods goods = list.get(index);

									if (!TextUtils.isEmpty(price)
											&& price.charAt(price.length() - 1) != '.'
											&& price.charAt(0) != '.') {
										goods.setPrice(Double
												.parseDouble(price));
									}

									if (!TextUtils.isEmpty(discount)
											&& discount
													.charAt(discount.length() - 1) != '.'
											&& discount.charAt(0) != '.') {
										double dc = Double
												.parseDouble(discount);
										if (selectedGoods.getDiscount() != dc) {
											goods.setDiscount(dc);
											goods.setPrice(dc
													* goods.getTransitPrice());
										}
									}

									goods.setBatch_no(batch.getBatch_no());
									goods.setProductDate(batch
											.getProductDate());
									goods.setExpireDate(batch.getExpirDate());

									selectedGoods.setBatch_no(batch
											.getBatch_no());
									selectedGoods.setProductDate(batch
											.getProductDate());
									selectedGoods.setExpireDate(batch
											.getExpirDate());

									goods.setOptime(DateUtils.currentDateTime());
									selectedGoods.setOptime(DateUtils.currentDateTime());

									int position = selectedIndex;

									if (!TextUtils.isEmpty(count)
											&& count.charAt(count.length() - 1) != '.'
											&& count.charAt(0) != '.') {

										// This callback adds to the existing count instead of
										// replacing it.
										double c = Double.parseDouble(count);

										// 细节设置第一个字符不接受.
										if (!GoodsDialogUtil.buildGoodsKey(
												selectedGoods).equals(
												GoodsDialogUtil
														.buildGoodsKey(goods))) {// 货品发生变更
											// 此时编辑的是新货品，之前选中货品必然清零
											selectedGoods.setCount(0);
											selectedMap
													.remove(GoodsDialogUtil
															.buildGoodsKey(selectedGoods));
										}

										// For example, a row holding 3 with an entered 2 becomes
										// 5, and goods takes the same 5.
										if (keyList
												.contains(GoodsDialogUtil
														.buildGoodsKey(goods))) {
											position = keyList
													.indexOf(GoodsDialogUtil
															.buildGoodsKey(goods));
											goodsList
													.get(position)
													.setCount(
															NumberUtils.add(
																	c,
																	goodsList
																			.get(position)
																			.getCount()));
											goods.setCount(goodsList.get(
													position).getCount());
											goodsList.get(position).setPrice(
													goods.getPrice());
											goodsList.get(position)
													.setDiscount(
															goods.getDiscount());
										} else if (selectedMap
												.containsKey(GoodsDialogUtil
														.buildGoodsKey(goods))) {
											goods.setCount(NumberUtils.add(c,
													selectedMap.get(
															GoodsDialogUtil
																	.buildGoodsKey(goods))
															.getCount()));
										} else {
											goods.setCount(c);
											keyList.add(GoodsDialogUtil
													.buildGoodsKey(goods));
											goodsList.add(goods);
										}
										selectedMap.put(GoodsDialogUtil
												.buildGoodsKey(goods), goods);
										adapter.notifyDataSetChanged();
										listView.setSelection(position);
									}
								}
							});
		} else if (mode == 5) {
			// The distribution dialog handles count, price and batch only; no discount is applied
			// in this branch.
			DialogHelper.showDistributionCountDialog(GoodsSelectActivity.this,
					addCover, selectedGoods, list,
					branch.getBranch_no(), dbConnection,
					new PriceBatchCallback() {
						@Override
						public void onSure(String count, String price,
								Batch batch, int index) {
							Goods goods = list.get(index);
							goods.setBatch_no(batch.getBatch_no());
							goods.setProductDate(batch.getProductDate());
							goods.setExpireDate(batch.getExpirDate());

							selectedGoods
									.setBatch_no(batch.getBatch_no());
							selectedGoods.setProductDate(batch
									.getProductDate());
							selectedGoods
									.setExpireDate(batch.getExpirDate());

							goods.setOptime(DateUtils.currentDateTime());
							selectedGoods.setOptime(DateUtils.currentDateTime());

							if (!TextUtils.isEmpty(price)
									&& price.charAt(price.length() - 1) != '.'
									&& price.charAt(0) != '.') {
								goods.setPrice(Double.parseDouble(price));
							}

							if (!TextUtils.isEmpty(count)
									&& count.charAt(count.length() - 1) != '.'
									&& count.charAt(0) != '.') {
								double ct = Double.parseDouble(count);
								int position = selectedIndex;
								// Removal is keyed on the confirmed goods itself, not on
								// selectedGoods, so a zero count removes it whichever goods was
								// being edited.
								if (ct <= 0) {
									if (selectedMap.containsKey(GoodsDialogUtil
											.buildGoodsKey(goods))) {
										selectedMap
												.remove(GoodsDialogUtil
														.buildGoodsKey(goods));
										position = keyList
												.indexOf(GoodsDialogUtil
														.buildGoodsKey(goods));
										if (position != -1) {
											goodsList.get(position).setCount(0);
										}
									}
								} else {
									if (!GoodsDialogUtil.buildGoodsKey(
											selectedGoods).equals(
											GoodsDialogUtil
													.buildGoodsKey(goods))) {// 货品发生变更
										// 此时编辑的是新货品，之前选中货品必然清零
										selectedGoods.setCount(0);
										selectedMap
												.remove(GoodsDialogUtil
														.buildGoodsKey(selectedGoods));
									}

									if (keyList.contains(GoodsDialogUtil
											.buildGoodsKey(goods))) {
										position = keyList
												.indexOf(GoodsDialogUtil
														.buildGoodsKey(goods));
										goodsList.get(position).setCount(ct);
										goods.setCount(goodsList
												.get(position).getCount());
										goodsList.get(position).setPrice(
												goods.getPrice());
									} else {
										keyList.add(GoodsDialogUtil
												.buildGoodsKey(goods));
										goodsList.add(goods);
									}
									selectedMap.put(
											GoodsDialogUtil
													.buildGoodsKey(goods),
											goods);
								}
								adapter.notifyDataSetChanged();
								listView.setSelection(position);
							}
						}
					}, new PriceBatchCallback() {
						@Override
						public void onSure(String count, String price,
								Batch batch, int index) {
							Goods goods = list.get(index);
							goods.setBatch_no(batch.getBatch_no());
							goods.setProductDate(batch.getProductDate());
							goods.setExpireDate(batch.getExpirDate());

							selectedGoods
									.setBatch_no(batch.getBatch_no());
							selectedGoods.setProductDate(batch
									.getProductDate());
							selectedGoods
									.setExpireDate(batch.getExpirDate());

							goods.setOptime(DateUtils.currentDateTime());
							selectedGoods.setOptime(DateUtils.currentDateTime());

							if (!TextUtils.isEmpty(price)
									&& price.charAt(price.length() - 1) != '.'
									&& price.charAt(0) != '.') {
								goods.setPrice(Double.parseDouble(price));
							}

							if (!TextUtils.isEmpty(count)
									&& count.charAt(count.length() - 1) != '.'
									&& count.charAt(0) != '.') {
								double c = Double.parseDouble(count);
								int position = selectedIndex;
								if (!GoodsDialogUtil.buildGoodsKey(selectedGoods)
										.equals(GoodsDialogUtil
												.buildGoodsKey(goods))) {// 货品发生变更
									// 此时编辑的是新货品，之前选中货品必然清零
									selectedGoods.setCount(0);
									selectedMap
											.remove(GoodsDialogUtil
													.buildGoodsKey(selectedGoods));
								}

								if (keyList.contains(GoodsDialogUtil
										.buildGoodsKey(goods))) {
									position = keyList
											.indexOf(GoodsDialogUtil
													.buildGoodsKey(goods));
									// For example, a row at 4 plus an entered 1.5 becomes 5.5.
									goodsList.get(position).setCount(
											NumberUtils.add(
													c,
													goodsList.get(position)
															.getCount()));
									goods.setCount(goodsList.get(position)
											.getCount());
									goodsList.get(position).setPrice(
											goods.getPrice());
								} else {
									goods.setCount(NumberUtils.add(c,
											selectedGoods.getCount()));
									keyList.add(GoodsDialogUtil
											.buildGoodsKey(goods));
									goodsList.add(goods);
								}

								selectedMap.put(
										GoodsDialogUtil.buildGoodsKey(goods),
										goods);
								adapter.notifyDataSetChanged();
								listView.setSelection(position);
							}
						}
					});
		} else {
			// Count-only dialog. Here the batch and timestamp are written only after the count
			// text passes the format check, unlike the other branches.
			DialogHelper.showProductCountDialog(GoodsSelectActivity.this,
					addCover, false, selectedGoods, list,
					branch.getBranch_no(), dbConnection,
					new BatchSaleCallback() {
						@Override
						public void onSure(String count, Batch batch,
								int index) {

							if (!TextUtils.isEmpty(count)
									&& count.charAt(count.length() - 1) != '.'
									&& count.charAt(0) != '.') {
								Goods goods = list.get(index);
								double ct = Double.parseDouble(count);
								int position = selectedIndex;
								goods.setBatch_no(batch.getBatch_no());
								goods.setProductDate(batch.getProductDate());
								goods.setExpireDate(batch.getExpirDate());

								selectedGoods
										.setBatch_no(batch.getBatch_no());
								selectedGoods.setProductDate(batch
										.getProductDate());
								selectedGoods
										.setExpireDate(batch.getExpirDate());

								goods.setOptime(DateUtils.currentDateTime());
								selectedGoods.setOptime(DateUtils.currentDateTime());

								// 细节设置第一个字符不接受.
								if (ct <= 0) {
									if (selectedMap.containsKey(GoodsDialogUtil
											.buildGoodsKey(goods))) {
										selectedMap
												.remove(GoodsDialogUtil
														.buildGoodsKey(goods));
										position = keyList
												.indexOf(GoodsDialogUtil
														.buildGoodsKey(goods));
										if (position != -1) {
											goodsList.get(position).setCount(0);
										}
									}
								} else {
									if (!GoodsDialogUtil.buildGoodsKey(
											selectedGoods).equals(
											GoodsDialogUtil
													.buildGoodsKey(goods))) {// 货品发生变更
										// 此时编辑的是新货品，之前选中货品必然清零
										selectedGoods.setCount(0);
										selectedMap
												.remove(GoodsDialogUtil
														.buildGoodsKey(selectedGoods));
									}

									if (keyList.contains(GoodsDialogUtil
											.buildGoodsKey(goods))) {
										position = keyList
												.indexOf(GoodsDialogUtil
														.buildGoodsKey(goods));
										goodsList.get(position).setCount(ct);
										goods.setCount(goodsList
												.get(position).getCount());
									} else {
										keyList.add(GoodsDialogUtil
												.buildGoodsKey(goods));
										goodsList.add(goods);
									}
									selectedMap.put(
											GoodsDialogUtil
													.buildGoodsKey(goods),
											goods);
								}
								adapter.notifyDataSetChanged();
								listView.setSelection(position);
							}
						}
					}, new BatchSaleCallback() {
						@Override
						public void onSure(String count, Batch batch,
								int index) {
							if (!TextUtils.isEmpty(count)
									&& count.charAt(count.length() - 1) != '.'
									&& count.charAt(0) != '.') {
								Goods goods = list.get(index);
								double c = Double.parseDouble(count);
								int position = selectedIndex;
								goods.setBatch_no(batch.getBatch_no());
								goods.setProductDate(batch.getProductDate());
								goods.setExpireDate(batch.getExpirDate());

								selectedGoods
										.setBatch_no(batch.getBatch_no());
								selectedGoods.setProductDate(batch
										.getProductDate());
								selectedGoods
										.setExpireDate(batch.getExpirDate());

								goods.setOptime(DateUtils.currentDateTime());
								selectedGoods.setOptime(DateUtils.currentDateTime());

								if (!GoodsDialogUtil.buildGoodsKey(selectedGoods)
										.equals(GoodsDialogUtil
												.buildGoodsKey(goods))) {// 货品发生变更
									// 此时编辑的是新货品，之前选中货品必然清零
									selectedGoods.setCount(0);
									selectedMap
											.remove(GoodsDialogUtil
													.buildGoodsKey(selectedGoods));
								}

								if (keyList.contains(GoodsDialogUtil
										.buildGoodsKey(goods))) {
									position = keyList
											.indexOf(GoodsDialogUtil
													.buildGoodsKey(goods));
									goodsList.get(position).setCount(
											NumberUtils.add(
													c,
													goodsList.get(position)
															.getCount()));
									goods.setCount(goodsList.get(position)
											.getCount());
								} else {
									goods.setCount(NumberUtils.add(c,
											selectedGoods.getCount()));
									keyList.add(GoodsDialogUtil
											.buildGoodsKey(goods));
									goodsList.add(goods);
								}

								selectedMap.put(
										GoodsDialogUtil.buildGoodsKey(goods),
										goods);
								adapter.notifyDataSetChanged();
								listView.setSelection(position);
							}
						}
					});
		}
	}

	/**
	 * The text is wrapped in % for a LIKE match against barcode, name, sub id, PY and spec, capped
	 * at 200 rows locally. Empty text becomes "%%" and matches every row up to the cap. The remote
	 * path sends the same pattern to GetGoodsTask2.
	 */
	private void searchGoods() {
		final String barcode = searchEdit.getText().toString();
		final String keyword = "%" + barcode + "%";
		// Clearing focus and hiding the keyboard keeps the results visible.
		searchEdit.clearFocus();
		GoodsDialogUtil.hideKeyboard(GoodsSelectActivity.this);
		progressDialog.show();
		if (!NetworkUtils.isNetworkAvailable(this) || BaseApplication.getInstance().isProbational()
				|| dbConnection == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					goodsQuery = goodsDao
							.queryBuilder()
							.whereOr(GoodsDao.Properties.Barcode.like(keyword),
									GoodsDao.Properties.Goodsname.like(keyword),
									GoodsDao.Properties.Item_subid.like(keyword),
									GoodsDao.Properties.GoodsPY.like(keyword),
									GoodsDao.Properties.Spec.like(keyword)).limit(200);
					List<Goods> list = goodsQuery.list();
					fillStock(list);
					replaceGoods(list);
				}
			}).start();
		} else {
			queryTask = new GetGoodsTask2(dbConnection, keyword, "", "", "",
					branch.getBranch_no(), 4, 0);
			queryTask.execute();
		}
	}

	/**
	 * Receives the results of connectDatabase and of every GetGoodsTask2 started here, dispatching
	 * on the Result code; only results of type 0 are handled for the goods codes.
	 */
	private EventSubscriber eventListener = new EventSubscriber() {
		@Subscribe
		public void onEvent(Result result) {
			if ("SQL_SUCCESS".equals(result.getCode())) {
				// On a successful connection, the connection is stored for later lookups and a
				// full remote goods list is requested. On failure, a snackbar is shown and the
				// list falls back to local goods.
				if (result.isSuccess()) {// 连接数据库成功
					dbConnection = result.getConn();
					queryTask = new GetGoodsTask2(dbConnection, "", "", "", "",
							branch.getBranch_no(),
							4, 0);
					queryTask.execute();
				} else {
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
			// A whole-list result replaces both lists; loadLocalGoods rebuilds them together so
			// keys and rows stay aligned.
			if (("SQL_GOODS".equals(result.getCode()) || "SQL_GOODS_CATEGORY"
					.equals(result.getCode())) && result.getType() == 0) {
				dismissProgressDialog();
				goodsList.clear();
				keyList.clear();
				loadLocalGoods(result.getGoodses());
				adapter.notifyDataSetChanged();
			}

			// A code lookup with one hit goes to the unit lookup, or straight to onGoodsResult
			// while syncing. Zero or several hits go to showGoodsChoices.
			if ("SQL_GOODS_CODE".equals(result.getCode())
					&& result.getType() == 0) {
				dismissProgressDialog();
				List<Goods> list = result.getGoodses();
				if (list.size() == 1) {
					if (!AppConfig.syncing) {
						selectGoods(list.get(0), supplier);
					} else {
						onGoodsResult(list);
					}
				} else {
					showGoodsChoices(list);
				}
			}
			// Unit-level results go straight to onGoodsResult.
			if ("SQL_GOODS_ID".equals(result.getCode())
					&& result.getType() == 0) {
				dismissProgressDialog();
				List<Goods> list = result.getGoodses();
				onGoodsResult(list);
			}
		}

		@Subscribe
		public void onEvent(String message) {
			dismissProgressDialog();
			showToast(message);
		}
	};

	/** Adds goods read on a worker thread to the lists on the main thread, then redraws them. */
	private void showLocalGoods(final List<Goods> list) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadLocalGoods(list);
				handler.sendEmptyMessage(111);
			}
		});
	}

	/**
	 * Replaces the lists on the main thread with goods read on a worker thread; keyList is rebuilt
	 * from goodsList so the indexes match again.
	 */
	private void replaceGoods(final List<Goods> list) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				goodsList.clear();
				goodsList.addAll(list);
				keyList = GoodsDialogUtil.getKeys(goodsList);
				handler.sendEmptyMessage(111);
			}
		});
	}

	/**
	 * Appends to goodsList and keyList without clearing them, so callers that replace the list
	 * clear both first. In mode 1 with SP_SUPPLIER_SELECT on, it also removes other suppliers'
	 * goods from the passed list itself. Where a key is already selected, the stored object is
	 * shown instead of the fresh one, so counts persist. With isRemove on, a selected entry whose
	 * bill count is not 0 is hidden but stays in selectedMap.
	 */
	private void loadLocalGoods(List<Goods> list) {
		if (mode == 1 && supplierSelect
				&& !supplier.getSupcust_name().isEmpty()) {
			Iterator<Goods> iterator = list.iterator();
			while (iterator.hasNext()) {
				Goods goods = iterator.next();
				if (!supplier.getSupcust_name().equals(goods.getSupcust_name())) {
					iterator.remove();
				}
			}
		}

		for (Goods goods : list) {
			SaleGoodsHelper.applyPrice(goods, mode, supplier);
			if (selectedMap.containsKey(GoodsDialogUtil.buildGoodsKey(goods))) {
				Goods selectedGoods = selectedMap.get(GoodsDialogUtil
						.buildGoodsKey(goods));
				if (!isRemove || selectedGoods.getBillCount() == 0) {
					keyList.add(GoodsDialogUtil.buildGoodsKey(goods));
					goodsList.add(selectedGoods);
				}
			} else {
				keyList.add(GoodsDialogUtil.buildGoodsKey(goods));
				goodsList.add(goods);
			}
		}
	}

	/**
	 * An empty result shows a toast; otherwise the user's pick goes on to the unit lookup in
	 * selectGoods.
	 */
	private void showGoodsChoices(final List<Goods> list) {
		if (list.size() > 0) {
			DialogHelper.showGoodsListDialog(GoodsSelectActivity.this, list,
					new ItemCallback() {
						@Override
						public void onItemSelect(int index) {
							selectGoods(list.get(index),supplier);
						}
					});
		} else {
			showToastRes(R.string.toast_search_goods);
		}
	}

	/**
	 * Looks up all rows sharing the goods' item id and unit, remotely (with its result arriving
	 * through eventListener) or in the local table on the calling thread. The local branch then
	 * applies the same new-or-edit rule as onGoodsResult, but without the supplier check; in it,
	 * addCover opens the dialog with the list entry itself instead of the stored selection. Prices
	 * come from the supplier field, not the parameter.
	 */
	private void selectGoods(Goods goods, Supcust supplier) {
		if (NetworkUtils.isNetworkAvailable(GoodsSelectActivity.this)
				&& !BaseApplication.getInstance().isProbational() && dbConnection != null) {
			queryTask = new GetGoodsTask2(dbConnection, goods.getUnit(), "",
					goods.getItem_id(), "", branch.getBranch_no(),
					1, 0);
			queryTask.execute();
		} else {
			goodsQuery = goodsDao.queryBuilder().where(
					GoodsDao.Properties.Item_id.eq(goods.getItem_id()),
					new WhereCondition[]{GoodsDao.Properties.Unit.eq(goods.getUnit())});
			final List<Goods> list = goodsQuery.list();
			// fillStock already applies prices, so in modes 0 and 1 they are applied a second time
			// here.
			fillStock(list);
			if (mode == 1 || mode == 0) {
				for (Goods ggg : list) {
					SaleGoodsHelper.applyPrice(ggg, mode, this.supplier);
				}
			}
			dismissProgressDialog();
			if (isNewSelection) {// 首次点击
				if (list.size() == 1) {// 只有一个单位
					if (addCover) {
						selectGoodsWithBatch(list, list.get(0));
					} else {
						addOneGoods(list, 0);
					}
				} else {
					DialogHelper.showGoodsListDialog(
							GoodsSelectActivity.this, list,
							new ItemCallback() {
								@Override
								public void onItemSelect(int index) {
									if (addCover) {
										selectGoodsWithBatch(list,
												list.get(index));
									} else {
										addOneGoods(list, index);
									}
								}
							});
				}
			} else {
				selectGoodsWithBatch(list, goodsList.get(selectedIndex));
			}
		}
	}

	/**
	 * Adds one unit. A goods already in keyList increments that row, for example 2 to 3, and
	 * stamps its time. A new goods starts at 1 and is inserted at index 0 of both lists, so the
	 * list scrolls to the top. selectedMap receives goods from list, not the row object g.
	 */
	private void addOneGoods(final List<Goods> list, int position) {
		Goods goods = list.get(position);
		if (keyList.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
			position = keyList.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
			Goods g = goodsList.get(position);
			g.setCount(g.getCount() + 1);
			g.setOptime(DateUtils.currentDateTime());
			goods.setCount(g.getCount());
		} else {
			position = 0;
			goods.setCount(1);
			goods.setOptime(DateUtils.currentDateTime());
			keyList.add(0, GoodsDialogUtil.buildGoodsKey(goods));
			goodsList.add(0, goods);
		}
		selectedMap.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
		adapter.notifyDataSetChanged();
		listView.setSelection(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key codes go to ScanConnect before the default handling, so key-based scanners feed it.
		ScanConnect.receive(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void submitAction() {
		super.submitAction();
		// Request 2005 is matched in onActivityResult, which reloads the list by the chosen
		// category.
		startActivityForResultWithAnimation(GoodsTypeActivity.class, null, 2005);
	}

	@Override
	public void handleBack() {
		// Returns RESULT_OK with the whole selectedMap as a list whenever the user leaves, whether
		// or not anything changed.
		Intent intent = new Intent();
		intent.putExtra("list", GoodsDialogUtil.goodsMapToList(selectedMap));
		setResult(RESULT_OK, intent);
		finishWithAnimation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping and nulling here lets onResume create a fresh scanner without two running at
		// once.
		if (scanEvent != null) {
			scanEvent.scan_stop();
			scanEvent = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!AppConfig.scanEnabled) {
			scanEvent = new ScanEvent(this, handler, 11);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (daoSession != null) {
			// Clearing the greenDAO session drops its cached entities, so objects loaded here are
			// not reused after the screen closes.
			daoSession.clear();
		}
		if (scanEvent != null) {
			scanEvent.scan_stop();
		}
		// Discards any pending scan or refresh message, so none runs against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Applies prices, then sets each goods' qty to the sum of its stock rows for the current
	 * branch. For example, rows of 3 and 4.5 give qty 7.5. This runs a count and a list query per
	 * goods, so callers other than selectGoods run it on a worker thread.
	 */
	private void fillStock(List<Goods> list) {
		StockDao stockDao = daoSession.getStockDao();
		for (Goods goods : list) {
			SaleGoodsHelper.applyPrice(goods, mode, supplier);
			QueryBuilder<Stock> stockQuery = stockDao.queryBuilder().where(
					StockDao.Properties.Item_id.eq(goods.getItem_id()),
					new WhereCondition[]{StockDao.Properties.Branch_no.eq(branch.getBranch_no())});
			// Qty is overwritten only when stockQuery.count() is positive. Otherwise it keeps the
			// loaded value.
			if (stockQuery.count() > 0) {
				double stock = 0;
				for (Stock s : stockQuery.list()) {
					stock += s.getStock_qty();
				}
				goods.setQty(stock);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The category number is used as a prefix match, so a category "01" also matches goods
		// whose category starts with "01", such as "0102". The local branch has no 200-row limit,
		// unlike the other local queries, and closes the progress dialog through replaceGoods.
		if (resultCode == RESULT_OK && requestCode == 2005) {
			final Category category = (Category) data.getParcelableExtra("type");

			if (!NetworkUtils.isNetworkAvailable(this)
					|| BaseApplication.getInstance().isProbational() || dbConnection == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						goodsQuery = goodsDao.queryBuilder().where(
								GoodsDao.Properties.Item_clsno.like(category
										.getItem_clsno() + "%"));
						List<Goods> list = goodsQuery.list();
						fillStock(list);
						replaceGoods(list);
					}
				}).start();
			} else {
				progressDialog.show();
				queryTask = new GetGoodsTask2(dbConnection, "", "", "",
						category.getItem_clsno() + "%",
						branch.getBranch_no(),
						3, 0);
				queryTask.execute();
			}
		}
	}
}
