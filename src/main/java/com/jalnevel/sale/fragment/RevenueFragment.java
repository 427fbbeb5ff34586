/*
 * Shows one sale document, either an existing bill for reading or a new bill for editing, chosen
 * by isBill. A bill is rebuilt from local ScanInfo rows, or loaded by DetailQueryTask once a
 * SQL_SUCCESS event brings a connection. A new bill takes user, VIP, storage and goods from picker
 * activities, and scanned keywords from the Handler. That Handler searches local goods or starts
 * GetGoodsTask2, and the results come back as EventBus Result events. They end in
 * queryGoodsResult, which merges rows or opens the edit dialog. goodsList and keys are edited
 * together so the same index holds a row and its key, and each change ends with an adapter refresh
 * and updateTotals.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.adapter.GoodsSelectAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseFragment;
import com.jalnevel.sale.bean.Batch;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.bean.Vips;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.GoodsSelectActivity;
import com.jalnevel.sale.ui.StorageListActivity;
import com.jalnevel.sale.ui.UserListActivity;
import com.jalnevel.sale.ui.VipsListActivity;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 零售
 */
@SuppressLint("ValidFragment")
public class RevenueFragment extends BaseFragment implements View.OnClickListener {

	// Templates/ Field
	private Master master;// 需要回显的单据信息
	// Templates/ Dao
	private GoodsDao goodsDao;
	// Templates/ Layout
	private EditText countEdit;// 获取数量输入框 Input for get number
	private ListView listView;// 需要显示的listView ListView for displaying
	private EditText itemNoEdit;// 单据编号 Document number
	private EditText searchEdit; // 扫描输入框 Input for scanner
	// Templates/ Classic
	private int type = 7;// 零售类型 Revenue type
	/**
	 * One GoodsDialogUtil.buildGoodsKey value per row, at the row's index in goodsList; indexOf on
	 * it finds the row that a repeated item merges into.
	 */
	private ArrayList<String> keys = new ArrayList<>();// goodsList id list
	/**
	 * Starts as the default storage in a new bill and is replaced by request 2001; it is passed to
	 * every stock lookup and search task.
	 */
	private Branch branch4 = new Branch();// 仓库信息 Storage information
	/**
	 * Never reassigned here; it is handed as is to each SaleGoodsHelper call.
	 */
	private Supcust supcust = new Supcust();
	/**
	 * True shows a saved bill read-only; false builds a new, editable bill.
	 */
	private boolean isBill = false;// 单据类型
	private String lastKeyword = "";// 输入的barcode
	private ArrayList<Goods> goodsList = new ArrayList<>();// 商品列表 Goods list
	// 用户信息 User information
	private User user2 = new User();
	// 会员信息 Vip information
	private Vips vips = new Vips();
	// Templates/ GreenDao
	// 药品添加的查询 Goods adding query
	private QueryBuilder<Goods> goodsQuery;
	// 以下为UI显示控件 Follows are UI display items
	private TextView userText, vipsText, countText, totalMoneyText, moneyText,
			branchText;
	// 单击的ItemPosition List item position
	private int selectedIndex;
	// 强制添加开关
	private boolean addCover;

	// 扫描检索为true，点击列表项为false
	private boolean useGoodsId = true;

	// 单据使用的Fragment Used in Bills
	public RevenueFragment(boolean isBill, int type) {
		// Android re-creates fragments through the no-argument constructor, so these two values
		// are saved in onSaveInstanceState and restored in onCreate.
		this.isBill = isBill;
		this.type = type;
	}

