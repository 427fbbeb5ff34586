/*
 * Lets the user find a goods record by barcode and change its unit and four prices on the remote
 * database, then copies the new values into the local greenDAO table. Hardware scans, camera scans
 * and the search key on the code field each post message 11 to scanHandler. scanHandler queries
 * through GetGoodsTask2 when a connection exists and the local table otherwise. resultListener
 * receives task results as Result events, settles on currentGoods and fills the editable unit and
 * price fields. onSubmit sends the edited values only if at least one differs from currentGoods,
 * and a successful SQL_GOODS_UPDATE reply with flag 0 updates the local row before the screen
 * closes.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.task.UpdateGoodsTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 重设商品信息
 */
public class ModifyGoodsActivity extends BaseActivity {

    private EditText oldCodeInput;
    private EditText unitInput;
    /**
     * The four price fields map to the inprice, outprice, vipprice and outprice2 fields of Goods;
     * costMoneyInput is the one bound to outprice2.
     */
    private EditText inputMoneyInput;
    private EditText sellMoneyInput;
    private EditText vipMoneyInput;
    private EditText costMoneyInput;

    private TextView itemNoView;
    private TextView codeView;
    private TextView nameView;
    private TextView categoryView;
    private TextView brandView;
    private TextView supplyView;
    private TextView addressView;
    private TextView specView;

    private Button scanButton;

    /**
     * Cached in onCreate; onSubmit reads the current user's number from it as the last update
     * parameter.
     */
    private BaseApplication application;

    /**
     * Only created when AppConfig.scanEnabled is false. It is given scanHandler and code 11, and
     * it is stopped in onDestroy.
     */
    private ScanEvent scanEvent;

    private String pendingBarcode = "";

    private GoodsDao goodsDao;
    /**
     * Rebuilt before each local lookup, because where() on a greenDAO QueryBuilder keeps adding
     * conditions to the same builder.
     */
    private QueryBuilder<Goods> goodsQuery;
    /**
     * Null until a lookup settles on a goods. Its stored values are the baseline that onSubmit
     * compares the edits against.
     */
    private Goods currentGoods; // 当前选中的商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_goods);

        setTopBarTitle(getString(R.string.setting_goods));
        setSubmitText(getString(R.string.app_button_save));

        inputMoneyInput = (EditText) findViewById(R.id.et_input_money);
        sellMoneyInput = (EditText) findViewById(R.id.et_sell_money);
        vipMoneyInput = (EditText) findViewById(R.id.et_vip_money);
        costMoneyInput = (EditText) findViewById(R.id.et_cost_money);

        oldCodeInput = (EditText) findViewById(R.id.et_oldcode);
        unitInput = (EditText) findViewById(R.id.et_unit);
        itemNoView = (TextView) findViewById(R.id.tv_itemno);
        codeView = (TextView) findViewById(R.id.tv_code);
        nameView = (TextView) findViewById(R.id.tv_name);
        categoryView = (TextView) findViewById(R.id.tv_category);
        brandView = (TextView) findViewById(R.id.tv_brand);
        supplyView = (TextView) findViewById(R.id.tv_supply);
        addressView = (TextView) findViewById(R.id.tv_address);
        specView = (TextView) findViewById(R.id.tv_guige);

        scanButton = (Button) findViewById(R.id.btn_code);

        application = BaseApplication.getInstance();

        // When AppConfig.scanEnabled is false, ScanEvent handles scanning; when it is true, the
        // camera scan button is shown instead.
        if (!AppConfig.scanEnabled) {
            scanEvent = new ScanEvent(this, scanHandler, 11);
        } else {
            scanButton.setVisibility(View.VISIBLE);
        }

        goodsDao = daoSession.getGoodsDao();
        goodsQuery = goodsDao.queryBuilder();

