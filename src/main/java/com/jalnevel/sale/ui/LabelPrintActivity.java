/*
 * Shows one goods record at a time, found by scanning or typing a barcode or by picking it from a
 * search screen, and prints it as labels, holds it in a temporary export table, or exports that
 * table to a file. Barcodes from the soft keyboard, the search button, the camera screen and the
 * hardware scanner all become a `handler` message with `what` 11. That message leads either to a
 * remote `GetGoodsTask2` query or to a local greenDAO query. Remote results and local follow-ups
 * come back through `eventSubscriber`, which ends in `pickGoods` and `fillGoodsInfo`.
 * `selectedGoods` and `selectedKeys` are parallel lists, seeded from the calling screen and
 * returned to it on back.
 */
package com.jalnevel.sale.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.mylibrary.PrintConnect;
import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.ExportTemporary;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bluetooth.BluetoothPrinter;
import com.jalnevel.sale.dao.ExportTemporaryDao;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.PrintTemplate;
import com.jalnevel.sale.util.WifiPrinter;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.hy.export.exporter.FileExporter;
import com.jalnevel.hy.export.util.FileNameUtil;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *    说明：标签打印
 */
public class LabelPrintActivity extends BaseActivity {
	private PrintConnect printConnect;
	private GoodsDao goodsDao;
	/**
	 * Filled from the launching intent's "list" extra and handed back under the same key in
	 * `handleBack`; each index matches the same index in `selectedKeys`.
	 */
	private ArrayList<Goods> selectedGoods = new ArrayList<>();
	/**
	 * Keys built by `GoodsDialogUtil.buildGoodsKey`, kept in the same order as `selectedGoods` so
	 * that `indexOf` on a key finds the matching goods.
	 */
	private List<String> selectedKeys = new ArrayList<>();
	private QueryBuilder<Goods> goodsQuery;
	/**
	 * Goods currently shown on the form; null until something is picked and again after
	 * `clearForm`, which `onPrint` and `onTemporary` check first.
	 */
	private Goods goods;
	private ScanEvent scanEvent;
	private String lastScanCode = "";
	/**
	 * Set on each scan message and stamped onto goods newly added in `onTemporary`.
	 */
	String operationTime;

	private BatteryInfoBroadcastReceiver batteryReceiver;
	private int batteryPercent; // 电量百分比
	/**
	 * Counts down in `sendRunnable` while multiple copies go to `printConnect` one at a time.
	 */
	private int printRemaining; // 待打印数量
	/**
	 * Snapshot of `goods` taken by `onPrint`, so queued sends keep printing it even if the form
	 * changes in between.
	 */
	private Goods printGoods; // 待打印商品

	// 视图组件
	private TextView itemNoText, nameText, categoryText, brandText, addressText, specText,supplyText;
	private TextView unitText, costMoneyText, sellMoneyText,vipMoneyText, inputMoneyText;
	private EditText countEdit, codeEdit;
	private  List<ExportTemporary> exportList;
	private ExportTemporaryDao exportTemporaryDao;
	private Button codeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A null `printConnect` later sends `onPrint` down the Bluetooth or WiFi branch. With
		// `scanEnabled` false it exists only when `AppConfig.updated` is true; with `scanEnabled`
		// true the camera button is shown and no `ScanEvent` is made.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_print);
		loadIntentData();
		setTopBarTitle(getString(R.string.label_print_tile));
		setSubmitText("选择商品");

