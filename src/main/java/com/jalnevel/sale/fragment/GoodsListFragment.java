/*
 * Shows a searchable list of goods for the current branch, lets the user open one for detail
 * editing, and looks goods up by scanned code. There are two data paths. When the network is
 * available, the user is not probational and dbConnection is set, GetGoodsTask2 queries the server
 * and replies arrive in resultListener, which branches on the result code. Otherwise GoodsDao is
 * queried on a background thread, loadStockQty fills in stock quantities and posts the goods into
 * goodsList, and message 111 to handler then refreshes the adapter. Scan results come back through
 * onActivityResult as message 11 on the same handler.
 */
package com.jalnevel.sale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.jalnevel.sale.adapter.GoodsListAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseFragment;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.GoodsDetailActivity;
import com.jalnevel.sale.ui.MipcaActivityCapture;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.util.UserRightHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * dbConnection, branch, daoSession and progressDialog are used here without being declared, so
 * they come from BaseFragment; dbConnection stays null until a SQL_SUCCESS event with a successful
 * result sets it.
 */
public class GoodsListFragment extends BaseFragment {
	private EditText                     searchEditText;
	private Button                       searchButton;
	private Button                       scanButton;
	private ListView                     goodsListView;

	/**
	 * The adapter wraps goodsList itself rather than a copy, so every change to goodsList shows
	 * only after notifyDataSetChanged is called on this adapter.
	 */
	private GoodsListAdapter             goodsAdapter        = null;
	/**
	 * Backing list shared by the adapter, the event handler and the loaders. Background threads
	 * never touch it directly; they hand goods over through handler.post in loadStockQty.
	 */
	private ArrayList<Goods>             goodsList           = new ArrayList<Goods>();
	/**
	 * A fresh, empty Supcust that is passed unchanged to every SaleGoodsHelper call in this
	 * fragment.
	 */
	private Supcust                      supcust             = new Supcust();
	private GoodsDao                     goodsDao;
	/**
	 * Reassigned by each background loader before it builds its query, so two loaders running at
	 * once share this field.
	 */
	private QueryBuilder<Goods>          goodsQuery;
	/**
	 * Row index of the goods last opened in GoodsDetailActivity; onActivityResult for request 2005
	 * replaces the row at this index with the edited goods.
	 */
	private int                          selectedPosition;
	private GetGoodsTask2                queryTask;

