/*
 * Runs a stock-count screen where rows of goods for each shelf number are kept in a local greenDAO
 * table, shown in a list, and counted by scanning or tapping. Codes from the hardware scanner and
 * from the camera activity both arrive as handler message 11. That message looks the code up on
 * the current shelf and opens either a first-count dialog or a detail dialog that adds to or
 * overwrites the recorded quantity. Database reads run on worker threads and hand rows back
 * through showGoods, which changes goodsList, goodsIdList and barcodeList only on the handler's
 * thread. An event bus listener handles Result events by code for the connection, the downloaded
 * sheet and the upload, and shows any String event as an error.
 */
package com.jalnevel.sale.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.CheckGoodsAdapter2;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.dao.CheckGoodsDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.DownloadGoodsTask;
import com.jalnevel.sale.task.UploadCheckGoodsTask;
import com.jalnevel.sale.util.CountInputFilter;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点页面，组织数据之后，把结果显示本页面
 *
 */
public class CheckGoodsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topLayout;
    private LinearLayout counterNoLayout;

    private EditText sheetIdEdit;// 盘点单号
    private TextView counterNoView;// 货架号

    private Button spreadButton;

    private ListView dataListView;
    private Button cleanButton, holdButton, uploadButton, downloadButton, codeButton;

    private ScanEvent scanEvent;

    private CheckGoodsAdapter2 goodsAdapter;
    /**
     * Rows currently shown; the adapter reads this same list, so changes to it belong on the
     * handler's thread and are followed by a refreshWhat message.
     */
    private List<CheckGoods> goodsList = new ArrayList<>();
    /**
     * Filled on upload with every row marked scanned on any shelf, then passed to the upload task.
     */
    private List<CheckGoods> scannedGoods = new ArrayList<>();
    /**
     * Goods ids of the shown rows, refilled by showGoods and cleared together with goodsList.
     */
    private List<String> goodsIdList = new ArrayList<>();
    /**
     * Barcodes of the shown rows, refilled by showGoods and cleared together with goodsList.
     */
    private List<String> barcodeList = new ArrayList<>();

    int counter = 0;


    String scannedCode = "";
    String scannedGoodsId = "";
    /**
     * Shelf whose rows are shown, and the filter for scan lookups. loadGoodsByCounterNo can write
     * it on a worker thread while case 11 reads it on the handler thread, so volatile makes each
     * write visible there.
     */
    volatile String currentCounterNo;

    Dialog detailDialog;

    private final int refreshWhat = 33;
    /**
     * Built without a looper argument while the activity is created, so it handles messages on the
     * main thread. Codes in use: 11 carries scanned text in obj, 22 opens the shelf editor, 33
     * redraws the list, and 40 shows a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40:
                    showToast("零售系统未新建盘点单!");
                    break;
                case 11:// 扫码成功消息
                    scannedCode = msg.obj.toString();
                    // Matches rows on the current shelf whose barcode or goods id equals the
                    // scanned text; greenDAO joins the where and whereOr conditions with AND. Only
                    // the first match is used, and an empty result shows a toast.
                    List<CheckGoods> list = daoSession.getCheckGoodsDao().queryBuilder().where(CheckGoodsDao.Properties.Counter_no.eq(currentCounterNo)).whereOr(CheckGoodsDao.Properties.Barcode.eq(scannedCode), CheckGoodsDao.Properties.GoodsId.eq(scannedCode)).list();
                    if (list != null && list.size() > 0) { // 展示盘点单商品
                        CheckGoods goods = list.get(0);
                        if (goods.getScan()) {// 已经扫描过商品
                            scannedCode = goods.getBarcode();
                            scannedGoodsId = goods.getGoodsId();
                            GoodsDialogUtil.toggleSoftKeyboard(CheckGoodsActivity.this);
                            showGoodsDetail(CheckGoodsActivity.this, goods);
                        } else { // 第一次扫描
                            GoodsDialogUtil.toggleSoftKeyboard(CheckGoodsActivity.this);
                            showCountInput(goods);
                        }
                    } else { // 不存在此商品
                        showToast("无此商品");
                    }
                    break;
                case 22:// 编辑货柜号
                    editCounterNo();
                    break;
                case refreshWhat:// 刷新界面
                    // The adapter is attached in initData before this can run, because queued
                    // messages are handled only after onCreate returns.
                    goodsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Receives Result objects and plain strings from the event bus; it is registered in initData.
     * Each Result branch dismisses the progress dialog shown before its request.
     */
    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // On success the connection is kept in dbConnection for the download and upload tasks;
            // on failure a snackbar is shown on the focused view.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                } else {
                    showSnackbar(getCurrentFocus());
                }
            }
            if ("CHECK_GOODS".equals(result.getCode())) {// 下载盘点数据成功
                dismissProgressDialog();
                // An empty message leaves the screen unchanged; otherwise it is the sheet number,
                // saved in preferences so bindViews restores it on the next start.
                if (!TextUtils.isEmpty(result.getMsg())) {
                    preferences.putString("CHECK_SHEET_NO", result.getMsg());
                    sheetIdEdit.setText(result.getMsg());
                    showToast("下载完成");
                    goodsList.clear();
                    goodsIdList.clear();
                    barcodeList.clear();
                    // The downloaded rows all stand on shelf "00", as at the screen's start.
                    currentCounterNo = "00";
                    counterNoView.setText("");
                    if (daoSession != null)
                        daoSession.clear();
                    // The query runs off the UI thread; showGoods fills the list on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads every row in the table, with no shelf filter.
                            showGoods(daoSession.getCheckGoodsDao().queryBuilder().list());
                        }
                    }).start();
                }
            }

            if ("UPLOAD_CHECK_GOODS".equals(result.getCode())) {// 上传扫描到的商品
                dismissProgressDialog();
                // Only the in-memory lists are cleared; the rows stay in the database with their
                // scan flags.
                if (result.isSuccess()) {
                    showToast("上传成功");
                    goodsList.clear();
                    goodsIdList.clear();
                    barcodeList.clear();
                    handler.sendEmptyMessage(refreshWhat);
                } else {
                    showToast(result.getMsg());
                }
            }
        }

        @Subscribe
        public void onEvent(String s) {// 出错了
            dismissProgressDialog();
            showToast(s);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tianmei_goods_check);
        // Order matters: initData attaches the adapter to the list view found by bindViews, and
        // bindListeners sets listeners on the buttons bound there.
        bindViews();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        downloadButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        spreadButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        counterNoLayout.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes goodsList directly, since the adapter was built over this same
                // list.
                CheckGoods goods = goodsList.get(position);
                GoodsDialogUtil.toggleSoftKeyboard(CheckGoodsActivity.this);
                if (goods.getScan()) {// 修改商品数量
                    showGoodsDetail(CheckGoodsActivity.this, goods);
                } else {
                    showCountInput(goods);
                }
            }
        });
    }

    private void initData() {
        EventBusHelper.register(this, eventListener);
        // The remote connection is attempted only with network available and outside probation
        // mode; otherwise no connection attempt is made here.
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            progressDialog.show();
            connectDatabase();
        }
        // Starts on shelf "00". At startup goodsList is still empty, so if no "00" rows exist yet
        // the copy step inserts nothing and the list stays empty until a download.
        loadGoodsByCounterNo("00");
        goodsAdapter = new CheckGoodsAdapter2(this, goodsList);
        dataListView.setAdapter(goodsAdapter);
    }

    /**
     * Switches the screen to one shelf. Rows already stored for it are shown. For a shelf with no
     * rows, each row now shown is copied under the new shelf number with quantity "0" and not
     * scanned, stored, and read back. Example: with 3 goods shown on "00", switching to an unused
     * "A1" inserts 3 rows for "A1" at "0".
     */
    private void loadGoodsByCounterNo(final String counterNo) {
        // Set before the query so scans made during the load already match the new shelf.
        currentCounterNo = counterNo;
        // Clearing the session's identity cache makes the queries below return fresh entities
        // rather than objects cached from earlier loads.
        if (daoSession != null)
            daoSession.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CheckGoods> list = daoSession.getCheckGoodsDao().queryBuilder().where(CheckGoodsDao.Properties.Counter_no.eq(counterNo)).list();
                if (list != null && list.size() > 0) {// 如果数据库已经记录了当前货柜，不从零售系统导入
                    showGoods(list);
                } else {// 新的货柜，以当前列表的商品建立数量为0的记录
                    List<CheckGoods> goodses = new ArrayList<>();
                    // Copies the rows of the shelf shown before the switch, since showGoods has
                    // not yet replaced goodsList.
                    for (CheckGoods goods : goodsList) {
                        CheckGoods checkGoods = new CheckGoods();
                        checkGoods.setCounter_no(counterNo);
                        checkGoods.setQty("0");
                        checkGoods.setScan(false);
                        checkGoods.setBarcode(goods.getBarcode());
                        checkGoods.setPrice(goods.getPrice());
                        checkGoods.setGoodsname(goods.getGoodsname());
                        checkGoods.setGoodsId(goods.getGoodsId());
                        checkGoods.setSpec(goods.getSpec());
                        goodses.add(checkGoods);
                    }
                    daoSession.getCheckGoodsDao().insertInTx(goodses);
                    // Re-queries the shelf so the list holds the rows as stored.
                    showGoods(daoSession.getCheckGoodsDao().queryBuilder().where(CheckGoodsDao.Properties.Counter_no.eq(counterNo)).list());
                }

                handler.sendEmptyMessage(refreshWhat);
            }
        }).start();
    }

    /**
     * Replaces the shown rows, and the id and barcode lists kept in step with them, on the UI
     * thread with rows read on a worker thread, then redraws the list.
     */
    private void showGoods(final List<CheckGoods> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                goodsList.clear();
                goodsIdList.clear();
                barcodeList.clear();
                goodsList.addAll(list);
                goodsIdList.addAll(GoodsDialogUtil.getCheckGoodsIds(list));
                barcodeList.addAll(GoodsDialogUtil.getCheckBarcodes(list));
                handler.sendEmptyMessage(refreshWhat);
            }
        });
    }

    private void bindViews() {
        // Hardware scanner hookup, given the handler and code 11, the code the case 11 branch
        // reads the scanned text under.
        scanEvent = new ScanEvent(this, handler, 11);

        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        sheetIdEdit = (EditText) findViewById(R.id.et_sheetId);
        counterNoView = (TextView) findViewById(R.id.tv_counterno);

        spreadButton = (Button) findViewById(R.id.btn_spread);

        dataListView = (ListView) findViewById(R.id.lv_data);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        holdButton = (Button) findViewById(R.id.btn_hold);
        uploadButton = (Button) findViewById(R.id.btn_upload);
        downloadButton = (Button) findViewById(R.id.btn_download);
        counterNoLayout = (LinearLayout) findViewById(R.id.ll_counterno);
        codeButton = (Button) findViewById(R.id.btn_code);

        // Restores the last downloaded sheet number saved by the event listener, or empty on first
        // use.
        sheetIdEdit.setText(preferences.getStringOr("CHECK_SHEET_NO", ""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Changing the shelf asks for confirmation first; message 22 then opens the
            // shelf-number editor on the handler's thread.
            case R.id.ll_counterno:
                DialogHelper.showConfirmDialog(CheckGoodsActivity.this, "提醒", "确定更改货架号吗", new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onSure() {
                        sendMessageAsync(22);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            // Camera scan; the scanner activity's result returns in onActivityResult under request
            // code 1001.
            case R.id.btn_code:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_spread://展开或收起顶部栏
                // The label records the state: "收起" means the bar is shown, and a tap hides it and
                // switches the label to "展开".
                if (spreadButton.getText().equals("收起")) {
                    spreadButton.setText("展开");
                    topLayout.setVisibility(View.GONE);
                } else {
                    spreadButton.setText("收起");
                    topLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.btn_download://下载盘点单数据
                DialogHelper.showMessageDialog(this, "提醒", "下载将删除之前的盘点单数据,是否确定继续下载?", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        showProgressMessage("正在下载盘点数据");
                        // Uses the connection kept from the SQL_SUCCESS event and the user's store
                        // id; the progress message is dismissed in the event listener.
                        new DownloadGoodsTask(dbConnection, userInfo.getStoreid(), handler).execute();
                    }
                });
                break;
            // Empties only the shown list; database rows keep their quantities and scan flags, and
            // the next shelf load or download shows them again.
            case R.id.btn_clean:
                goodsList.clear();
                goodsIdList.clear();
                barcodeList.clear();
                handler.sendEmptyMessage(refreshWhat);
                break;
            // Reads every row marked scanned on any shelf and stamps each with the sheet number
            // typed in sheetIdEdit, the user id and the store id, then starts the upload task from
            // the worker thread. With no scanned rows nothing is uploaded and no message appears.
            case R.id.btn_upload:
                DialogHelper.showMessageDialog(this, "提醒", "确定上传盘点数据吗？", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                scannedGoods = daoSession.getCheckGoodsDao().queryBuilder().where(CheckGoodsDao.Properties.Scan.eq(true)).list();
                                if (scannedGoods != null && scannedGoods.size() > 0) {
                                    for (CheckGoods goods : scannedGoods) {
                                        goods.setSheet_id(sheetIdEdit.getText().toString());
                                        goods.setOperator(userInfo.getUserid());
                                        goods.setStore_id(userInfo.getStoreid());
                                    }
                                    // The progress message is a UI change, so it is posted to the
                                    // UI thread before the task starts.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressMessage("正在上传中");
                                        }
                                    });
                                    new UploadCheckGoodsTask(dbConnection, scannedGoods, handler).execute();
                                }
                            }
                        }).start();
                    }
                });
                break;
        }
    }

    private void editCounterNo() {
        // The dialog starts with the trimmed shelf number now shown; an empty entry leaves the
        // shelf unchanged.
        DialogHelper.showInputDialog(this, "编辑货架号", counterNoView.getText().toString().trim(), new DialogHelper.InputCallback() {
            @Override
            public void onSure(final String counterNo) {
                if (!TextUtils.isEmpty(counterNo) && !counterNo.equals(counterNoView.getText())) {
                    // The label changes at once; the new shelf's rows load in the background and
                    // replace the list through showGoods.
                    counterNoView.setText(counterNo);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadGoodsByCounterNo(counterNo);
                        }
                    }).start();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sends from a new thread, but the handler still runs the message on the main thread, so the
     * input dialog opens there after the confirm dialog's callback has returned.
     */
    private void sendMessageAsync(final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(what);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the hardware scanner set up in bindViews.
        if (scanEvent != null) {
            scanEvent.scan_stop();
        }
    }

    /**
     * 获取商品数量
     *
     * @param goods
     */
    private void showCountInput(final CheckGoods goods) {
        // Only a total above zero marks the item scanned and saves it. Otherwise nothing is stored
        // and hideKeyboard is not called.
        DialogHelper.showGoodsCountDialog(this, goods, new DialogHelper.CountCallback() {
            @Override
            public void onSure(int[] count, String total, boolean flag) {
                // Example: a total of "3" marks the row scanned with quantity "3", writes it with
                // insertOrReplace and redraws the list; "0" or an empty total leaves the row
                // uncounted.
                if (!TextUtils.isEmpty(total) && Integer.parseInt(total) > 0) {
                    goods.setScan(true);
                    goods.setQty(total);
                    daoSession.getCheckGoodsDao().insertOrReplace(goods);
                    goodsAdapter.notifyDataSetChanged();

                    GoodsDialogUtil.hideKeyboard(CheckGoodsActivity.this);
                }
            }

            @Override
            public void onCancel() {
                GoodsDialogUtil.hideKeyboard(CheckGoodsActivity.this);
            }
        });


    }

    /**
     * State shared by the open detail dialog and addCountWatcher: checkedCount is the quantity
     * recorded before this edit, and each showGoodsDetail call replaces all of these with its own
     * dialog's views.
     */
    int checkedCount = 0;
    TextView addCountView, totalCountView, coverTotalView;
    RadioButton addRadio, coverRadio;

    /**
     * Detail dialog for a row already counted. The typed number either adds to the recorded
     * quantity or replaces it, as chosen by the two radio buttons, and the left button saves the
     * result.
     */
    public void showGoodsDetail(Context context, final CheckGoods goods) {
        detailDialog = new Dialog(context, R.style.MyDialog);
        detailDialog.setContentView(R.layout.dialog_goods_detail);
        final LinearLayout addLayout = (LinearLayout) detailDialog.findViewById(R.id.ll_add);
        final LinearLayout coverLayout = (LinearLayout) detailDialog.findViewById(R.id.ll_cover);

        TextView goodsId = (TextView) detailDialog.findViewById(R.id.tv_goods_id);
        TextView barcode = (TextView) detailDialog.findViewById(R.id.tv_barcode);
        TextView goodsName = (TextView) detailDialog.findViewById(R.id.tv_goods_name);
        TextView checkCount = (TextView) detailDialog.findViewById(R.id.tv_check_count);
        TextView price = (TextView) detailDialog.findViewById(R.id.tv_price);
        TextView spec = (TextView) detailDialog.findViewById(R.id.tv_spec);
        addRadio = (RadioButton) detailDialog.findViewById(R.id.rb_add);
        coverRadio = (RadioButton) detailDialog.findViewById(R.id.rb_cover);
        TextView hasCheckedCount = (TextView) detailDialog.findViewById(R.id.has_checked_count);
        addCountView = (TextView) detailDialog.findViewById(R.id.tv_add_count);
        totalCountView = (TextView) detailDialog.findViewById(R.id.tv_total_count);
        TextView hasCheckedCountCover = (TextView) detailDialog.findViewById(R.id.has_checked_count_cover);
        coverTotalView = (TextView) detailDialog.findViewById(R.id.tv_cover_total);
        Button left = (Button) detailDialog.findViewById(R.id.btn_left);
        Button right = (Button) detailDialog.findViewById(R.id.btn_right);
        final EditText countInput = (EditText) detailDialog.findViewById(R.id.et_count);
        countInput.setFilters(new InputFilter[]{new CountInputFilter()});

        goodsId.setText(goods.getGoodsId());
        barcode.setText(goods.getBarcode());
        goodsName.setText(goods.getGoodsname());
        price.setText(goods.getPrice());
        spec.setText(goods.getSpec());
        // An empty quantity is shown, and then parsed into checkedCount, as 0.
        checkCount.setText(TextUtils.isEmpty(goods.getQty()) ? "0" : goods.getQty());
        checkedCount = Integer.parseInt(checkCount.getText().toString().trim());
        hasCheckedCountCover.setText(checkedCount + "");
        hasCheckedCount.setText(checkedCount + "");
        addCountView.setText("0");
        totalCountView.setText(checkedCount + "");
        coverTotalView.setText("0");
        detailDialog.show();

        // Typing updates the preview of whichever mode is checked, using the views and
        // checkedCount set above.
        countInput.addTextChangedListener(addCountWatcher);

        // Switching to add mode recomputes the previews from text already typed, since the watcher
        // fires only on edits. Example: recorded 5 and typed 3 show 3 added and 8 in total.
        addRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    addLayout.setVisibility(View.VISIBLE);
                    coverLayout.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(countInput.getText())) {
                        int count = Integer.parseInt(countInput.getText().toString());
                        addCountView.setText(count + "");
                        totalCountView.setText((count + checkedCount) + "");
                    }
                }
            }
        });

        // Switching to overwrite shows the typed number as the new total; with nothing typed it
        // stays "0".
        coverRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    addLayout.setVisibility(View.GONE);
                    coverLayout.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(countInput.getText())) {
                        int count = Integer.parseInt(countInput.getText().toString().trim());
                        coverTotalView.setText(count + "");
                    }
                }
            }
        });

        // Add mode saves the previewed total, and overwrite saves the typed number. Example:
        // recorded 5 and typed 3 store "8" or "3"; overwrite with nothing typed stores "0". With
        // no mode chosen nothing is saved and a toast asks for a choice.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addRadio.isChecked() || coverRadio.isChecked()) {
                    if (addRadio.isChecked()) {
                        goods.setQty(totalCountView.getText().toString());
                    } else {
                        goods.setQty(coverTotalView.getText().toString());
                    }
                    daoSession.getCheckGoodsDao().insertOrReplace(goods);
                    goodsAdapter.notifyDataSetChanged();
                    detailDialog.dismiss();
                    GoodsDialogUtil.hideKeyboard(CheckGoodsActivity.this);
                } else {
                    Toast.makeText(context, "请先选择覆盖或者累加", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Closes without saving.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailDialog.dismiss();
                GoodsDialogUtil.hideKeyboard(CheckGoodsActivity.this);
            }
        });

        if (BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", (Boolean) false)) {
            detailDialog.getWindow().setFlags(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

    }

    /**
     * Recomputes the previews on each edit of the count input, where blank text counts as 0. With
     * neither mode checked nothing updates until a radio button is picked.
     */
    TextWatcher addCountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            if (addRadio.isChecked()) {
                int count = TextUtils.isEmpty(s.toString().trim()) ? 0 : Integer.parseInt(s.toString().trim());
                addCountView.setText(count + "");
                totalCountView.setText((count + checkedCount) + "");
            } else if (coverRadio.isChecked()) {
                int coverCount = TextUtils.isEmpty(s.toString().trim()) ? 0 : Integer.parseInt(s.toString().trim());
                coverTotalView.setText(coverCount + "");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    TextWatcher coverCountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            int count = TextUtils.isEmpty(s.toString().trim()) ? 0 : Integer.parseInt(s.toString().trim());
            coverTotalView.setText(count + "");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Only a successful camera scan is handled: its "result" extra is sent as message 11, so it
     * takes the same lookup path as a hardware scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    Bundle bundle = data.getExtras();
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = bundle.getString("result");
                    handler.sendMessage(msg);
                    break;
            }
        }


    }

    /**
     * Passes each key code to the scanner library first; normal key handling still runs
     * afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, keyEvent);
    }
}
