/*
 * Lets a user create goods records, or edit one passed in as the "goods" extra, and save them
 * through background database tasks. onCreate registers an event subscriber and requests a
 * database connection; results arrive as Result events, which store the connection, fill the form
 * from a barcode lookup, or react to a save. Picker screens return supplier, category, unit,
 * color, size and brand through onActivityResult, and scanned barcodes arrive as handler messages
 * with what == 11. Before each save, validateForAdd or validateForEdit copies the form into the
 * shared goods field. Goods saved successfully collect in addedGoods and go back to the caller as
 * "product".
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Brand;
import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.Color;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Size;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.Unit;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.task.AddGoodsTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 类描述：商品添加页面
 */
public class GoodsAddActivity extends BaseActivity
{

	/**
	 * Form inputs. Each validate method reads them once, through readInputs, into the *Value
	 * string fields.
	 */
	private EditText codeEdit, nameEdit, costMoneyEdit, sellMoneyEdit, vipMoneyEdit, inputMoneyEdit, specEdit, addressEdit, itemNoEdit,
			dayEdit;
	private ImageButton searchButton;
	private Button codeButton;
	private TextView brandText, typeText, supplyText, unitText, categoryText, colorText, sizeText;

	/**
	 * The record being built or edited. Edit mode replaces it with the parcelled extra. After a
	 * successful save with continueAdding == 1 it becomes a new Goods, so the instance already
	 * stored in addedGoods is not overwritten by the next entry.
	 */
	private Goods goods = new Goods();

	/**
	 * Codes of the picked color and size; the text views show the names. An empty string means
	 * none picked, which lets validateForEdit call equals on them without a null check.
	 */
	private String colorNo = "", sizeNo = "";
	/**
	 * "0" saves as a new record and "1" as an edit. The value is passed unchanged to AddGoodsTask
	 * and only switches to "1" in initViews when the intent has extras.
	 */
	private String editMode = "0";// 编辑模式
	/**
	 * Every goods the save result reported with status "0", in save order. handleBack and the
	 * finish-after-save path return this list as "product".
	 */
	private List<Goods> addedGoods = new ArrayList<Goods>();
	/**
	 * typeIndex is the position in onType's list (0 plain, 1 weighed, 2 clothing, 3 batch) and is
	 * stored with goods.setType. continueAdding is 1 when the form should reset after a save and 0
	 * when the page should finish.
	 */
	private int typeIndex = 0, continueAdding;
	/**
	 * Selections from the picker screens. They start as empty beans, so their getters can be empty
	 * until the user picks something; the validate methods test them with TextUtils.isEmpty.
	 */
	private Supcust supplier = new Supcust();
	private Unit unit = new Unit();
	private Category category = new Category();
	private Brand brand = new Brand();
	private LinearLayout clothLayout, batchLayout;

	/**
	 * Created only when AppConfig.scanEnabled is false. It posts scans to handler with what == 11,
	 * and onStop and onRestart release and rebuild it.
	 */
	private ScanEvent scanEvent;
	