	/**
	 * Used on re-creation; type stays 7 and isBill false until onCreate restores the saved values.
	 */
	public RevenueFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			isBill = savedInstanceState.getBoolean("isBill");
			type = savedInstanceState.getInt("type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isBill", isBill);
		outState.putInt("type", type);
	}

	private GoodsSelectAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// XML转 View
		View view = inflater.inflate(R.layout.fragment_revenue, null);
		countEdit = (EditText) view.findViewById(R.id.et_count);
		// eventListener is a field set at construction, so it already exists when it is registered
		// here.
		EventBusHelper.register(this, eventListener);// 注册EventBus
		listView = (ListView) view.findViewById(R.id.lv_data);// listView
		// 以下为UI显示控件
		itemNoEdit = (EditText) view.findViewById(R.id.et_itemno);// 单据号
		moneyText = (TextView) view.findViewById(R.id.tv_money);
		userText = (TextView) view.findViewById(R.id.tv_user);// 用户
		vipsText = (TextView) view.findViewById(R.id.tv_vips);// 会员
		countText = (TextView) view.findViewById(R.id.tv_count);// 统计的总数量
		totalMoneyText = (TextView) view.findViewById(R.id.tv_allmoney);// 统计的总金额
		branchText = (TextView) view.findViewById(R.id.tv_branch);// 仓库

		// 扫描相关
		searchEdit = (EditText) view.findViewById(R.id.et_text);// 商品扫描
		searchButton = (Button) view.findViewById(R.id.btn_search);
		// 列表展示
		adapter = new GoodsSelectAdapter(getActivity(), goodsList, 4, false);
		listView.setAdapter(adapter);
		// dao
		goodsDao = daoSession.getGoodsDao();
		goodsQuery = goodsDao.queryBuilder();
		// 创建界面
		setupView(view);
		return view;
	}

	/**
	 * 创建界面 Create the view
	 * 
	 * @param view
	 */
	private void setupView(View view) {
		// Defaults to false when unset; when true, a single scan hit opens the edit dialog instead
		// of being added with count 1.
		addCover = baseApplication.getSettings().getBoolean("SP_ADD_COVER",
				Boolean.valueOf(false));
		// BILL
		if (isBill) {
			// 不可编辑的单据编号 Can't edit document number
			itemNoEdit.setEnabled(false);
			// 隐藏底部控件
			view.findViewById(R.id.bottom1).setVisibility(View.GONE);
			view.findViewById(R.id.bottom2).setVisibility(View.GONE);
			view.findViewById(R.id.bottom3).setVisibility(View.GONE);

			// Bill mode expects the activity extras to hold a Master under "bills" and a boolean
			// "isNetwork"; missing extras throw here.
			Bundle bundle = getActivity().getIntent().getExtras();
			master = (Master) bundle.getSerializable("bills");
			boolean isNetwork = bundle.getBoolean("isNetwork");
			// no
			String no = master.getSheet_no();
			itemNoEdit.setText(no);
			// user
			userText.setText(master.getUser_name());
			// vip
			vipsText.setText(master.getVips_name());
			moneyText.setText(master.getRevenuemoney() + "");
			// branch
			branchText.setText(master.getBranch_name_out());
			// Offline bills are rebuilt from local ScanInfo rows with the same sheet number;
			// network bills are filled later by the SQL_DETAIL event.
			if (!isNetwork) {
				QueryBuilder<ScanInfo> queryBuilder = daoSession
						.getScanInfoDao().queryBuilder();
				List<ScanInfo> scaninfo = queryBuilder.where(
						ScanInfoDao.Properties.Sheet_no.eq(no)).list();
				for (ScanInfo si : scaninfo) {
					String itemid = "";
					String barcode = "";
					String unit = "";
					// Missing item id, barcode or unit are matched as empty strings rather than
					// null.
					if (!TextUtils.isEmpty(si.getItem_id())) {
						itemid = si.getItem_id();
					}
					if (!TextUtils.isEmpty(si.getBarcode())) {
						barcode = si.getBarcode();
					}

					if (!TextUtils.isEmpty(si.getUnit())) {
						unit = si.getUnit();
					}

					Goods goods;
					QueryBuilder<Goods> query = goodsDao
							.queryBuilder()
							.where(GoodsDao.Properties.Item_id.eq(itemid),
									GoodsDao.Properties.Barcode.eq(barcode),
									GoodsDao.Properties.Unit.eq(unit));
					// Only the first matching goods is kept; a ScanInfo row with no matching goods
					// adds nothing, so goodsList can be shorter than scaninfo.
					if (query.count() > 0) {
						goods = query.list().get(0);
						goodsList.add(goods);
					}
				}
				SaleGoodsHelper.applyScanInfo(goodsList, scaninfo);
				adapter.notifyDataSetChanged();
				// keys is not filled on this path, so rows shown for a saved bill have no entries
				// in keys.
				updateTotals();
			}

		}
		// New BILL
		else {
			// Touch
			view.findViewById(R.id.ll_vips).setOnClickListener(this);
			view.findViewById(R.id.ll_user).setOnClickListener(this);
			view.findViewById(R.id.ll_goods).setOnClickListener(this);
			view.findViewById(R.id.ll_branch).setOnClickListener(this);
			// rl_two
			view.findViewById(R.id.rl_two).setVisibility(View.GONE);
			// user
			userText.setText(user.getUser_name());
			itemNoEdit.setText(DocumentNoFactory.createXsdNo(type));
			// Copies the logged-in user so that a later pick from request 2002 replaces this copy,
			// not the session user.
			user2.setUser_name(user.getUser_name());
			user2.setUser_no(user.getUser_no());
			// Branch
			branch4.setBranch_no(defaultStorageNo);
			branch4.setBranch_name(defaultStorageName);
			branchText.setText(branch4.getBranch_name());
			// Add listeners
			setListeners();

		}

	}

	/**
	 * 基本事件监听
	 */
	private void setListeners() {

		// listView Item Click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row records its index and clears useGoodsId, so queryGoodsResult, once
				// reached, edits this row instead of adding a new one.
				Goods g = goodsList.get(position);
				selectedIndex = position;
				useGoodsId = false;
				progressDialog.show();
				SaleGoodsHelper.loadGoodsWithStock(getActivity(), g, dbConnection,
						branch4, type, supcust);
			}
		});
		// Search
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search IME action starts a search; returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
					return true;
				} else {
					return false;
				}
			}
		});

	}

	/**
	 * 执行搜索
	 */
	private void startSearch() {
		// Turns off AppConfig.autoSave, then sends the trimmed text as message 11, so the lookup
		// runs in the Handler.
		AppConfig.autoSave = false;
		Message msg = Message.obtain();
		int what = 11;
		msg.what = what;
		msg.obj = searchEdit.getText().toString().trim();
		handler.sendMessage(msg);
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Bundle
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// Request codes 2001 to 2004 used below are matched in onActivityResult.
		case R.id.ll_user:// 选择开单用户
			startActivityForResultWithAnimation(getActivity(), UserListActivity.class,
					null, 2002);
			break;
		case R.id.ll_branch:// 填写开单仓库
			bundle.putBoolean("isFirst", false);
			startActivityForResultWithAnimation(getActivity(), StorageListActivity.class,
					bundle, 2001);
			break;
		case R.id.ll_vips:// 填写会员名称
			startActivityForResultWithAnimation(getActivity(), VipsListActivity.class,
					null, 2003);
			break;
		case R.id.ll_goods:// 获取所需商品
			// The goods picker gets the current rows and storage, and its result replaces the
			// whole list.
			bundle.putInt("type", 4);
			bundle.putBoolean("isremove", false);
			bundle.putParcelableArrayList("list", goodsList);
			bundle.putParcelable("branch", branch4);
			startActivityForResultWithAnimation(getActivity(), GoodsSelectActivity.class,
					bundle, 2004);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理返回参数
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the earlier user, VIP, storage and goods stay.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2001) {
				branch4 = data.getParcelableExtra("branch");
				branchText.setText(branch4.getBranch_name());
			}
			if (requestCode == 2002) {
				user2 = data.getParcelableExtra("user");
				userText.setText(user2.getUser_name());
			}
			if (requestCode == 2003) {
				vips = data.getParcelableExtra("vip");
				vipsText.setText(vips.getVips_name());
			}
			if (requestCode == 2004) {
				ArrayList<Goods> listSet = data
						.getParcelableArrayListExtra("list");
				// Cleared and refilled in place because the adapter holds this list; keys is
				// rebuilt from the same returned list so the indexes line up.
				goodsList.clear();
				goodsList.addAll(listSet);
				// 更新集合
				keys.clear();
				keys.addAll(GoodsDialogUtil.getKeys(listSet));
				adapter.notifyDataSetChanged();
				listView.setSelection(goodsList.size() - 1);
				updateTotals();
			}
		}
	}

	/**
	 * 执行扫描 List query
	 * 
	 * @param list
	 */
	private void queryGoodsResult(final List<Goods> list) {
		Log.e("QUERY GOOD ID", list.size() + "");
		// Scan path: exactly one hit is handled directly; any other count, zero included, goes to
		// the selection dialog.
		if (useGoodsId) {
			if (list.size() == 1) {
				// 强制添加
				if (addCover) {
					updateGoodsEntry(list, list.get(0));
				} else {
					addGoodsAt(list, 0);
				}
			} else {// 选择界面
				DialogHelper.showGoodsListDialog(getActivity(), list,
						new DialogHelper.ItemCallback() {
							@Override
							public void onItemSelect(int position) {
								if (addCover) {// 强制添加
									updateGoodsEntry(list, list.get(position));
								} else {
									addGoodsAt(list, position);
								}
							}
						});
			}
		} else {
			// Row-tap path: the fetched list supplies the choices while the tapped row is the one
			// being edited.
			updateGoodsEntry(list, goodsList.get(selectedIndex));
		}
	}

	/**
	 * 列表直接选择
	 * 
	 * @param list
	 *            ItemId List获取价格
	 * @param position
	 *            选择的Position
	 */
	private void addGoodsAt(List<Goods> list, int position) {
		// Example: the first scan of an item appends it with count 1 and adds its key; a second
		// scan finds the key at index i and raises goodsList[i] from 1 to 2. g takes the new count
		// but is not inserted.
		Goods g = list.get(position);
		if (keys.contains(GoodsDialogUtil.buildGoodsKey(g))) {
			position = keys.indexOf(GoodsDialogUtil.buildGoodsKey(g));
			Goods goods = goodsList.get(position);// 获取数量进行迭加
			goods.setCount(goods.getCount() + 1);
			g.setCount(goods.getCount());
		} else {
			g.setCount(1);
			keys.add(GoodsDialogUtil.buildGoodsKey(g));
			goodsList.add(g);
		}
		// GoodsItem change position
		adapter.notifyDataSetChanged();
		listView.setSelection(goodsList.size() - 1);
		updateTotals();
	}

	/**
	 * 弹出对话框修改商品的数量和价格
	 * 
	 * @param list
	 *            可选的商品
	 * @param goods
	 *            当前编辑的商品
	 */
	private void updateGoodsEntry(final List<Goods> list, final Goods goods) {
		// The dialog is given two callbacks that differ in how a count is applied: the first sets
		// it, the second adds it to the row's count. Which one the dialog calls is decided inside
		// DialogHelper.
		DialogHelper.showRevenueProductDialog(getActivity(), addCover,
				goods, list, true, false, false, false,
				new DialogHelper.SaleCallback() {
					@Override
					public void onSure(String count, String price,
							String money, Batch bbt, int backPage) {
						// 取回对话框中选中的Goods
						Goods newG = list.get(backPage);
						// A price that is not a number makes Double.parseDouble throw
						// NumberFormatException; an empty price keeps the old one.
						if (!TextUtils.isEmpty(price)) {
							newG.setPrice(Double.parseDouble(price));
							goods.setPrice(Double.parseDouble(price));// 赋值Goods
						}

						int position = selectedIndex;

						// 如果输入数量
						if (!TextUtils.isEmpty(count)) {
							double countL = Double.parseDouble(count);
							newG.setCount(countL);
							// A count below 1 deletes the edited row, but only if the dialog still
							// points at the same goods; if another goods was picked, nothing
							// changes and the list is not refreshed.
							if (countL < 1) {
								if (!GoodsDialogUtil.buildGoodsKey(goods)
										.equals(GoodsDialogUtil
												.buildGoodsKey(newG))) {
									return;
								}
								goodsList.remove(goods);
								keys.remove(GoodsDialogUtil
										.buildGoodsKey(goods));
							} else {
								// 如果修改了Goods
								if (!GoodsDialogUtil.buildGoodsKey(goods)
										.equals(GoodsDialogUtil
												.buildGoodsKey(newG))) {
									goods.setCount(0);
									goodsList.remove(goods);
									keys.remove(GoodsDialogUtil
											.buildGoodsKey(goods));
								}
								// Example: tap row 2 and enter count 3 for the same goods; its key
								// is found at index 2, the old row and key are removed, and newG
								// is put back at index 2 with count 3.
								if (keys.contains(GoodsDialogUtil
										.buildGoodsKey(newG))) {
									position = keys.indexOf(GoodsDialogUtil
											.buildGoodsKey(newG));
									goodsList.remove(position);
									keys.remove(position);
								} else if (useGoodsId) {
									position = goodsList.size();
								}
								keys.add(position,
										GoodsDialogUtil.buildGoodsKey(newG));
								goodsList.add(position, newG);
							}
							adapter.notifyDataSetChanged();
							listView.setSelection(position);
							updateTotals();
						}
					}
				}, new DialogHelper.SaleCallback() {
					@Override
					public void onSure(String count, String price,
							String money, Batch bbt, int backPage) {
						// 取回对话框中选中的Goods
						Goods newG = list.get(backPage);
						// Values that start or end with '.' are ignored, so "3." neither changes
						// the price nor applies a count.
						if (!TextUtils.isEmpty(price)
								&& !(price.charAt(price.length() - 1) == '.' || price
										.charAt(0) == '.')) {
							newG.setPrice(Double.parseDouble(price));
						}

						int position = selectedIndex;

						// 如果输入数量
						if (!TextUtils.isEmpty(count)
								&& !(count.charAt(count.length() - 1) == '.' || count
										.charAt(0) == '.')) {
							double newCount = Double.parseDouble(count);
							if (!GoodsDialogUtil.buildGoodsKey(goods).equals(
									GoodsDialogUtil.buildGoodsKey(newG))) {
								goodsList.remove(goods);
								keys.remove(GoodsDialogUtil
										.buildGoodsKey(goods));
							}
							// 如果存在相同的商品
							if (keys.contains(GoodsDialogUtil
									.buildGoodsKey(newG))) {
								position = keys.indexOf(GoodsDialogUtil
										.buildGoodsKey(newG));
								newG.setCount(NumberUtils.add(
										newCount,
										(goodsList.get(position)
												.getCount())));
								goodsList.remove(position);
							} else {// 如果不存在 添加商品
								if (useGoodsId) {
									position = goodsList.size();
								}
								keys.add(position,
										GoodsDialogUtil.buildGoodsKey(newG));
								// For a goods not yet listed, the entered count is added to the
								// edited goods' count, even when that goods was just removed
								// above.
								newG.setCount(NumberUtils.add(newCount,
										goods.getCount()));
							}
							goodsList.add(position, newG);
							adapter.notifyDataSetChanged();
							listView.setSelection(position);
							updateTotals();
						}
					}
				});
	}

	/**
	 * Only message 11 is handled; it plays the ringtone and marks the lookup as a scan.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<Goods> list;
			switch (msg.what) {
			// 条码处理
			case 11:
				// 铃声播报
				BaseApplication.getInstance().playRingtone();
				// 从消息传递中获取值
				String scanStr = msg.obj.toString();
				lastKeyword = scanStr;
				// 联网优先 货品可能有多条
				useGoodsId = true;
				// Offline or in probation, goods are matched locally by barcode or item_subid;
				// otherwise GetGoodsTask2 searches with the current storage and answers through
				// EventBus.
				if (!NetworkUtils.isNetworkAvailable(getActivity())
						|| BaseApplication.getInstance().isProbational()) {
					goodsQuery = goodsDao.queryBuilder().whereOr(
							GoodsDao.Properties.Barcode.eq(scanStr),
							GoodsDao.Properties.Item_subid.eq(scanStr));
					list = goodsQuery.list();
					// A single hit goes straight to queryGoodsResult while AppConfig.syncing is
					// set; otherwise its stock is loaded first. Zero or several hits go to
					// SaleGoodsHelper.pickGoods.
					if (list.size() == 1) {
						if (AppConfig.syncing) {
							queryGoodsResult(list);
						} else {
							SaleGoodsHelper.loadGoodsWithStock(getActivity(),
									list.get(0), dbConnection, branch4, type,
									supcust);
						}

					} else {
						SaleGoodsHelper.pickGoods(list, getActivity(), dbConnection,
								branch4, type, supcust);
					}
				} else {// 网络查询逻辑
					new GetGoodsTask2(dbConnection, "", scanStr, "", "",
							branch4.getBranch_no(), 2, type).execute();
				}

				break;
			}
		}

	};

	private Button searchButton;
	// 事件总线消息处理
	private EventSubscriber eventListener = new EventSubscriber() {

		/**
		 * 查询结果处理函数
		 * 
		 * @param result
		 */
		@Subscribe
		public void onEvent(Result result) {

			// 判断连接成功
			if ("SQL_SUCCESS".equals(result.getCode())
					&& result.isSuccess() == true) {
				// Each successful connection is stored for later queries; in bill mode it also
				// starts the detail load.
				dbConnection = result.getConn();
				if (isBill) {
					progressDialog.show();
					new DetailQueryTask(dbConnection, false, master, type)
							.execute();
				}

			}

			if ("SQL_GOODS_CODE".equals(result.getCode())
					&& result.getType() == type) {
				dismissProgressDialog();
				List<Goods> li = result.getGoodses();
				if (li.size() == 1) {
					if (AppConfig.syncing) {
						queryGoodsResult(li);
					} else {
						SaleGoodsHelper.loadGoodsWithStock(getActivity(), li.get(0),
								dbConnection, branch4, type, supcust);
					}

				} else {
					SaleGoodsHelper.pickGoods(li, getActivity(), dbConnection, branch4,
							type, supcust);
				}
			}

			if ("SQL_GOODS_ID".equals(result.getCode())
					&& result.getType() == type) {
				dismissProgressDialog();
				queryGoodsResult(result.getGoodses());
			}
			if ("SQL_DETAIL".equals(result.getCode())
					&& type == result.getType()) {
				dismissProgressDialog();
				// Detail rows are appended without keys, so loading twice would list them twice.
				goodsList.addAll(result.getGoodses());
				adapter.notifyDataSetChanged();
				updateTotals();// 统计金额
			}

		}

		@Subscribe
		public void onEvent(String message) {
			dismissProgressDialog();
			showToast(message);
		}
	};

	/**
	 * 统计总额
	 */
	private void updateTotals() {
		// Example: rows of 2 × 3.5 and 1 × 10 give money 17 and count 3; count is a double, so
		// "%s" shows it as 3.0.
		double money = 0;
		double count = 0;
		for (Goods goods : goodsList) {
			money += NumberUtils.multiply(goods.getCount(), goods.getPrice());
			count += goods.getCount();
		}
		countText.setText(String.format("总数：%s，", count));
		totalMoneyText.setText(NumberUtils.formatMoney(money, true));
	}

}