	/**
	 * Created in a field initializer with no Looper argument, so it runs on the looper of the
	 * thread that constructs the fragment. Scan results and the loaders' completion messages are
	 * all handled here, in the order they were queued.
	 */
	private Handler                      handler             = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Message 11 carries a scanned code in obj. The code is written into the search box,
			// then matched either on the server or against the local barcode and item_subid
			// fields.
			case 11:
				BaseApplication.getInstance().playRingtone();
				String content = message.obj.toString();
				searchEditText.setText(content);
				// Same server-or-local test as performSearch; a null dbConnection forces the local
				// path even when the network is up.
				if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational() && dbConnection != null) {  //有网络且服务器连接正常
					// The code goes in as the third argument with mode 2, and android.R.attr.type
					// is the tag that the SQL_GOODS_CODE branch of resultListener compares
					// result.getType() against. The reply is therefore handled there rather than
					// here.
					new GetGoodsTask2(dbConnection, "", content, "", "", branch.getBranch_no(), 2, android.R.attr.type).execute();
				} else { //搜索本地货品编码字段
					List<Goods> goodses;
					// Exact equality on barcode or item_subid with no limit. Unlike the keyword
					// loaders, this runs on the handler's thread rather than a background thread.
					goodses = goodsDao.queryBuilder()
	                    .whereOr(GoodsDao.Properties.Barcode.eq(content), GoodsDao.Properties.Item_subid.eq(content))
	                    .list();
					// With exactly one match, the item either goes straight to loading with stock
					// or, while syncing is set, replaces the list. Zero or several
					// matches, including an empty result, are passed to pickGoods.
					if (goodses.size() == 1) {
						if (!AppConfig.syncing) {
							SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodses.get(0), dbConnection, branch, android.R.attr.type, supcust);
						} else {
							showGoods(goodses);
						}
					} else {
						SaleGoodsHelper.pickGoods(goodses, getActivity(), dbConnection, branch, android.R.attr.type, supcust);
					}
				}
				break;
			// Sent by each background loader right after loadStockQty. loadStockQty posts its
			// addAll runnable first, and this handler runs messages in order, so the goods are
			// already in goodsList when the adapter is notified here.
			case 111: //缺省加载本地销售商品
				dismissProgressDialog();
				goodsAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 通过onEvent方法接收返回数据
	 */
	private EventSubscriber              resultListener      = new EventSubscriber() {

		                                                         // Receives every Result posted on the bus for this
		                                                         // subscriber and branches on result.getCode(). The
		                                                         // codes are distinct strings, so each result matches
		                                                         // at most one branch.
		                                                         @Subscribe
		                                                         public void onEvent(Result result) {

																	 //判断用户是否有浏览商品权限
			                                                         if (BaseApplication.getInstance().getSettings().getBoolean(
					                                                         "SP_USER_RIGHT", false)) {
				                                                         // The goods-view permission is checked only when the
				                                                         // SP_USER_RIGHT setting is true; with it false or
				                                                         // absent, every result is processed.
				                                                         if (!BaseApplication.getInstance().getPermission().isGoods_look()) {
					                                                         showToast("当前用户无浏览商品操作权限");
					                                                         return;
				                                                         }
			                                                         }

			                                                         // SQL_SUCCESS reports the connection test. On
			                                                         // success the connection is kept and a keyword-less
			                                                         // query with mode 4 and type 0 is started, whose
			                                                         // goods the SQL_GOODS branch accepts. On failure the
			                                                         // first 200 local goods are shown instead.
			                                                         if ("SQL_SUCCESS".equals(result.getCode())) {

			                                                         	 //拉取所有可销售商品档案
				                                                         if (result.isSuccess()) {  //测试数据库连接是否正常
					                                                         dbConnection = result.getConn();
					                                                         // Empty keyword in mode 4 with type 0, the same mode
					                                                         // and type performSearch uses, so the reply lands in
					                                                         // the SQL_GOODS branch below.
					                                                         queryTask = new GetGoodsTask2(dbConnection, "", "", "", "", branch
							                                                         .getBranch_no(), 4, 0);
					                                                         queryTask.execute();
				                                                         } else {
					                                                         // Local fallback when the server connection fails.
					                                                         // It follows the same load, stock fill and message
					                                                         // 111 sequence as the offline start-up load in
					                                                         // onCreateView.
					                                                         new Thread(new Runnable() {
						                                                         @Override
						                                                         public void run() {
							                                                         goodsQuery = goodsDao.queryBuilder();
													                                 List<Goods> goodses = goodsQuery.limit(200).list();
													                                 loadStockQty(goodses);
														                             handler.sendEmptyMessage(111);

						                                                         }
					                                                         }).start();
				                                                         }

			                                                         }

			                                                         // Keyword search replies of type 0 are appended
			                                                         // rather than replacing the list. performSearch
			                                                         // clears goodsList before it issues a query so that
			                                                         // results don't pile up.
			                                                         if ("SQL_GOODS".equals(result.getCode())) {
				                                                         //搜索指定关键字商品档案
				                                                         if (result.getType() == 0) {
					                                                         dismissProgressDialog();
					                                                         goodsList.addAll(result.getGoodses());
					                                                         goodsAdapter.notifyDataSetChanged();
				                                                         }
			                                                         }

			                                                         // Reply to a scanned-code query started by message
			                                                         // 11. It applies the same rule as the local lookup
			                                                         // there: one match is loaded with stock unless
			                                                         // AppConfig.syncing is set, and any other count goes
			                                                         // to pickGoods.
			                                                         if ("SQL_GOODS_CODE".equals(result.getCode())) {
				                                                         //搜索指定条码货号商品档案
				                                                         if (result.getType() == android.R.attr.type) {
					                                                         dismissProgressDialog();
					                                                         List<Goods> goodses = result.getGoodses();
					                                                         if (goodses.size() == 1) {
						                                                         if (!AppConfig.syncing) {
							                                                         SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodses.get(0),
								                                                         dbConnection, branch, android.R.attr.type, supcust);
						                                                         } else {
							                                                         showGoods(goodses);
						                                                         }
					                                                         } else {
						                                                         SaleGoodsHelper.pickGoods(goodses, getActivity(),
							                                                         dbConnection, branch, android.R.attr.type, supcust);
					                                                         }
				                                                         }
			                                                         }

			                                                         // Replaces the whole list with the returned goods,
			                                                         // unlike SQL_GOODS, which appends.
			                                                         if ("SQL_GOODS_ID".equals(result.getCode())) {
				                                                         if (result.getType() == android.R.attr.type) {
					                                                         //搜索货品详细ID信息成功
					                                                         dismissProgressDialog();
					                                                         showGoods(result.getGoodses());
				                                                         }
			                                                         }

		                                                         }
	                                                         };

	                                                         @Override
	                                                         public void onCreate(final Bundle savedInstanceState) {
		                                                         super.onCreate(savedInstanceState);
		                                                         // Loads the rights of the logged-in user.
		                                                         UserRightHelper.applyUserRights(BaseApplication.getInstance().getCurrentUser().getUser_no());
	                                                         }

	                                                         @Override
	                                                         public View onCreateView(final LayoutInflater layoutInflater,
			                                                         final ViewGroup viewGroup, final Bundle savedInstanceState) {

		                                                         final View view;
		                                                         // Inflated with a null parent, so layout parameters
		                                                         // from a container are not applied to the root view.
		                                                         view           = layoutInflater.inflate(R.layout.fragment_goods_list, null);

		                                                         //注册EventBus
		                                                         EventBusHelper.register(this, resultListener);

		                                                         // The search box is reset to empty on every view
		                                                         // creation, so a recreated view starts with no
		                                                         // keyword.
		                                                         searchEditText = (EditText) view.findViewById(R.id.et_text);
		                                                         searchEditText.setHint(getString(R.string.goods_list_search_hint));
		                                                         searchEditText.setText("");
		                                                         searchButton   = (Button) view.findViewById(R.id.btn_search);
		                                                         scanButton     = (Button) view.findViewById(R.id.btn_code);
		                                                         goodsListView  = (ListView) view.findViewById(R.id.lv_goods);

		                                                         // The scan button is only made visible here; with
		                                                         // scanning disabled its visibility stays as the
		                                                         // layout defines it.
		                                                         if (AppConfig.scanEnabled) {
			                                                         scanButton.setVisibility(View.VISIBLE);
		                                                         }

		                                                         EventBusHelper.register(this, resultListener);
		                                                         // goodsDao must be set before the offline loader
		                                                         // below starts, because that thread reads it.
		                                                         goodsDao       = this.daoSession.getGoodsDao();
																 // 设置货品列表适配器
		                                                         goodsAdapter   = new GoodsListAdapter(getActivity(), goodsList);
		                                                         goodsListView.setAdapter(goodsAdapter);

																 // 网络不可用或处于离线状态
		                                                         if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational()) {
																	 // 本地销售商品加载到列表
			                                                         progressDialog.show();
			                                                         // The query and the per-item stock lookups run off
			                                                         // the UI thread; the progress dialog shown above is
			                                                         // dismissed by message 111.
			                                                         new Thread(new Runnable() {
				                                                         @Override
				                                                         public void run() {
					                                                         goodsQuery = goodsDao.queryBuilder();
					                                                         List<Goods> goodses = goodsQuery.limit(200).list();
					                                                         loadStockQty(goodses);
					                                                         handler.sendEmptyMessage(111);

				                                                         }
			                                                         }).start();

		                                                         }

		                                                         bindListeners();


		                                                         return view;
	                                                         }

	                                                         /**
	                                                          * Replaces the whole list content, clearing before
	                                                          * adding, and refreshes the adapter. It is used for
	                                                          * exact or detail matches where earlier rows should
	                                                          * not stay.
	                                                          */
	                                                         private void showGoods(List<Goods> goodses) {
		                                                         goodsList.clear();
		                                                         goodsList.addAll(goodses);
		                                                         goodsAdapter.notifyDataSetChanged();
	                                                         }

	                                                         private void bindListeners() {
		                                                         /**
		                                                          * 货品信息列表子项点击事件
		                                                          */
		                                                         goodsListView
				                                                         .setOnItemClickListener(new AdapterView.OnItemClickListener() {

				                                                         public void onItemClick(final AdapterView<?> goodsListViewAdapter,
						                                                         final View view, final int position, final long id) {

					                                                         // The position is used as an index into goodsList
					                                                         // directly, which relies on the adapter showing
					                                                         // goodsList in the same order.
					                                                         final Goods goods = goodsList.get(position);
					                                                         selectedPosition = position;
					                                                         Bundle bundle = new Bundle();
					                                                         bundle.putParcelable("product", goods);
					                                                         try {
						                                                         // Request code 2005 is the one onActivityResult
						                                                         // checks to put the edited goods back into the list.
						                                                         startActivityForResultWithAnimation(getActivity(), GoodsDetailActivity.class, bundle, 2005);
					                                                         } catch (Exception e) {
						                                                         e.printStackTrace();
					                                                         }
				                                                         }
			                                                         });

		                                                         searchButton.setOnClickListener(new View.OnClickListener() {

			                                                         public void onClick(final View v) {
				                                                         performSearch();
			                                                         }
		                                                         });

		                                                         // Request code 1001 routes the scanner's result
		                                                         // through onActivityResult into handler message 11.
		                                                         scanButton.setOnClickListener(new View.OnClickListener() {
			                                                         public void onClick(View v) {
																		 //打开扫描界面扫描条形码或二维码
				                                                         Intent openCameraIntent = new Intent();
				                                                         openCameraIntent.setClass(getActivity(), MipcaActivityCapture.class);
				                                                         openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                                                         startActivityForResult(openCameraIntent, 1001); //start the result activity
			                                                         }
		                                                         });

		                                                         /**
		                                                          * 输入回车立即搜索关键字商品资料
		                                                          */
		                                                         searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			                                                         @Override
			                                                         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				                                                         // Only the IME search action is consumed by
				                                                         // returning true; any other action returns false so
				                                                         // the default editor handling still runs.
				                                                         boolean result = true;
				                                                         switch (actionId) {
				                                                         case EditorInfo.IME_ACTION_SEARCH:
					                                                         performSearch();
					                                                         break;
				                                                         default:
					                                                         result = false;
				                                                         }

				                                                         return result;
			                                                         }
		                                                         });


	                                                         }

	                                                         /**
	                                                          * 搜索货品档案
	                                                          */
	                                                         private void performSearch() {

	                                                         	//判断用户是否有浏览商品权限
		                                                         if (BaseApplication.getInstance().getSettings().getBoolean(
				                                                         "SP_USER_RIGHT", false)) {
			                                                         // Same permission rule as resultListener: it is
			                                                         // enforced only when SP_USER_RIGHT is true.
			                                                         if (!BaseApplication.getInstance().getPermission().isGoods_look()) {
				                                                         showToast("当前用户无浏览商品操作权限");
				                                                         return;
			                                                         }
		                                                         }
		                                                         final String keyword;
		                                                         // Wrapped in % for an SQL LIKE substring match; for
		                                                         // example, typing cola yields %cola%, which matches
		                                                         // any of the five fields containing cola. The same
		                                                         // wrapped keyword is sent to the server task.
		                                                         keyword = "%" + searchEditText.getText().toString() + "%";
		                                                         // Cleared first because both result paths append:
		                                                         // SQL_GOODS through addAll, and loadStockQty through
		                                                         // its posted addAll.
		                                                         goodsList.clear();
		                                                         goodsAdapter.notifyDataSetChanged();

		                                                         GoodsDialogUtil.hideKeyboard(getActivity());
		                                                         //清除输入框焦点
		                                                         searchEditText.clearFocus();

		                                                         //判断网络是否连接。
		                                                         if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational()
				                                                         && dbConnection != null) {
			                                                         // Mode 4 with type 0, so the reply is handled by the
			                                                         // SQL_GOODS branch of resultListener.
			                                                         queryTask = new GetGoodsTask2(dbConnection, keyword, "", "", "", branch
					                                                         .getBranch_no(), 4, 0);
			                                                         queryTask.execute();
		                                                         } else {
			                                                         // Unlike the server path, this path shows the
			                                                         // progress dialog itself; message 111 dismisses it
			                                                         // after the goods are added.
			                                                         progressDialog.show();
			                                                         new Thread(new Runnable() {
				                                                         @Override
				                                                         public void run() {
					                                                         goodsQuery = goodsDao.queryBuilder();
					                                                         // Any of the five fields may match, and the result
					                                                         // is capped at 200 rows, the same cap as the
					                                                         // start-up load.
					                                                         goodsQuery
			                                                                         .whereOr(GoodsDao.Properties.Barcode.like(keyword),
			                                                                         GoodsDao.Properties.Goodsname.like(keyword),
					                                                                         GoodsDao.Properties.Item_subid.like(keyword),
					                                                                         GoodsDao.Properties.GoodsPY.like(keyword),
					                                                                         GoodsDao.Properties.Spec.like(keyword)
			                                                                         ).limit(200);
					                                                         List<Goods> goodses = goodsQuery.list();
					                                                         loadStockQty(goodses);
					                                                         handler.sendEmptyMessage(111);

				                                                         }
			                                                         }).start();
		                                                         }
	                                                         }

	                                                         /**
	                                                          * 查询库存数量并添加到货品列表
	                                                          */
	                                                         private void loadStockQty(List<Goods> goodses) {
		                                                         StockDao stockDao;
		                                                         stockDao = daoSession.getStockDao();
		                                                         boolean hasUnit;
		                                                         // With SP_STOCK_HAS_UNIT on, a stock row must also
		                                                         // have the goods' own unit or the unit *; with it
		                                                         // off, only item and branch must match.
		                                                         hasUnit = BaseApplication.getInstance().getSettings()
			                                                         .getBoolean("SP_STOCK_HAS_UNIT", false);
		                                                         QueryBuilder<Stock> stockQuery;
		                                                         // One or two stock queries are run for each goods,
		                                                         // count then list, so a 200-row result costs up to
		                                                         // 400 queries on the calling thread.
		                                                         for (Goods goods : goodses) {
			                                                         if (hasUnit) {
				                                                         stockQuery = stockDao.queryBuilder()
					                                                         .where(StockDao.Properties.Item_id.eq(goods.getItem_id()),
							                                                         StockDao.Properties.Branch_no.eq(branch.getBranch_no()),
							                                                         stockDao.queryBuilder().or(StockDao.Properties.Unit.eq(goods.getUnit()), StockDao.Properties.Unit.eq("*")));
			                                                         } else {
				                                                         stockQuery = stockDao.queryBuilder()
					                                                         .where(StockDao.Properties.Item_id.eq(goods.getItem_id()),
							                                                         StockDao.Properties.Branch_no.eq(branch.getBranch_no()));
			                                                         }
			                                                         // Only the first matching stock row is used. Goods
			                                                         // with no stock row for this branch keep whatever
			                                                         // qty they already had.
			                                                         if (stockQuery.count() > 0) {
				                                                         goods.setQty(stockQuery.list().get(0).getStock_qty());
			                                                         }
		                                                         }
		                                                         final List<Goods> loadedGoodses = goodses;
		                                                         // Posted to the handler because this method runs on
		                                                         // background threads. The loaders send message 111
		                                                         // after this call returns, so the adapter refresh
		                                                         // always comes after this addAll.
		                                                         handler.post(new Runnable() {
			                                                         @Override
			                                                         public void run() {
				                                                         goodsList.addAll(loadedGoodses);
			                                                         }
		                                                         });
	                                                         }

	                                                         /**
	                                                          * 将商品添加到货品列表顶部
	                                                          */
	                                                         public void addGoodsToTop(List<Goods> list) {
		                                                         for (Goods goods : list) {
			                                                         goodsList.add(0, goods);
		                                                         }
		                                                         goodsAdapter.notifyDataSetChanged();
	                                                         }

	                                                         /**
	                                                          * Exposes the handler so other components can queue
	                                                          * messages such as 11 with a code in obj and have it
	                                                          * looked up here.
	                                                          */
	                                                         public Handler getHandler() {
		                                                         return handler;
	                                                         }

	                                                         @Override
	                                                         public void onActivityResult(int requestCode, int resultCode, Intent data) {
		                                                         super.onActivityResult(requestCode, resultCode, data);
		                                                         // Any result other than RESULT_OK, including a
		                                                         // cancelled scan or detail screen, leaves the list
		                                                         // unchanged.
		                                                         if (resultCode == Activity.RESULT_OK) {
			                                                         if (requestCode == 2005) {
				                                                         // The edited goods is read under the extra key good
				                                                         // and written back at selectedPosition. This relies
				                                                         // on goodsList still holding the same row there as
				                                                         // when the detail screen was opened.
				                                                         Goods goods = data.getParcelableExtra("good");
				                                                         goodsList.remove(selectedPosition);
				                                                         goodsList.add(selectedPosition, goods);
				                                                         goodsAdapter.notifyDataSetChanged();
			                                                         }

																	 //扫描二维码/条形码回传
			                                                         if (requestCode == 1001) {
				                                                         Bundle bundle = data.getExtras();
				                                                         Message message = new Message();
				                                                         message.what = 11;
				                                                         message.obj  = bundle.getString("result");
				                                                         handler.sendMessage(message);
			                                                         }
		                                                         }
	                                                         }

                                                         }