	private String goodsNameValue, itemNoValue, barcodeValue, addressValue, specValue, costValue, sellValue, vipValue, inputValue, dayValue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_add);
		// With scanEnabled true, the scan button shown in initViews takes this role instead, going
		// through onZxingScan.
		if (!AppConfig.scanEnabled)
		{
			scanEvent = new ScanEvent(this, handler, 11);
		}
		// The subscriber must be registered before connectDatabase runs, so that the SQL_SUCCESS
		// event carrying dbConnection is received.
		EventBusHelper.register(this, eventHandler);
		connectDatabase();// 连接数据库
		initViews();
	}

	private void initViews()
	{
		setTopBarTitle(getString(R.string.main_btn_goods));
		clothLayout = (LinearLayout) findViewById(R.id.ll_cloth);
		batchLayout = (LinearLayout) findViewById(R.id.ll_batch);
		codeEdit = (EditText) findViewById(R.id.et_code);
		nameEdit = (EditText) findViewById(R.id.et_name);
		costMoneyEdit = (EditText) findViewById(R.id.et_cost_money);
		sellMoneyEdit = (EditText) findViewById(R.id.et_sell_money);
		inputMoneyEdit = (EditText) findViewById(R.id.et_input_money);
		vipMoneyEdit = (EditText) findViewById(R.id.et_vip_money);
		specEdit = (EditText) findViewById(R.id.et_guige);
		addressEdit = (EditText) findViewById(R.id.et_address);
		itemNoEdit = (EditText) findViewById(R.id.et_itemno);
		dayEdit = (EditText) findViewById(R.id.et_day);

		searchButton = (ImageButton) findViewById(R.id.ib_search);
		brandText = (TextView) findViewById(R.id.tv_brand);
		typeText = (TextView) findViewById(R.id.tv_type);
		supplyText = (TextView) findViewById(R.id.tv_supply);
		unitText = (TextView) findViewById(R.id.tv_unit);
		categoryText = (TextView) findViewById(R.id.tv_category);
		colorText = (TextView) findViewById(R.id.tv_color);
		sizeText = (TextView) findViewById(R.id.tv_size);
		codeButton = (Button) findViewById(R.id.btn_code);

		if (AppConfig.scanEnabled)
		{
			codeButton.setVisibility(View.VISIBLE);
		}

		// Any extras at all put the page in edit mode. The cancel button is hidden because
		// onAddCancel always validates as an add, and the item number is locked.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			itemNoEdit.setEnabled(false);
			goods = extras.getParcelable("goods");
			fillFormFromGoods();
			editMode = "1";
		}
	}

	private void fillFormFromGoods()
	{
		
		// Binds the parcelled entity to the activity's daoSession before its getters are read.
		goods.__setDaoSession(daoSession);
		codeEdit.setText(goods.getBarcode());
		nameEdit.setText(goods.getGoodsname());
		itemNoEdit.setText(goods.getItem_subid());
		// Numbers are shown as Java renders them, for example 12.0 becomes "12.0". validateForEdit
		// compares the inputs with this same form, so an untouched price counts as unchanged.
		costMoneyEdit.setText(goods.getOutprice2() + "");
		specEdit.setText(goods.getSpec());
		inputMoneyEdit.setText(goods.getInprice() + "");
		vipMoneyEdit.setText(goods.getVipprice() + "");
		sellMoneyEdit.setText(goods.getOutprice() + "");
		addressEdit.setText(goods.getProduct_area());
		dayEdit.setText(goods.getPeriod() + "");
		supplyText.setText(goods.getSupcust_name());
		// Empty rather than null keeps the later comparison with unitText workable.
		unitText.setText(goods.getUnit() == null ? "" : goods.getUnit());
		categoryText.setText(goods.getItem_clsname());
		sizeText.setText(goods.getSize_no());
		brandText.setText(goods.getItem_brand_name());
		colorText.setText(goods.getColor_no());
		colorNo = goods.getColor_no() == null ? "" : goods.getColor_no();
		sizeNo = goods.getSize_no() == null ? "" : goods.getSize_no();
		typeIndex = goods.getType();

		// Only types 2 and 3 have extra panels; type 0 leaves the label empty.
		switch (goods.getType())
		{
		case 1:
			typeText.setText("称重商品");
			break;
		case 2:
			typeText.setText("服装鞋类");
			findViewById(R.id.ll_cloth).setVisibility(View.VISIBLE);
			break;
		case 3:
			typeText.setText("管理批号");
			findViewById(R.id.ll_batch).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key code is also passed to the scanner library, and normal key handling still runs
		// afterwards.
		ScanConnect.receive(keyCode);// 扫描枪接受事件
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (scanEvent != null)
			scanEvent.scan_stop();
		// Drops any pending scan message, so handleMessage cannot touch the views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	public void onZxingScan(View view)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), MipcaActivityCapture.class);
		// Request code 1001 is matched in onActivityResult, which passes the scanned text on
		// through handler.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1001);
	}

	public void onSearch(View view)
	{
		showProgressDialog(R.string.query_ing);
		// The lookup runs only with a network, a non-probational app instance and a live
		// connection; otherwise the progress dialog is closed straight away. The task's result
		// event is recognised by code SQL_GOODS_ADD_GOODS and type 99.
		if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational() && dbConnection != null)
		{
			new GetGoodsTask2(dbConnection, "", codeEdit.getText().toString(), "", "", "", 5, 99).execute();
		}
		else
		{
			dismissProgressDialog();
			showToast("当前无网络");
		}
	}

	/**
	 * "Save and add another": it always validates as an add and sets continueAdding to 1, so a
	 * successful result clears the form instead of finishing.
	 */
	public void onAddCancel(View view)
	{
		if (validateForAdd())
		{
			continueAdding = 1;
			// With no connection yet, validation still writes the form into goods, but nothing is
			// sent.
			if (dbConnection != null)
			{
				progressDialog.show();
				new AddGoodsTask(dbConnection, goods, user.getUser_no(), editMode).execute();
			}
		}
	}

	/**
	 * Snapshots every EditText into fields so the validation and comparison steps all use the same
	 * values.
	 */
	private void readInputs()
	{
		goodsNameValue = nameEdit.getText().toString();
		itemNoValue = itemNoEdit.getText().toString();
		barcodeValue = codeEdit.getText().toString();
		addressValue = addressEdit.getText().toString();
		specValue = specEdit.getText().toString();
		costValue = costMoneyEdit.getText().toString();
		sellValue = sellMoneyEdit.getText().toString();
		vipValue = vipMoneyEdit.getText().toString();
		inputValue = inputMoneyEdit.getText().toString();
		dayValue = dayEdit.getText().toString();
	}

	public void onAddSure(View view)
	{
		// The same AddGoodsTask handles both modes; only the validator differs and editMode is
		// passed through.
		if (editMode.equals("0"))
		{// 添加商品
			if (validateForAdd())
			{
				continueAdding = 0;
				if (dbConnection != null)
				{
					progressDialog.show();
					new AddGoodsTask(dbConnection, goods, user.getUser_no(), editMode).execute();
				}
			}
		}
		else
		{
			if (validateForEdit())
			{
				continueAdding = 0;
				if (dbConnection != null)
				{
					progressDialog.show();
					new AddGoodsTask(dbConnection, goods, user.getUser_no(), editMode).execute();
				}
			}
		}
	}

	// 计量单位
	public void onUnit(View view)
	{
		startActivityForResultWithAnimation(UnitListActivity.class, null, 2006);
	}

	// 颜色
	public void onColor(View view)
	{
		startActivityForResultWithAnimation(ColorListActivity.class, null, 2007);
	}

	// 尺码
	public void onSize(View view)
	{
		startActivityForResultWithAnimation(SizeListActivity.class, null, 2008);
	}

	// 品牌
	public void onBrand(View view)
	{
		startActivityForResultWithAnimation(BrandListActivity.class, null, 2009);
	}

	// 商品类型
	public void onType(View view)
	{
		// The array position becomes typeIndex, so its order must match the type numbers used in
		// fillFormFromGoods.
		final String[] types = new String[]
		{ "普通商品", "称重商品", "服装鞋类", "管理批号类" };
		DialogHelper.showListDialog(this, "", types, new DialogHelper.ItemCallback()
		{

			@Override
			public void onItemSelect(int position)
			{
				typeText.setText(types[position]);
				typeIndex = position;
				switch (position)
				{
				// Cases 0 and 1 both hide both panels; a weighed item has no extra fields here.
				case 0:
					batchLayout.setVisibility(View.GONE);
					clothLayout.setVisibility(View.GONE);
					break;
				case 1:
					batchLayout.setVisibility(View.GONE);
					clothLayout.setVisibility(View.GONE);
					break;
				case 2:
					batchLayout.setVisibility(View.GONE);
					clothLayout.setVisibility(View.VISIBLE);
					break;
				case 3:
					batchLayout.setVisibility(View.VISIBLE);
					clothLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
	}

	// 添加供应商
	public void onAddCompany(View v)
	{
		Bundle bundle = new Bundle();
		// "S" is passed to the list screen as its type argument. The chosen supcust comes back
		// under request code 2001.
		bundle.putString("type", "S");
		startActivityForResultWithAnimation(SupplyCustomerListActivity.class, bundle, 2001);
	}

	// 添加类别名称
	public void onAddGategory(View view)
	{
		startActivityForResultWithAnimation(GoodsTypeActivity.class, null, 2005);
	}

	/**
	 * Returns true only after the form has been written into goods. An empty barcode fails last
	 * with its own message. A supplier is required here, while brand and category may stay empty.
	 */
	private boolean validateForAdd()
	{
		readInputs();
		if (!TextUtils.isEmpty(barcodeValue))
		{
			int length = barcodeValue.length();
			for (int i = 0; i < length; i++)
			{
				char c = barcodeValue.charAt(i);
				// Rejects any char from U+4E00 up to, but not including, U+9EAF.
				if (('\u4E00' <= c) && (c < '\u9EAF'))
				{
					showToast("条码不能包含中文");
					return false;
				}
			}
			if (TextUtils.isEmpty(goodsNameValue))
			{
				showToast("商品名称不能为空");
				return false;
			}
			if (TextUtils.isEmpty(supplier.getSupcust_name()))
			{
				showToast("供应商不能为空");
				return false;
			}
			goods.setProduct_area(addressValue);// 产地
			goods.setGoodsname(goodsNameValue);
			goods.setBarcode(barcodeValue);
			goods.setColor_no(colorNo);
			// An add always sets in_rate and sale_rate to 0.0 and remark to "". The edit path sets
			// only remark, so a loaded record keeps its rates.
			goods.setIn_rate(0.0);
			goods.setItem_subid(itemNoValue);

			try
			{
			// Each empty price becomes 0.0 and an empty period becomes 0. Any unparsable number,
			// such as "1,5", aborts the whole validation with a single toast.
			if (TextUtils.isEmpty(inputValue))
			{
				goods.setInprice(0.0);
			}
			else
			{
				goods.setInprice(Double.parseDouble(inputValue));
			}
			if (TextUtils.isEmpty(sellValue))
			{
				goods.setOutprice(0.0);
			}
			else
			{
				goods.setOutprice(Double.parseDouble(sellValue));
			}
			if (TextUtils.isEmpty(costValue))
			{
				goods.setOutprice2(0.0);
			}
			else
			{
				goods.setOutprice2(Double.parseDouble(costValue));
			}
			if (TextUtils.isEmpty(vipValue))
			{
				goods.setVipprice(0.0);
			}
			else
			{
				goods.setVipprice(Double.parseDouble(vipValue));
			}
			if (TextUtils.isEmpty(dayValue))
			{
				goods.setPeriod(0);
			}
			else
			{
				goods.setPeriod(Integer.parseInt(dayValue));
			}
			}
			catch (NumberFormatException e)
			{
				showToast("数字格式不正确");
				return false;
			}
			goods.setType(typeIndex);// 类型
			goods.setSale_rate(0.0);
			goods.setSize_no(sizeNo);
			goods.setSpec(specValue);
			goods.setUnit(unit.getUnit_name());// 单位

			goods.setSupcust_no(supplier.getSupcust_no());// 供应商
			goods.setSupcust_name(supplier.getSupcust_name());

			// No brand code from the picker stores an empty code and name, not null.
			if (TextUtils.isEmpty(brand.getItem_brand_no()))
			{
				goods.setItem_brand_no("");
				goods.setItem_brand_name("");
			}
			else
			{
				goods.setItem_brand_no(brand.getItem_brand_no());
				goods.setItem_brand_name(brand.getItem_brand_name());
			}
			if (TextUtils.isEmpty(category.getItem_clsno()))
			{// 类别
				goods.setItem_clsno("");
				goods.setItem_clsname("");
			}
			else
			{
				goods.setItem_clsno(category.getItem_clsno());
				goods.setItem_clsname(category.getItem_clsname());
			}
			goods.setRemark("");
			return true;
		}
		showToast("商品条码不能为空");
		return false;
	}

	/**
	 * Like validateForAdd, but for a loaded record. If nothing changed it closes the page; it also
	 * checks that the purchase price does not exceed the other three prices; and it keeps the
	 * loaded unit, supplier, brand and category unless new ones were picked.
	 */
	private boolean validateForEdit()
	{
		readInputs();
		if (!TextUtils.isEmpty(barcodeValue))
		{
			int length = barcodeValue.length();
			for (int i = 0; i < length; i++)
			{
				char c = barcodeValue.charAt(i);
				if (('\u4E00' <= c) && (c < '\u9EAF'))
				{
					showToast("条码不能包含中文");
					return false;
				}
			}
			if (TextUtils.isEmpty(goodsNameValue))
			{
				showToast("商品名称不能为空");
				return false;
			}
			// Comparison is by displayed text. For example, a stored outprice of 12.0 is shown as
			// "12.0", so retyping it as "12" counts as a change. A null stored field never equals
			// the input, so it also counts as changed.
			if (addressValue.equals(goods.getProduct_area()) && goodsNameValue.equals(goods.getGoodsname())
					&& barcodeValue.equals(goods.getBarcode()) && colorNo.equals(goods.getColor_no())
					&& inputValue.equals(goods.getInprice() + "") && sellValue.equals(goods.getOutprice() + "")
					&& costValue.equals(goods.getOutprice2() + "") && vipValue.equals(goods.getVipprice() + "")
					&& dayValue.equals(goods.getPeriod() + "") && typeIndex == goods.getType() && sizeNo.equals(goods.getSize_no())
					&& specValue.equals(goods.getSpec()) &&
					unitText.getText().toString().equals(goods.getUnit()) && supplyText.getText().toString().equals(goods.getSupcust_name())
					&&
					brandText.getText().toString().equals(goods.getItem_brand_name()) &&
					categoryText.getText().toString().equals(goods.getItem_clsname()))
			{
				// Nothing to save: the page closes. Any other failed check keeps it open.
				showToast("未做修改");
				finishWithAnimation();
				return false;
			}
			goods.setProduct_area(addressValue);// 产地
			goods.setGoodsname(goodsNameValue);
			goods.setBarcode(barcodeValue);
			goods.setColor_no(colorNo);
			try
			{
			if (TextUtils.isEmpty(inputValue))
			{
				goods.setInprice(0.0);
			}
			else
			{
				goods.setInprice(Double.parseDouble(inputValue));
			}
			if (TextUtils.isEmpty(sellValue))
			{
				goods.setOutprice(0.0);
			}
			else
			{
				goods.setOutprice(Double.parseDouble(sellValue));
			}
			if (TextUtils.isEmpty(costValue))
			{
				goods.setOutprice2(0.0);
			}
			else
			{
				goods.setOutprice2(Double.parseDouble(costValue));
			}
			if (TextUtils.isEmpty(vipValue))
			{
				goods.setVipprice(0.0);
			}
			else
			{
				goods.setVipprice(Double.parseDouble(vipValue));
			}
			if (TextUtils.isEmpty(dayValue))
			{
				goods.setPeriod(0);
			}
			else
			{
				goods.setPeriod(Integer.parseInt(dayValue));
			}
			}
			catch (NumberFormatException e)
			{
				showToast("数字格式不正确");
				return false;
			}
			// Example: inprice 10 with outprice 8 fails this check; inprice 10 with all three
			// prices at 10 passes.
			if (goods.getInprice() > goods.getOutprice())
			{
				showToast("售价不能小于进价");
				return false;
			}
			if (goods.getInprice() > goods.getOutprice2())
			{
				showToast("批发价不能小于进价");
				return false;
			}
			if (goods.getInprice() > goods.getVipprice())
			{
				showToast("会员价不能小于进价");
				return false;
			}
			goods.setType(typeIndex);// 类型
			goods.setSize_no(sizeNo);
			goods.setSpec(specValue);
			// An empty unit bean means no new pick, so the loaded unit stays as it was.
			if (!TextUtils.isEmpty(unit.getUnit_name()))
			{
				goods.setUnit(unit.getUnit_name());// 单位
			}

			if (!TextUtils.isEmpty(supplier.getSupcust_name()))
			{
				goods.setSupcust_no(supplier.getSupcust_no());// 供应商
				goods.setSupcust_name(supplier.getSupcust_name());
			}

			// With no new brand, a loaded brand is kept. Blanks are written only when the record
			// had no brand name either. Category follows the same rule below.
			if (TextUtils.isEmpty(brand.getItem_brand_no()))
			{
				if (TextUtils.isEmpty(goods.getItem_brand_name()))
				{
					goods.setItem_brand_no("");
					goods.setItem_brand_name("");
				}
			}
			else
			{
				goods.setItem_brand_no(brand.getItem_brand_no());
				goods.setItem_brand_name(brand.getItem_brand_name());
			}
			if (TextUtils.isEmpty(category.getItem_clsno()))
			{// 类别
				if (TextUtils.isEmpty(goods.getItem_clsname()))
				{
					goods.setItem_clsno("");
					goods.setItem_clsname("");
				}
			}
			else
			{
				goods.setItem_clsno(category.getItem_clsno());
				goods.setItem_clsname(category.getItem_clsname());
			}
			goods.setRemark("");
			return true;
		}
		showToast("商品条码不能为空");
		return false;
	}

	/**
	 * This Handler is created with the activity, so it runs on the main thread. That makes it
	 * possible to write to codeEdit when a scan arrives from ScanEvent or from onActivityResult.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 11:
				BaseApplication.getInstance().playRingtone();
				// The scanned text replaces the barcode field and then starts the same lookup as
				// the search button; null stands in for the view argument.
				String pm = msg.obj.toString();
				codeEdit.setText(pm);
				onSearch(null);
				break;
			}
		}
	};

	private EventSubscriber eventHandler = new EventSubscriber()
	{

		@Subscribe
		public void onEvent(Result event)
		{
			// Success stores the connection used by every later task. Failure shows a snackbar
			// that stays until dismissed, whose action shows the dialog again and retries
			// connectDatabase.
			if ("SQL_SUCCESS".equals(event.getCode()))
			{
				if (event.isSuccess())
				{
					dbConnection = event.getConn();
				}
				else
				{
					dismissProgressDialog();
					Snackbar.make(findViewById(android.R.id.content), "数据库连接失败", Snackbar.LENGTH_INDEFINITE).setAction("重试", new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							progressDialog.show();
							connectDatabase();
						}
					}).show();
				}
			}

			// 检查条码是否存在
			if ("SQL_GOODS_ADD_GOODS".equals(event.getCode()))
			{
				if (event.getType() == 99)
				{// 查询
					dismissProgressDialog();
					List<Goods> goodsList = event.getGoodses();
					if (goodsList.size() > 0)
					{
						// This local goods hides the field. The lookup only fills the name, spec,
						// origin and unit inputs, and the record being saved stays unchanged.
						Goods goods = goodsList.get(0);
						nameEdit.setText(goods.getGoodsname());
						specEdit.setText(goods.getSpec());
						addressEdit.setText(goods.getProduct_area());
						unitText.setText(goods.getUnit());
						unit = new Unit();
						unit.setUnit_name(goods.getUnit());
					}
				}
			}
			// 添加/编辑商品
			if ("SQL_ADD_GOODS".equals(event.getCode()))
			{
				dismissProgressDialog();
				if (event.isSuccess())
				{
					// The message is expected as "status,text", with the text always toasted. For
					// example, "0,added" shows "added" and, because the status is "0", records the
					// save.
					String[] m = event.getMsg().split(",");
					showToast(m[1]);
					if (m[0].equals("0"))
					{
						// The current goods instance is stored as it is. The reset branch below
						// replaces the field, so this entry is not changed afterwards.
						addedGoods.add(goods);
						if (continueAdding == 1)
						{
							// 清除上次添加记录
							codeEdit.setText("");
							nameEdit.setText("");
							costMoneyEdit.setText("");
							sellMoneyEdit.setText("");
							inputMoneyEdit.setText("");
							vipMoneyEdit.setText("");
							specEdit.setText("");
							brandText.setText("");
							addressEdit.setText("");
							itemNoEdit.setText("");
							// The period resets to "0" rather than empty; both parse to 0.
							dayEdit.setText("0");
							typeText.setText("");
							supplyText.setText("");
							unitText.setText("");
							categoryText.setText("");
							colorText.setText("");
							sizeText.setText("");
							goods = new Goods();
							supplier = new Supcust();
							unit = new Unit();
							category = new Category();
							brand = new Brand();
							colorNo = "";
							sizeNo = "";
							typeIndex = 0;
							clothLayout.setVisibility(View.GONE);
							batchLayout.setVisibility(View.GONE);
						}
						else
						{
							// A single save from onAddSure returns every goods added in this
							// session, not only the last one.
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("product", (ArrayList<? extends Parcelable>) addedGoods);
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finishWithAnimation();
						}
					}
				}
				else
				{
					String error = event.getMsg();
					showToast(error);
				}
			}
		}

		@Subscribe
		public void onEvent(String error)
		{
			dismissProgressDialog();
			showToast(error);
		}
	};

	@Override
	public void handleBack()
	{
		// Back returns RESULT_OK only when something was saved; otherwise the caller gets the
		// default result.
		if (addedGoods.size() > 0)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("product", (ArrayList<? extends Parcelable>) addedGoods);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
		}
		finishWithAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// Each request code matches one picker launched above. The result is read only when
			// resultCode is RESULT_OK.
			if (requestCode == 2001)
			{
				supplier = data.getParcelableExtra("supcust");
				supplyText.setText(supplier.getSupcust_name());
			}
			if (requestCode == 2005)
			{
				category = data.getParcelableExtra("type");
				categoryText.setText(category.getItem_clsname());
			}
			if (requestCode == 2006)
			{
				unit = data.getParcelableExtra("unit");
				unitText.setText(unit.getUnit_name());
			}
			if (requestCode == 2007)
			{
				Color color = data.getParcelableExtra("color");
				colorText.setText(color.getColor_name());
				colorNo = color.getColor_no();
			}
			if (requestCode == 2009)
			{
				brand = data.getParcelableExtra("brand");
				brandText.setText(brand.getItem_brand_name());
			}
			if (requestCode == 2008)
			{
				Size size = data.getParcelableExtra("size");
				sizeText.setText(size.getSize_name());
				sizeNo = size.getSize_no();
			}
			// Scanner results go through the same what == 11 message as hardware scans, so both
			// take the same path: fill the barcode, then search.
			if (requestCode == 1001)
			{
				Bundle bundle = data.getExtras();
				Message msg = new Message();
				msg.what = 11;
				msg.obj = bundle.getString("result");
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The scanner is released whenever the page is hidden. Setting it to null lets onDestroy
		// skip a second stop.
		if (scanEvent != null)
		{
			scanEvent.scan_stop();
			scanEvent = null;
		}

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Rebuilt on the same condition as in onCreate, so a page coming back from the background
		// receives scans again.
		if (!AppConfig.scanEnabled)
		{
			scanEvent = new ScanEvent(this, handler, 11);
		}
	}

}
