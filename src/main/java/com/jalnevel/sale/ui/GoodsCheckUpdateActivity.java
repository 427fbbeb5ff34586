/*
 * Stocktake entry screen for one sheet and shelf, where a barcode from the hardware scanner, the
 * camera capture screen or a typed search is resolved to sheet lines and the chosen line is opened
 * in ModifyStockCountActivity for editing. Background tasks report back as event-bus Result
 * objects, and the code string on each Result picks the branch in eventListener. messageHandler
 * queues scanner input, error toasts, line selection and the final update task. The edit screen
 * gets its context from static AppConfig fields written just before launch, including this
 * handler, whose 11011 branch (the value also stored in AppConfig.checkStatus) runs
 * UpdateCheckInputTask. checkGoodsList and checkKeys are kept index-aligned, so the position of a
 * key is also the position of its line.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.CheckGoodsAdapter2;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.GetCheckGoodsTask;
import com.jalnevel.sale.task.GetGoodsIdByBarcodeTask;
import com.jalnevel.sale.task.GetGoodsTask;
import com.jalnevel.sale.task.UpdateCheckInputTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class GoodsCheckUpdateActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Shelf-number field. Its trimmed text, not the counterNo field, is what the list-loading,
     * goods and update tasks receive.
     */
    private EditText etCounterNo;
    private EditText etTextAlt;
    /**
     * Opens the camera capture screen. Its result comes back in onActivityResult under request
     * code 1001.
     */
    private Button btnCode;

    private ListView lvData;
    private LinearLayout llCounterNo;
    private LinearLayout llSearch;
    protected EditText etText;
    protected Button btnSearch;

    /**
     * The adapter is built over checkGoodsList itself, so the list is only ever mutated in place
     * (clear/addAll/add/remove) and then notifyDataSetChanged refreshes the view.
     */
    private CheckGoodsAdapter2 goodsAdapter;
    private List<CheckGoods> checkGoodsList = new ArrayList<>();
    // 根据条码查出的一组有相同条码的商品
    private List<CheckGoods> selectedGoods = new ArrayList<>();
    // 显示在listview上的商品条码
    private List<String> checkKeys = new ArrayList<>();

    /**
     * Created in onResume only when AppConfig.scanEnabled is false, and it posts scans as message
     * 11. It is stopped and nulled in onPause so the next resume creates a fresh one.
     */
    private ScanEvent scanEvent;
    /**
     * Read from the SHEET_NO intent extra and passed to every background task.
     */
    private String sheetNo;
    // 货架号
    private String counterNo;
    private boolean querying = false;
    // 是否还需要加载盘点商品
    private boolean needSyncGoods = true;
    // 操作类型
    private int opType = 5;
    private String title = "";

    /**
     * 是否需要填写货架号
     */
    private boolean needCounterNo;

    /**
     * Main-thread dispatcher keyed by msg.what: 11 is a scanned barcode, 40 a failed query, 100 a
     * resolved sheet line to edit, and 11011 an edited line to save.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11: {
                    // Removes every other pending message on this handler, not only older scans,
                    // before this barcode is handled.
                    removeCallbacksAndMessages(null);
                    String imei = msg.obj.toString();
                    // While the shelf field has focus, a scan fills the shelf number instead of
                    // starting a goods lookup. Validation of that number happens later, when the
                    // field loses focus.
                    if (etCounterNo.isFocused()) {
                        // 接收到的条码
                        etCounterNo.setText(imei);
                    } else {
                        etText.setText(imei);
                        queryByBarcode(imei);
                    }
                }
                break;
                case 40: {
                    querying = false;
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast("查询出错");
                    }
                }
                break;
                case 100: {
                    // transferStatus 2 lets submitCheckGoods open an already-listed line in edit
                    // mode. If its key is not in checkKeys, the line is opened for adding instead.
                    goodsAdapter.notifyDataSetChanged();
                    CheckGoods item = (CheckGoods) msg.obj;
                    submitCheckGoods(item, 2);
                    break;
                }
                case 11011: {
                    // update
                    CheckGoods item = (CheckGoods) msg.obj;
                    // Sends the shelf field text rather than counterNo. The outcome arrives as an
                    // UPDATE_CHECK_INPUT Result in eventListener.
                    new UpdateCheckInputTask(dbConnection, item, sheetNo,
                            userInfo.getStoreid(), etCounterNo.getText()
                            .toString().trim(), messageHandler, opType).execute();
                    showProgressMessage("正在更新商品数量");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives Result and String events posted by background tasks. Each if-block below matches
     * one Result code, so a given result runs only the block for its own code.
     */
    private EventSubscriber eventListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result result) {
            // Reply to connectDatabase. On success the shared connection is replaced, and on
            // failure a snackbar is shown.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                } else {
                    showSnackbar(getCurrentFocus());
                }

                // Loads the sheet's lines only when the shelf came from the intent, and only once:
                // clearing needSyncGoods keeps later connection events from reloading the list.
                if (!needCounterNo && needSyncGoods) {
                    // 加载盘点商品
                    new GetCheckGoodsTask(dbConnection, userInfo.getStoreid(),
                            sheetNo, etCounterNo.getText().toString().trim(),
                            "", messageHandler, opType, false).execute();
                    needSyncGoods = false;
                }
            }

            if ("GET_CHECKGOOD".equals(result.getCode())) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    // Replaces the contents in place so the adapter keeps the same list, then
                    // rebuilds checkKeys so every position in both lists refers to the same line.
                    checkGoodsList.clear();
                    checkGoodsList.addAll(result.getCheckGoodsList());
                    checkKeys = GoodsDialogUtil.getCheckGoodsKeys(checkGoodsList);
                    goodsAdapter.notifyDataSetChanged();
                } else {
                    // Failures are routed through message 40, which closes the progress dialog and
                    // toasts the message.
                    Message msg = Message.obtain();
                    msg.what = 40;
                    msg.obj = result.getMsg();
                    messageHandler.sendMessage(msg);
                }
            }

            // Reply from GetGoodsTask: the sheet lines that match one goods id.
            if ("GET_GOOD".equals(result.getCode())) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    final List<CheckGoods> goodsList = result.getCheckGoodsList();
                    // A null list means the goods has no line on this sheet. Only when
                    // AppConfig.mode, which openModifyStock sets to opType, equals 6 is the user
                    // offered a new zero-quantity line for the typed barcode, opened in add mode.
                    // Otherwise nothing happens.
                    if (goodsList == null) {
                        if (AppConfig.mode == 6) {
                            DialogHelper.showMessageDialog(getActivity(), "新增",
                                    "此商品不在此盘点单，是否新增盘点记录？", new DialogHelper.OkCallback() {

                                        @Override
                                        public void onSure() {
                                            CheckGoods item = new CheckGoods();
                                            item.setSheet_id(sheetNo);
                                            item.setCounter_no(counterNo);
                                            item.setGoodsId("");
                                            item.setBarcode(etText.getText().toString());
                                            item.setQty("0");
                                            item.setStockqty("0.00");
                                            item.setValidDate("");
                                            item.setPropertyFlag(0);
                                            submitCheckGoods(item, 1);
                                        }
                                    });
                        }
                    } else if (goodsList.size() == 1) {
                        // A single match goes through message 100 rather than straight to
                        // submitCheckGoods, so the list is refreshed before the editor opens.
                        selectedGoods.clear();
                        selectedGoods.addAll(result.getCheckGoodsList());
                        // 只有一个查询结果
                        CheckGoods selectedGoods = GoodsCheckUpdateActivity.this.selectedGoods.get(0);
                        if (selectedGoods != null) {
                            Message msg = Message.obtain();
                            msg.what = 100;
                            msg.obj = selectedGoods;
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        // Several matches: the user picks one, and it goes through message 100 the
                        // same way. The last two flags are opType >= 6 and whether the first
                        // line's shelf differs from counterNo.
                        DialogHelper.showCheckGoodsDialog(GoodsCheckUpdateActivity.this,
                                goodsList, new DialogHelper.ItemCallback() {

                                    @Override
                                    public void onItemSelect(int position) {
                                        CheckGoods goods = goodsList.get(position);
                                        selectedGoods.clear();
                                        selectedGoods.add(goods);
                                        CheckGoods selectedGoods = GoodsCheckUpdateActivity.this.selectedGoods
                                                .get(0);
                                        if (selectedGoods != null) {
                                            Message msg = Message.obtain();
                                            msg.what = 100;
                                            msg.obj = selectedGoods;
                                            messageHandler.sendMessage(msg);
                                        }
                                    }
                                }, opType >= 6, !goodsList.get(0)
                                        .getCounter_no().equals(counterNo));
                    }
                } else {
                    // 查询出错
                    Message msg = Message.obtain();
                    msg.what = 40;
                    msg.obj = result.getMsg();
                    messageHandler.sendMessage(msg);
                }

            }

            // Reply from GetGoodsIdByBarcodeTask. One goods id runs GetGoodsTask at once, and
            // several ids let the user pick first. Either way, the flow continues in the GET_GOOD
            // block above.
            if ("GET_GOOD_ID".equals(result.getCode())) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    final List<CheckGoods> goodsList = result.getCheckGoodsList();
                    if (goodsList == null) {
                        if (AppConfig.mode == 6) {
                            DialogHelper.showMessageDialog(getActivity(), "新增",
                                    "此商品不在此盘点单，是否新增盘点记录？", new DialogHelper.OkCallback() {

                                        @Override
                                        public void onSure() {
                                            CheckGoods item = new CheckGoods();
                                            item.setSheet_id(sheetNo);
                                            item.setCounter_no(counterNo);
                                            item.setGoodsId("");
                                            item.setBarcode(etText.getText().toString());
                                            item.setQty("0");
                                            item.setStockqty("0.00");
                                            item.setValidDate("");
                                            item.setPropertyFlag(0);
                                            submitCheckGoods(item, 1);
                                        }
                                    });
                        }
                    } else if (goodsList.size() == 1) {
                        new GetGoodsTask(dbConnection, userInfo.getStoreid(),
                                sheetNo, goodsList.get(0).getBarcode(),
                                goodsList.get(0).getGoodsId(),
                                etCounterNo.getText().toString().trim(),
                                messageHandler, opType).execute();
                    } else {
                        DialogHelper.showCheckGoodsDialog(GoodsCheckUpdateActivity.this,
                                goodsList, new DialogHelper.ItemCallback() {

                                    @Override
                                    public void onItemSelect(int position) {
                                        CheckGoods item = goodsList.get(position);
                                        new GetGoodsTask(dbConnection,
                                                userInfo.getStoreid(), sheetNo,
                                                item.getBarcode(), item
                                                .getGoodsId(),
                                                etCounterNo.getText().toString()
                                                        .trim(), messageHandler,
                                                opType).execute();
                                    }
                                }, false, false);
                    }
                } else {
                    // 查询出错
                    Message msg = Message.obtain();
                    msg.what = 40;
                    msg.obj = result.getMsg();
                    messageHandler.sendMessage(msg);
                }
            }

            // Reads the static values written by the last openModifyStock. transferStatus 2
            // replaces the line at orderStatus in both lists. For example, editing row 3 removes
            // index 3, inserts the saved goods there and sets checkKeys[3] to its new key. Any
            // other status appends to both lists, so an add started with orderStatus 0 or -1 ends
            // up in the same place.
            if ("UPDATE_CHECK_INPUT".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    showToast("更新成功");
                    if (result.getCheckGoods() != null) {
                        CheckGoods goods = result.getCheckGoods();
                        if (AppConfig.transferStatus == 2) {
                            // 修改
                            checkGoodsList.remove(AppConfig.orderStatus);
                            checkGoodsList.add(AppConfig.orderStatus, goods);
                            String code = GoodsDialogUtil.buildCheckGoodsKey(goods);
                            checkKeys.set(AppConfig.orderStatus, code);
                        } else {
                            // 添加
                            checkKeys.add(GoodsDialogUtil.buildCheckGoodsKey(goods));
                            checkGoodsList.add(goods);
                        }
                        goodsAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast("更新失败" + result.getMsg());
                }
            }
        }

        // Plain string events only close the progress dialog and toast the text.
        @Subscribe
        public void onEvent(String msg) {
            dismissProgressDialog();
            showToast(msg);
        }

    };

    /**
     * initViews must run first, because it reads the intent and sets opType, counterNo and
     * needCounterNo, which the later steps use. The listener is registered before checkLogin so
     * the connection reply is not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);

        initViews();

        EventBusHelper.register(this, eventListener);
        // 连接数据库
        checkLogin();
        bindListeners();

        if (AppConfig.printEnabled) {
            // TYPE_NULL keeps the soft keyboard from opening on the barcode field.
            etText.setInputType(InputType.TYPE_NULL);
        }
        if (this.opType >= 6) {
            setSubmitText("新增");
        }
        if (needCounterNo) {
            etCounterNo.requestFocus();
        } else {
            etText.requestFocus();
        }
    }

    /**
     * Opens the editor in add mode with a blank line: empty barcode and goods id, zero quantities,
     * and the current sheet and shelf.
     */
    @Override
    protected void submitAction() {
        super.submitAction();// 跳转到新增页面
        CheckGoods goods = new CheckGoods();
        goods.setSheet_id(sheetNo);
        goods.setCounter_no(counterNo);
        goods.setGoodsId("");
        goods.setBarcode("");
        goods.setQty("0");
        goods.setStockqty("0.00");
        goods.setValidDate("");
        goods.setPropertyFlag(0);
        submitCheckGoods(goods, 1);
    }

    private void bindListeners() {
        llCounterNo.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // Tapping a row hides the keyboard and edits that row. Its key is normally in checkKeys,
        // so it opens at its own index. When its shelf differs from counterNo, a zero-quantity
        // copy on the current shelf is used instead.
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CheckGoods goods = checkGoodsList.get(position);
                GoodsDialogUtil.toggleSoftKeyboard(GoodsCheckUpdateActivity.this.getActivity());
                submitCheckGoods(goods, 2);
            }

        });

        etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. An empty barcode toasts and returns false, so
                // the editor action is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String barcode = etText.getText().toString().trim();
                    if (barcode.length() == 0) {
                        showToast("条码必须输入");
                    } else {
                        queryByBarcode(barcode);
                        return true;
                    }
                }
                return false;
            }
        });

        // Only attached when the shelf must be typed. counterNo is updated only after the text
        // passes checkCounterNo, and queryByBarcode sends counterNo, so a typed shelf reaches the
        // lookup only after this listener has run.
        if (needCounterNo) {
            etCounterNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        // 失去焦点 检查货架号
                        if (checkCounterNo(true)) {
                            counterNo = etCounterNo.getText().toString();
                        }
                    }
                }
            });
        }
    }

    /**
     * Validates only when opType is below 5; for any other opType it returns true. Text found in
     * AppConfig.errorList is accepted and focus moves to the barcode field. Otherwise the field is
     * cleared, and if scroll is set the user is told and focus returns to the shelf field.
     */
    private boolean checkCounterNo(boolean scroll) {
        boolean flag = true;
        if (this.opType < 5) {
            if (AppConfig.errorList.indexOf(etCounterNo.getText().toString()) >= 0) {
                etCounterNo.setTextColor(Color.BLACK);
                etText.setFocusable(true);
                etText.requestFocus();
            } else {
                etCounterNo.setText("");
                if (scroll) {
                    showToast("无此货架号!");
                    etCounterNo.setFocusable(true);
                    etCounterNo.requestFocus();
                }
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 检查是否可以联网
     */
    private void checkLogin() {
        EventBusHelper.register(this, eventListener);
        // Connects only with a network and outside probation mode. Otherwise no progress dialog is
        // shown and dbConnection keeps its current value.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            // 连接数据库
            connectDatabase();
        }
    }

    /**
     * An empty shelf field stops the query. Otherwise the shelf is validated first, and the reply
     * arrives as GET_GOOD_ID.
     */
    private void queryByBarcode(String barcode) {
        if (TextUtils.isEmpty(etCounterNo.getText())) {
            showToast("请先输入货架号");
            return;
        }
        if (checkCounterNo(true)) {
            // 根据条码获取商品id
            showProgressMessage("正在查询商品");
            new GetGoodsIdByBarcodeTask(dbConnection, userInfo.getStoreid(),
                    sheetNo, counterNo, barcode, messageHandler, opType).execute();
        }
    }

    /**
     * The edit screen gets its inputs through static AppConfig fields, not the empty bundle. The
     * list fields are assigned the same list objects this screen uses, and transferStatus and
     * orderStatus are read back in the UPDATE_CHECK_INPUT block.
     */
    private void openModifyStock(CheckGoods item, int transferStatus,
                                 int orderNo) {
        Bundle data = new Bundle();
        AppConfig.checkGoodsList = checkGoodsList;
        AppConfig.barcodeList = checkKeys;
        AppConfig.selectedCheckGoods = item;
        AppConfig.handler = messageHandler;
        AppConfig.checkStatus = 11011;
        AppConfig.transferStatus = transferStatus;
        AppConfig.orderStatus = orderNo;
        AppConfig.mode = this.opType;
        startActivityForResultWithAnimation(ModifyStockCountActivity.class,
                data, 9004);

    }

    /**
     * Works on a copy only when the item's shelf differs from counterNo. The copy takes the
     * current shelf and quantity 0, so the original line is left untouched. transferStatus 1
     * always opens add mode. Otherwise, a key already in checkKeys opens edit mode at that index,
     * carrying the listed line's stock and counted quantities, and an unknown key opens add mode
     * with index -1.
     */
    private void submitCheckGoods(CheckGoods item, int transferStatus) {
        CheckGoods newItem = copyGoods(item);
        if (!TextUtils.equals(newItem.getCounter_no(), this.counterNo)) {
            // 如果当前商品货架号跟当前货架号不同，存入的时候设置为当前货架号
            newItem.setCounter_no(this.counterNo);
            newItem.setQty("0");
            item = newItem;
        }
        if (transferStatus == 1) {
            openModifyStock(item, 1, 0);
        } else if (checkKeys.contains(GoodsDialogUtil.buildCheckGoodsKey(item))) {
            // 已经存在列表中 进入修改
            int index = checkKeys
                    .indexOf(GoodsDialogUtil.buildCheckGoodsKey(item));
            CheckGoods checkGoods = checkGoodsList.get(index);
            item.setStockqty(checkGoods.getStockqty());
            item.setQty(checkGoods.getQty());
            openModifyStock(item, 2,
                    index);
        } else {
            openModifyStock(item, 1,
                    -1);
        }
    }

    private void initViews() {
        etCounterNo = (EditText) findViewById(R.id.et_counter_no);
        etTextAlt = (EditText) findViewById(R.id.et_text);
        btnCode = (Button) findViewById(R.id.btn_code);
        lvData = (ListView) findViewById(R.id.lv_data);

        llCounterNo = (LinearLayout) findViewById(R.id.ll_counterno);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        etText = (EditText) findViewById(R.id.et_text);
        btnSearch = (Button) findViewById(R.id.btn_search);

        goodsAdapter = new CheckGoodsAdapter2(this, checkGoodsList);
        lvData.setAdapter(goodsAdapter);
        // The default is reset to 5 so a missing optype extra, or a missing intent, leaves a known
        // value.
        this.opType = 5;
        Intent intent = getIntent();
        if (intent != null) {
            this.sheetNo = intent.getStringExtra("SHEET_NO");
            this.counterNo = intent.getStringExtra(AppConfig.counterNoKey);
            this.opType = intent.getIntExtra("optype", 5);
            title = getIntent().getExtras().getString("title");
            setTopBarTitle(title);
        }
        etCounterNo.setText(counterNo);
        // A shelf supplied by the caller is locked and skips validation on focus loss. An empty or
        // missing shelf must be typed.
        if (!TextUtils.isEmpty(counterNo)) {
            etCounterNo.setEnabled(false);
            needCounterNo = false;
        } else {
            needCounterNo = true;
        }
    }

    /**
     * 复制一个对象
     */
    private CheckGoods copyGoods(CheckGoods item) {
        // Field-by-field copy. propertyFlag is not among the copied fields.
        CheckGoods goods = new CheckGoods();
        goods.setGoodsId(item.getGoodsId());
        goods.setBarcode(item.getBarcode());
        goods.setPrice(item.getPrice());
        goods.setSpec(item.getSpec());
        goods.setQty(item.getQty());
        goods.setGoodsname(item.getGoodsname());
        goods.setScan(item.getScan());
        goods.setOperator(item.getOperator());
        goods.setStore_id(item.getStore_id());
        goods.setSheet_id(item.getSheet_id());
        goods.setCounter_no(item.getCounter_no());
        goods.setValidDate(item.getValidDate());
        goods.setStore_id(item.getStore_id());
        goods.setStockqty(item.getStockqty());
        return goods;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scanner and drops queued messages, so no scan is processed while the screen is
        // paused.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanEvent == null && !AppConfig.scanEnabled) {
            scanEvent = new ScanEvent(this, this.messageHandler, 11);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the session cache when a DAO session exists, then stops the scanner and drops any
        // pending messages.
        if (daoSession != null) {
            daoSession.clear();
        }
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is passed to ScanConnect before the normal key handling runs.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Same empty-barcode rule as the keyboard search action.
                String barcode = etText.getText().toString().trim();
                if (barcode.length() == 0) {
                    showToast("条码必须输入");
                    return;
                }
                queryByBarcode(barcode);
                break;

            case R.id.btn_code:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(getActivity(),
                        MipcaActivityCapture.class);
                openCameraIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1001 is the one onActivityResult checks for the scanned text.
                startActivityForResult(openCameraIntent, 1001);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The camera result re-enters through message 11, just like a hardware scan.
            // sendMessage only queues it, so the focus request below runs first and the handler
            // sees the barcode field focused, which starts a lookup.
            if (requestCode == 1001) {
                // 处理扫描结果（在界面上显示）
                Bundle res = data.getExtras();
                Message msg = new Message();
                msg.what = 11;
                msg.obj = res.getString("result");
                messageHandler.sendMessage(msg);
                etText.setFocusable(true);
                etText.requestFocus();
            }
        }
    }

    @Override
    public void handleBack() {
        // Returns the shelf number to the caller only when the field is non-empty and valid. Going
        // back happens in every case.
        if (!TextUtils.isEmpty(etCounterNo.getText())) {
            if (checkCounterNo(true)) {
                Intent data = new Intent();
                data.putExtra(AppConfig.counterNoKey, etCounterNo.getText()
                        .toString().trim());
                setResult(Activity.RESULT_OK, data);
            }
        }
        super.handleBack();
    }
}