        // Registration comes before the connection request, so the listener is in place for the
        // SQL_SUCCESS result that sets dbConnection. Without a network, or in probational mode,
        // dbConnection stays null and only local lookups happen.
        EventBusHelper.register(this, resultListener);
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            connectDatabase();
        }

        bindListeners();
    }

    private void bindListeners() {
        oldCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The typed code goes down the same message 11 path as a scan; returning true
                // consumes the search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 设置不能自动保存
                    AppConfig.autoSave = false;
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = oldCodeInput.getText().toString();
                    scanHandler.sendMessage(msg);
                    return true;
                }
                return false;
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(getActivity(), MipcaActivityCapture.class);
                openCameraIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The camera result returns through onActivityResult with request code 1001.
                startActivityForResult(openCameraIntent, 1001);
            }
        });
    }

    /**
     * Built during activity construction, so messages are handled on the UI thread's looper.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    BaseApplication.getInstance().playRingtone();
                    try {
                        // Any exception in this block, for example a null msg.obj from a camera
                        // result without a result extra, is printed and the scan is ignored.
                        String barcode = msg.obj.toString();
                        pendingBarcode = barcode;
                        // Each scan replaces the code field and starts a new lookup. The unit and
                        // price fields keep the previous goods' values until a new selection calls
                        // showGoodsInfo.
                        oldCodeInput.setText(barcode);
                        // With a network, a non-probational app and a connection, GetGoodsTask2
                        // searches remotely by barcode and nothing is selected here. Otherwise the
                        // local table is queried at once.
                        if (NetworkUtils.isNetworkAvailable(ModifyGoodsActivity.this)
                                && !BaseApplication.getInstance().isProbational() && dbConnection != null) {
                            GetGoodsTask2 task = new GetGoodsTask2(dbConnection, "", barcode,
                                    "", "", branch.getBranch_no(), 2, 0);
                            task.execute();
                        } else {
                            goodsQuery = goodsDao.queryBuilder();
                            goodsQuery.where(GoodsDao.Properties.Barcode.eq(barcode));
                            final List<Goods> goodsList = goodsQuery.list();
                            // While AppConfig.syncing is true, a single local hit is selected
                            // directly. Otherwise the chooser dialog is shown even for one hit,
                            // and an empty result gives a toast.
                            if (!AppConfig.syncing) {
                                showGoodsChooser(goodsList);
                            } else {
                                selectGoods(goodsList);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each Result has a single code and these code strings all differ, so at most one of the
     * separate if blocks runs per event.
     */
    private EventSubscriber resultListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) { // 处理result
            if ("SQL_SUCCESS".equals(result.getCode())) { // 连接数据库
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                } else {
                    dismissProgressDialog();
                    showSnackbar(getCurrentFocus());
                }
            }

            if ("SQL_GOODS_CODE".equals(result.getCode())) { // 条码查询
                dismissProgressDialog();
                final List<Goods> goodsList = result.getGoodses();
                // A single remote hit goes to queryGoodsDetail, or to direct selection while
                // syncing. Any other count, including zero, goes to the chooser.
                if (goodsList.size() == 1) {
                    if (!AppConfig.syncing) {
                        queryGoodsDetail(goodsList.get(0));
                    } else {
                        selectGoods(goodsList);
                    }
                } else {
                    showGoodsChooser(goodsList);
                }
            }

            if ("SQL_GOODS_ID".equals(result.getCode())) {
                dismissProgressDialog();
                final List<Goods> goodsList = result.getGoodses();
                selectGoods(goodsList);
            }

            if ("SQL_GOODS_UPDATE".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // The reply starts with a numeric flag before the first comma. Unlike the
                    // flag, the toast shows the whole message with the flag still in it.
                    String str = result.getMsg();
                    String[] arr = str.split(",");
                    int flag = Integer.parseInt(arr[0]);
                    showToast(result.getMsg());
                    // Flag 0 copies the submitted values into the one local row that matches the
                    // barcode, item sub id, item id and unit of currentGoods. The match uses the
                    // old unit, because currentGoods itself is not changed; if zero or several
                    // rows match, nothing is written.
                    if (flag == 0) {
                        GoodsDao goodsDao = daoSession.getGoodsDao();
                        goodsQuery = goodsDao
                                .queryBuilder()
                                .where(GoodsDao.Properties.Barcode.eq(currentGoods.getBarcode()),
                                        GoodsDao.Properties.Item_subid.eq(currentGoods.getItem_subid()),
                                        GoodsDao.Properties.Item_id.eq(currentGoods.getItem_id()),
                                        GoodsDao.Properties.Unit.eq(currentGoods.getUnit()));
                        List<Goods> goodsList = goodsQuery.list();
                        if (goodsList.size() == 1) { // 同步本地商品数据
                            Goods oldGoods = goodsList.get(0);
                            // Values are read again from the input fields when the reply arrives.
                            // Double.valueOf throws NumberFormatException for text that is not a
                            // number, such as an empty field.
                            oldGoods.setUnit(unitInput.getText().toString().trim());
                            oldGoods.setInprice(Double.valueOf(inputMoneyInput.getText().toString().trim()));
                            oldGoods.setVipprice(Double.valueOf(vipMoneyInput.getText().toString().trim()));
                            oldGoods.setOutprice(Double.valueOf(sellMoneyInput.getText().toString().trim()));
                            oldGoods.setOutprice2(Double.valueOf(costMoneyInput.getText().toString().trim()));
                            ModifyGoodsActivity.this.goodsDao.insertOrReplace(oldGoods);
                        }
                    }
                    // The screen closes on every successful reply, whatever the flag.
                    finishWithAnimation();
                } else {
                    showToast(result.getMsg());
                }
            }
        }

        @Subscribe
        public void onEvent(String message) {
            dismissProgressDialog();
            showToast(message);
        }
    };

    // 显示商品信息
    private void showGoodsInfo() {
        // Requires a non-null currentGoods; both callers set it immediately before the call.
        itemNoView.setText(currentGoods.getItem_subid());
        codeView.setText(currentGoods.getBarcode());
        nameView.setText(currentGoods.getGoodsname());

        unitInput.setText(currentGoods.getUnit()); // 单位
        // onSubmit compares against the same String.valueOf text. A price shown as 12.5 must stay
        // exactly 12.5 to count as unchanged.
        inputMoneyInput.setText(String.valueOf(currentGoods.getInprice())); // 进价
        vipMoneyInput.setText(String.valueOf(currentGoods.getVipprice())); // 会员价
        sellMoneyInput.setText(String.valueOf(currentGoods.getOutprice())); // 零售价
        costMoneyInput.setText(String.valueOf(currentGoods.getOutprice2()));

        // Category and brand are set only when their numbers are present. Otherwise these views
        // are cleared.
        if (!TextUtils.isEmpty(currentGoods.getItem_clsno())) {
            categoryView.setText(currentGoods.getItem_clsname());
        } else {
            categoryView.setText("");
        }
        supplyView.setText(currentGoods.getSupcust_name());
        if (!TextUtils.isEmpty(currentGoods.getItem_brand_no())) {
            brandView.setText(currentGoods.getItem_brand_name());
        } else {
            brandView.setText("");
        }
        addressView.setText(currentGoods.getProduct_area());
        specView.setText(currentGoods.getSpec());
    }

    /**
     * With a connection, a pick here starts the detail query rather than setting currentGoods
     * directly. Without one, the picked local goods is selected.
     */
    private void showGoodsChooser(final List<Goods> goodsList) {
        if (goodsList.size() > 0) {
            DialogHelper.showGoodsListDialog(ModifyGoodsActivity.this, goodsList, new DialogHelper.ItemCallback() {
                @Override
                public void onItemSelect(int index) {
                    final Goods selectedGoods = goodsList.get(index);
                    queryGoodsDetail(selectedGoods);
                }
            });
        } else {
            showToastRes(R.string.toast_search_goods);
        }
    }

    /**
     * Exactly one goods is selected at once. Otherwise the list dialog opens, and the picked entry
     * becomes currentGoods with no further detail query.
     */
    private void selectGoods(final List<Goods> goodsList) {
        if (goodsList.size() == 1) {
            currentGoods = goodsList.get(0);
            showGoodsInfo();
        } else {
            DialogHelper.showGoodsListDialog(getActivity(), goodsList, new DialogHelper.ItemCallback() {
                @Override
                public void onItemSelect(int index) {
                    currentGoods = goodsList.get(index);
                    showGoodsInfo();
                }
            });
        }
    }

    /**
     * Without a connection the given goods becomes currentGoods directly. With one, GetGoodsTask2
     * runs again keyed by unit, item id and branch number, and currentGoods is not changed here.
     */
    private void queryGoodsDetail(Goods goods) {
        if (dbConnection == null) {
            currentGoods = goods;
            showGoodsInfo();
            return;
        }
        GetGoodsTask2 getGoodsTask2 = new GetGoodsTask2(dbConnection,
                goods.getUnit(), "", goods.getItem_id(), "", branch.getBranch_no(),
                1, 1);
        getGoodsTask2.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key code is handed to ScanConnect first, and then the normal key handling runs.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSubmit(View v) {
        if (currentGoods == null) {
            showToast("请选择商品");
            return;
        }

        // The price-modify permission only applies when the SP_USER_RIGHT setting is true; when it
        // is false or missing, no permission is checked.
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", Boolean.valueOf(false)) &&
                !BaseApplication.getInstance().getPermission().isPrice_modify()) {
            showToast("当前用户无此操作权限");
            return;
        }

        // The comparison is textual, on trimmed input. With a stored inprice of 12.5, typing 12.50
        // differs from the text 12.5 and counts as a change, and a null unit compares as the text
        // null.
        String old_unit = String.valueOf(currentGoods.getUnit());
        String old_input = String.valueOf(currentGoods.getInprice());
        String old_vip = String.valueOf(currentGoods.getVipprice());
        String old_sell = String.valueOf(currentGoods.getOutprice());
        String old_cost = String.valueOf(currentGoods.getOutprice2());
        // flag is true only when all five values are unchanged, and in that case nothing is sent.
        boolean flag = old_unit.equals(unitInput.getText().toString().trim()) &&
                old_input.equals(inputMoneyInput.getText().toString().trim()) &&
                old_vip.equals(vipMoneyInput.getText().toString().trim()) &&
                old_sell.equals(sellMoneyInput.getText().toString().trim()) &&
                old_cost.equals(costMoneyInput.getText().toString().trim());

        // Saving needs a network, a non-probational app and a live dbConnection; otherwise only
        // the offline toast is shown.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()
                && dbConnection != null) {
            if (flag) {
                showToastRes(R.string.toast_modify_null);
            } else {
                progressDialog.show();
                // Parameters are keyed by position 1 to 8: item sub id, unit, barcode, input
                // price, sell price, the outprice2 value, VIP price and user number. The VIP price
                // comes after the outprice2 value, not in field order.
                Map<Integer, String> params = new HashMap<>();
                params.put(1, currentGoods.getItem_subid());
                params.put(2, unitInput.getText().toString().trim());
                params.put(3, currentGoods.getBarcode());
                params.put(4, inputMoneyInput.getText().toString().trim());
                params.put(5, sellMoneyInput.getText().toString().trim());
                params.put(6, costMoneyInput.getText().toString().trim());
                params.put(7, vipMoneyInput.getText().toString().trim());
                params.put(8, application.getCurrentUser().getUser_no());

                UpdateGoodsTask task = new UpdateGoodsTask(dbConnection, params);
                task.execute();
            }
        } else {
            showToast("现在处于离线状态，无法修改");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.scanEvent != null)
            this.scanEvent.scan_stop();

        // Removes queued scan messages so that none reaches the handler after the activity is
        // destroyed.
        scanHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK camera scan is forwarded. Its result extra becomes message 11, just
        // like a hardware scan.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: // 照相扫码获得的值
                    Bundle bundle = data.getExtras();
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = bundle.getString("result");
                    scanHandler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