		itemNoText = (TextView) findViewById(R.id.tv_itemno);
		codeEdit = (EditText) findViewById(R.id.et_code);
		nameText = (TextView) findViewById(R.id.tv_name);
		categoryText = (TextView) findViewById(R.id.tv_category);
		brandText = (TextView) findViewById(R.id.tv_brand);
		supplyText=(TextView)findViewById(R.id.tv_supply);
		addressText = (TextView) findViewById(R.id.tv_address);
		specText = (TextView) findViewById(R.id.tv_guige);
		unitText = (TextView) findViewById(R.id.tv_unit);
		costMoneyText = (TextView) findViewById(R.id.tv_cost_money);
		sellMoneyText = (TextView) findViewById(R.id.tv_sell_money);
		inputMoneyText = (TextView) findViewById(R.id.tv_input_money);
		vipMoneyText = (TextView) findViewById(R.id.tv_vip_money);
		countEdit = (EditText) findViewById(R.id.et_count);
		codeButton = (Button) findViewById(R.id.btn_code);
		if (!AppConfig.scanEnabled) {
			if (AppConfig.updated) {
				printConnect = new PrintConnect(this);
			}
		} else {
			codeButton.setVisibility(View.VISIBLE);
		}
		batteryReceiver = new BatteryInfoBroadcastReceiver();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// at once; `batteryPercent` stays 0 until that first delivery.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);// 注册电量变化广播接收器
		registerReceiver(batteryReceiver, intentFilter);
		if (!AppConfig.scanEnabled) {
			// 11 is the same `what` value that `handler` treats as a scanned barcode.
			scanEvent = new ScanEvent(this, handler, 11);
		}

		goodsDao = daoSession.getGoodsDao();
		exportTemporaryDao=daoSession.getExportTemporaryDao();
		goodsQuery = goodsDao.queryBuilder();

		bindListeners();
		EventBusHelper.register(this, eventSubscriber);
		// `dbConnection` stays null until an SQL_SUCCESS event sets it, and until then scans use
		// the local goods table.
		if (NetworkUtils.isNetworkAvailable(this)&&!BaseApplication.getInstance().isProbational()) {
			connectDatabase();
		}
	}

	// 获取上级页面已选择的商品
	private void loadIntentData() {
		Intent intent = getIntent();
		// Requires the launching intent to carry extras with a "list" parcelable array.
		selectedGoods = intent.getExtras().getParcelableArrayList("list");
		selectedKeys = GoodsDialogUtil.getKeys(selectedGoods); // key列表，对比重复用
	}

	private void bindListeners() {
		// Both the keyboard search action and the search button post the typed text as a `what` 11
		// message, so typing goes through the same path as scanning.
		codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Message msg = new Message();
					msg.what = 11;
					msg.obj = codeEdit.getText().toString();
					handler.sendMessage(msg);
					flag = true;
				}
				return flag;
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppConfig.autoSave = false;
				Message msg = new Message();
				msg.what = 11;
				msg.obj = codeEdit.getText().toString();
				handler.sendMessage(msg);
			}
		});
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(getActivity(), MipcaActivityCapture.class);
				openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1001 is matched in `onActivityResult`, which turns the returned
				// "result" string into a scan message.
				startActivityForResult(openCameraIntent, 1001);
			}
		});
	}

	/**
	 * A single match fills the form at once; otherwise the user picks from a list dialog before
	 * `fillGoodsInfo` runs.
	 */
	private void pickGoods(final List<Goods> goodsList) {
		if (goodsList.size() == 1) {
			goods = goodsList.get(0);
			fillGoodsInfo();
		} else {
			// 扫描得到多个商品时列表选择
			DialogHelper.showGoodsListDialog(getActivity(), goodsList,
					new DialogHelper.ItemCallback() { // 弹出列表选择框
						@Override
						public void onItemSelect(int position) {
							goods = goodsList.get(position);
							fillGoodsInfo();
						}
					});
		}
	}

	private void fillGoodsInfo() {
		// Attaches the entity to the session, so related data can be read from it when it came
		// from a parcel or a remote query.
		goods.__setDaoSession(daoSession);
		codeEdit.setText(goods.getBarcode());
		nameText.setText(goods.getGoodsname());
		itemNoText.setText(goods.getItem_subid());
		costMoneyText.setText(goods.getInprice() + "");
		specText.setText(goods.getSpec());
		inputMoneyText.setText(goods.getOutprice2() + "");
		vipMoneyText.setText(goods.getVipprice() + "");
		sellMoneyText.setText(goods.getOutprice() + "");
		addressText.setText(goods.getProduct_area());
		unitText.setText(goods.getUnit());
		supplyText.setText(goods.getSupcust_name());
		categoryText.setText(goods.getItem_clsname());
		if (!TextUtils.isEmpty(goods.getItem_brand_no())) {
			brandText.setText(goods.getItem_brand_name());
		} else {
			brandText.setText("");
		}
		// If this goods was already held, the count box shows its held count cast to int, e.g. 2.0
		// becomes "2"; otherwise the box keeps whatever it held before.
		if (selectedKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
			int index = selectedKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
			Goods existGoods = selectedGoods.get(index);
			countEdit.setText("" + (int) existGoods.getCount());
		}
	}

	BluetoothAdapter bluetoothAdapter;

	/**
	 * Checks the selection and count, builds the label text, then chooses the output. A live
	 * `PrintConnect` stream takes bitmaps; otherwise the "SP_PRINT_CONNECT_TYPE" setting picks
	 * Bluetooth (0) or WiFi (any other value).
	 */
	public void onPrint(View view) {
		//特殊机型 需要 用蓝牙
		boolean isSpecial=Build.MODEL.equals("fars82_wet_v113_jb5")
		&&Build.VERSION.RELEASE.equals("4.2.2")
				&&Build.MANUFACTURER.equals("alps");
		// Only on this exact model, release and manufacturer is the Bluetooth adapter switched on
		// here.
		if(isSpecial){
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
		}
		if (goods == null) {
			showToast("请选择商品");
			return;
		}
		String countStr = countEdit.getText().toString();
		if (TextUtils.isEmpty(countStr)) {
			showToast("请输入打印数量");
			return;
		}
		int num = Integer.parseInt(countStr);
		if (num == 0) {
			showToast("打印数量不能为0");
			return;
		}
		printRemaining = num;
		printGoods = goods;
		final List<String> lines = new ArrayList<>();
		// Copies are separated by a line of carriage returns, none after the last one; e.g. num 3
		// gives label, separator, label, separator, label.
		for (int i = 0; i < num; i++) {
			lines.addAll(PrintTemplate.buildGoodsLabel(goods)); // 填加文本模板格式
			if (num > 1 && i != num - 1) {
				List<String> enterList = new ArrayList<String>();
				enterList.add("\r\r\r\r");
				lines.addAll(enterList);
			}
		}
		final List<String> printList = new ArrayList<>(lines);

		// This path sends bitmaps, not `printList`, and refuses to print below 20% battery.
		if (printConnect != null && printConnect.getos() != null) { // 无线打印
			if (batteryPercent < 20) {
				showToast("电量少于20%，无法打印~！");
			} else {
				if (num == 1) {
					printConnect.send(PrintTemplate.buildGoodsLabelBitmap(goods));
				} else if (num > 1) {
					// More than one copy goes through `sendRunnable`, which spaces the sends
					// instead of issuing them all at once.
					handler.postDelayed(sendRunnable, 0);
				}
			}
		} else { // 蓝牙/网口
			int type = BaseApplication.getInstance().getSettings().getInt("SP_PRINT_CONNECT_TYPE", 0);
			if (type == 0) { // 蓝牙
				boolean blueprint = BaseApplication.getInstance().getSettings().getBoolean("SP_LABEL_BLUE_PRINT", false);
				// When "SP_LABEL_BLUE_PRINT" is set, printing is handed to `PrintCodeActivity`
				// with the count and goods; otherwise the stored `BluetoothPrinter` prints the
				// text lines, and without one the user is sent to the connection screen.
				if (blueprint) {
					Bundle bundle = new Bundle();
					bundle.putInt("num", num);
					bundle.putParcelable("goods", goods);
					startActivityWithAnimation(PrintCodeActivity.class, bundle);
				} else {
					BluetoothPrinter printer = BaseApplication.getInstance().getBluetoothPrinter();
					if (printer != null) {
						printer.printLines(printList);
					} else {
						startActivityWithAnimation(PrintConnectActivity.class);
					}
				}
			} else { // Wifi
				// The reachability check and sending run off the UI thread, so the failure toast
				// is posted back with `runOnUiThread`.
				new Thread(new Runnable() {
					@Override
					public void run() {
						WifiPrinter wifiPrinter = new WifiPrinter(LabelPrintActivity.this);
						if (wifiPrinter.isReachable()) {
							wifiPrinter.printLines(printList);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LabelPrintActivity.this,"设备连接失败，请重新连接！",Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		}

	}
    /**
     * Holds the shown goods with the typed count: it updates the count of an already held entry or
     * appends a new one to both parallel lists, writes one export row and clears the form.
     */
    public void onTemporary(View view){

		if (goods == null) {
			showToast("请先选择商品");
			return;
		}
		String countStr = countEdit.getText().toString();
		if (TextUtils.isEmpty(countStr)) {
			showToast("请输入打印数量");
			return;
		}
		// Only the literal "0" is refused here; the count is parsed as a double, so "1.5" is
		// accepted.
		if(countStr.equals("0")){
			showToast("打印数量不能为0");
			return;
		}
		// 判断是否已选择过
		if (selectedKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
			int index = selectedKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
			Goods existGoods = selectedGoods.get(index);
			existGoods.setCount(Double.parseDouble(countStr));
		} else {
			selectedKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
			goods.setCount(Double.parseDouble(countStr));
			goods.setOptime(operationTime);
			selectedGoods.add(goods);
		}
		// 暂存到导出表（导出时取出），同一商品只留一行
		ExportTemporary kept = exportTemporaryDao.queryBuilder().where(ExportTemporaryDao.Properties.Item_id.eq(goods.getItem_id()),
				ExportTemporaryDao.Properties.Barcode.eq(goods.getBarcode()), ExportTemporaryDao.Properties.Unit.eq(goods.getUnit())).unique();
		exportTemporaryDao.insertOrReplace(new ExportTemporary(kept == null ? null : kept.getId(), goods.getItem_id(),
				goods.getItem_subid(), goods.getBarcode(), goods.getGoodsname(), goods.getGoodsPY(), goods.getUnit(),
				goods.getProduct_area(), goods.getSpec(), goods.getSupcust_no(), goods.getSupcust_name(), goods.getItem_brand_no(),
				goods.getItem_brand_name(), goods.getItem_clsname(), goods.getUnit_factor(), Double.parseDouble(countStr),
				goods.getPrice(), goods.getInprice(), goods.getOutprice(), goods.getOutprice2(), goods.getVipprice(),
				goods.getIn_rate(), goods.getSale_rate(), goods.getType(), goods.getPeriod(), goods.getRemark()));
		// Resets the form and nulls `goods`, so the next hold needs a new selection.
		clearForm();
	}

	@Override
	public void handleBack() {
		Intent intent = new Intent();
		intent.putExtra("list", selectedGoods);
		setResult(RESULT_OK, intent);
		finishWithAnimation();
	}
    //导出文件
	public void onExport(View view) {
		// `exportList` is loaded before the dialog, so the first choice can empty the table and
		// still export the rows already read.
		exportList = new ArrayList<>();
		exportList = exportTemporaryDao.loadAll();
		DialogHelper.showTwoButtonDialog(this, "提醒", "导出后是否清除暂存的数据?", new DialogHelper.OkCallback() {
			@Override
			public void onSure() {
				// Runs before the export thread starts; the file is written from the in-memory
				// list.
				exportTemporaryDao.deleteAll();
				if (exportList != null && exportList.size() > 0) {
					final FileExporter exporter = new FileExporter();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String fileName = AppConfig.goodsDataPath + FileNameUtil.createFileName();
								if (exporter.export(LabelPrintActivity.this, AppConfig.saleDbPath,
										22, "FILE_FORMAT", "EXPORT", fileName, exportList)) {
									// Success sends 200 and an IOException 400; a false result
									// sends no message.
									handler.sendEmptyMessage(200);
								}
							} catch (IOException e) {
								e.printStackTrace();
								ErrorLogger.writeErrorLog(e, "billtasklog.txt");
								handler.sendEmptyMessage(400);
							}
						}
					}).start();
				}

			}
		}, new DialogHelper.OkCallback() {
			@Override
			public void onSure() {
				// Second choice: same export, but the temporary table is left as it is.
				if (exportList != null && exportList.size() > 0) {
					final FileExporter exporter = new FileExporter();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String fileName = AppConfig.goodsDataPath + FileNameUtil.createFileName();
								if (exporter.export(LabelPrintActivity.this, AppConfig.saleDbPath,
										22, "FILE_FORMAT", "EXPORT", fileName, exportList)) {
									handler.sendEmptyMessage(200);
								}
							} catch (IOException e) {
								e.printStackTrace();
								ErrorLogger.writeErrorLog(e, "billtasklog.txt");
								handler.sendEmptyMessage(400);
							}
						}
					}).start();
				}
			}
		});
	}


	/**
	 * Runs on the main thread: 11 carries a barcode, while 200 and 400 report export success and
	 * failure from the export threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 11: // 扫码获取商品信息
					BaseApplication.getInstance().playRingtone();
					operationTime = DateUtils.currentDateTime();
					try {
						final String code = msg.obj.toString();
						lastScanCode = code;
						// Online, not on probation and connected means a remote lookup by barcode;
						// otherwise the local table is queried by barcode.
						if (NetworkUtils.isNetworkAvailable(LabelPrintActivity.this)&&!BaseApplication.getInstance().isProbational()
								&& dbConnection != null) {
							progressDialog.show();
							GetGoodsTask2 goodsTask = new GetGoodsTask2(dbConnection,
									"", code, "", "", branch.getBranch_no(),
									2, 0);
							goodsTask.execute();
						} else {
							goodsQuery = goodsDao.queryBuilder();
							goodsQuery.where(GoodsDao.Properties.Barcode.eq(code));
							final List<Goods> goodsList = goodsQuery.list();
							// Without syncing, local matches go through `showGoodsChooser` and
							// then `searchGoodsByItem`; during syncing they are filled in
							// directly.
							if(!AppConfig.syncing){
								showGoodsChooser(goodsList);
							}else{
								pickGoods(goodsList);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 200:
					dismissProgressDialog();
					showToast("导出成功");
					break;
				case 400:
					dismissProgressDialog();
					showToast("导出失败");
					break;
			}
		}
	};

	/**
	 * Sends one bitmap of `printGoods`, decrements the counter and re-posts itself after 2200 ms;
	 * e.g. three copies are sent at 0, 2200 and 4400 ms, and the run at 6600 ms finds 0 and stops.
	 */
	private Runnable sendRunnable = new Runnable() {
		@Override
		public void run() {
			if (printRemaining == 0) {
				handler.removeCallbacks(sendRunnable);
			}
			if (printRemaining > 0) {
				// With no `printConnect`, nothing is sent and nothing is re-posted, so the chain
				// ends.
				if (printConnect != null) {
					printConnect.send(PrintTemplate.buildGoodsLabelBitmap(printGoods));
					printRemaining--;
					handler.postDelayed(sendRunnable, 2200);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (printConnect != null) {
			printConnect.stop();
		}
		// Pairs with the registration in `onCreate`.
		unregisterReceiver(batteryReceiver);
	}

	public class BatteryInfoBroadcastReceiver extends BroadcastReceiver { // 接收电量变化的广播
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				batteryPercent = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				// Scales the raw level to a percentage; e.g. level 45 with scale 50 gives 90.
				batteryPercent = batteryPercent * 100 / scale;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is forwarded to `ScanConnect` before normal key handling.
		ScanConnect.receive(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				Bundle bundle = data.getExtras();
				Message msg = new Message();
				msg.what = 11;
				msg.obj = bundle.getString("result");
				handler.sendMessage(msg);
			}
			// 2018 is the request code from `onSubmit`; the picked goods arrives as the "goods"
			// extra.
			if (requestCode == 2018) {
				goods = data.getParcelableExtra("goods");
				fillGoodsInfo();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The scanner is released when the screen stops and rebuilt in `onRestart`, which only
		// follows an `onStop`.
		if(scanEvent!=null){
			scanEvent.scan_stop();
			scanEvent=null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Same condition as in `onCreate`, so the scanner comes back only in the mode that created
		// it.
		if(!AppConfig.scanEnabled){
			scanEvent = new ScanEvent(this, handler, 11);
		}
	}

	private void clearForm() {
		codeEdit.setText("");
		nameText.setText("");
		itemNoText.setText("");
		costMoneyText.setText("");
		specText.setText("");
		inputMoneyText.setText("");
		vipMoneyText.setText("");
		sellMoneyText.setText("");
		addressText.setText("");
		unitText.setText("");
		supplyText.setText("");
		categoryText.setText("");
		brandText.setText("");
		// Count defaults to 1 for the next selection.
		countEdit.setText("1");
		goods = null;
	}


	@Override
	public void onSubmit(View view) {
		startActivityForResultWithAnimation(GoodsSearchActivity.class, null, 2018);
	}

	/**
	 * Receives results posted on the event bus: SQL_SUCCESS stores or reports the connection,
	 * SQL_GOODS_CODE answers a barcode lookup, SQL_GOODS_ID answers an item lookup, and SQL_PRINT
	 * and plain strings are shown as toasts.
	 */
	private EventSubscriber eventSubscriber = new EventSubscriber() {
		@Subscribe
		public void onEvent(Result result) {
			if ("SQL_SUCCESS".equals(result.getCode())) { // 数据库连接结果
				if (result.isSuccess()) {
					dbConnection = result.getConn();
				} else {
					dismissProgressDialog();
					showSnackbar(getCurrentFocus());
				}
			}
			if ("SQL_GOODS_CODE".equals(result.getCode())) { // 扫码更新商品信息
				dismissProgressDialog();
				final List<Goods> goodsList = result.getGoodses();
				// One remote barcode match is refreshed by item id unless syncing; several go to
				// the chooser dialog.
				if (goodsList.size() == 1) {
					if(!AppConfig.syncing){
						searchGoodsByItem(goodsList.get(0));
					}else{
						pickGoods(goodsList);
					}
				} else {
					showGoodsChooser(goodsList);
				}
			}
			if ("SQL_GOODS_ID".equals(result.getCode())) { // 更新商品信息
				dismissProgressDialog();
				final List<Goods> goodsList = result.getGoodses();
				pickGoods(goodsList);
			}
			if ("SQL_PRINT".equals(result.getCode())) { // 商品打印
				dismissProgressDialog();
				showToast(result.getMsg());
			}
		}

		@Subscribe
		public void onEvent(String string) {
			dismissProgressDialog();
			showToast(string);
		}
	};

	/**
	 * An empty list only shows a toast; a picked row is looked up again by item id.
	 */
	private void showGoodsChooser(final List<Goods> goodsList) {
		if (goodsList.size() > 0) {
			DialogHelper.showGoodsListDialog(this, goodsList,
					new DialogHelper.ItemCallback() { // 弹出列表选择框
						@Override
						public void onItemSelect(int position) {
							searchGoodsByItem(goodsList.get(position));
						}
					});
		} else {
			showToastRes(R.string.toast_search_goods);
		}
	}

	/**
	 * Online lookup uses the unit and item id. Offline, all local rows with the same item id are
	 * posted as an SQL_GOODS_ID result, so `eventSubscriber` hands them to `pickGoods`, the same
	 * step as the remote path.
	 */
	private void searchGoodsByItem(Goods goods) {
		if (NetworkUtils.isNetworkAvailable(this)&&!BaseApplication.getInstance().isProbational()
				&& dbConnection != null) {
			GetGoodsTask2 goodsTask = new GetGoodsTask2(dbConnection,
					goods.getUnit(), "", goods.getItem_id(), "", branch.getBranch_no(),
					1, 1);
			goodsTask.execute();
		} else {
			GoodsDao goodsDao = daoSession.getGoodsDao();
			List<Goods> goodses = goodsDao.queryBuilder()
					.where(GoodsDao.Properties.Item_id.eq(goods.getItem_id())).list();
			Result result = new Result();
			result.setCode("SQL_GOODS_ID");
			result.setType(android.R.attr.type);
			result.setGoodses(goodses);
			EventBusHelper.getInstance().post(result);
		}
	}
}
