/*
 * Shared page logic for building a bill of goods. It wires the scan and search controls and turns
 * each scanned or typed barcode into a goods lookup. Picked goods are kept in goodsList with a
 * parallel key list, and on save they become ScanInfo rows. Every scan, whether from the camera
 * result or the search box, reaches the page as a handler message with what 11 and is looked up
 * either online through GetGoodsTask2 or in the local Goods table. Saving stores rows locally and,
 * when a database connection exists, starts ScanUploadTask; in edit mode it replaces the sheet's
 * stored rows and closes the activity. onEditFinished, onSaveClicked, fillScanInfo and
 * onGoodsLoaded are empty hooks here.
 */
package com.jalnevel.sale.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.Toast;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.MipcaActivityCapture;
import com.jalnevel.sale.ui.StorageListActivity;
import com.jalnevel.sale.ui.UserListActivity;
import com.jalnevel.sale.util.FreshCodeParser;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class BillBaseFragment extends BaseFragment implements View.OnClickListener {
    // 单据类型
    protected int billType = 1;
    /**
     * Barcode input; onBarcodeSubmit reads and trims it.
     */
    protected EditText textEdit;
    protected LinearLayout searchLayout, hiddenLayout;
    protected Button spreadButton, codeButton, searchButton;
    protected ListView dataList;
    protected TextView titleView, userNameView, supcustNameView, totalCountView, totalAmountView, branchNameView, totalKindView;
    protected BaseGoodsAdapter adapter;
    protected User currentUser = new User();
    protected Supcust supcust = new Supcust();
    /**
     * Restored in onCreate. When true, the search row starts hidden and the code button switches
     * between modify and save instead of opening the scanner.
     */
    protected boolean editMode = false;
    /**
     * Read only in saveBill's edit-mode branches, for the sheet number whose stored rows are
     * deleted.
     */
    protected Master master;
    protected EditText countEdit, itemNoEdit;
    protected QueryBuilder<Goods> goodsQuery;
    protected GoodsDao goodsDao;
    /**
     * 是否展开详情
     */
    protected boolean expanded = true;
    /**
     * Branch used for lookups and stock loading. The storage picker result (request 2001) replaces
     * it.
     */
    protected Branch branch2 = new Branch();
    /**
     * Goods on the bill. goodsKeys gets one key for each goods added through appendGoods or
     * loadScanInfos, in the same order.
     */
    protected ArrayList<Goods> goodsList = new ArrayList<Goods>();
    protected ArrayList<String> goodsKeys = new ArrayList<String>();
    /**
     * Rows built by the last saveBill and cleared at the start of each save; local storage and the
     * upload task both read this list.
     */
    protected List<ScanInfo> scanInfoList = new ArrayList<ScanInfo>();
    protected int selectedPosition;
    protected String sheetNo;
    protected boolean hasSelection;
    /**
     * Cleared when a row is clicked and set again by queryGoods.
     */
    protected boolean keepSelection = true;
    protected String scanCode;

    protected boolean showInPrice;

    /**
     * Set only by saveAndUpload. The upload error dialog acts on the task started there.
     */
    protected ScanUploadTask uploadTask;

    protected boolean supplierSelect = false;

    protected boolean inPriceEnabled;

    /**
     * When true, the code button never enters modify mode, and loadScanInfos hides that button
     * instead of loading rows.
     */
    protected boolean readOnly = false;

    /**
     * When true, scans are let through even if the setting demands a reference bill.
     */
    protected boolean skipRefBill = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A page the platform rebuilds through the no-argument constructor keeps its mode.
        if (bundle != null) {
            editMode = bundle.getBoolean("editMode");
        }
    }

    /**
     * Saved under the same key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editMode", editMode);
    }

    public int getBillType() {
        return billType;
    }

    /**
     * Empty hook. queryGoods calls it with the local matches when exactly one goods matches while
     * a sync is running.
     */
    protected void onGoodsLoaded(List<Goods> list) {
    }

    /**
     * Must run before any scan or bindListeners call. It reads the settings flags, finds the views
     * and creates goodsDao, which the offline lookup uses.
     */
    public void initViews(View root) {
        supplierSelect = BaseApplication.getInstance().getSettings().getBoolean("SP_SUPPLIER_SELECT", false);

        // Purchase-price editing is on unless the no-in-price setting is set; with user rights on,
        // the modify permission must also allow it. Example: both settings off gives true.
        inPriceEnabled = BaseApplication.getInstance().getSettings().getBoolean("SP_PURCHASE_NO_INPRICE", false) ? false : true;
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
            inPriceEnabled = inPriceEnabled && BaseApplication.getInstance().getPermission().isInPrice_modify();
        }

        // Showing the purchase price defaults to on. With user rights on, it also needs the show
        // permission.
        showInPrice = BaseApplication.getInstance().getSettings().getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE", true);
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
            showInPrice = showInPrice && BaseApplication.getInstance().getPermission().isInPrice_show() ? true : false;
        }

        // Copies the wholesale-price setting into the field on baseApplication.
        baseApplication.wholesalePriceEnabled = BaseApplication.getInstance().getSettings().getBoolean("SP_WHOLESALE_PRICE", false);

        textEdit = (EditText) root.findViewById(R.id.et_text);
        spreadButton = (Button) root.findViewById(R.id.btn_spread);
        codeButton = (Button) root.findViewById(R.id.btn_code);
        searchButton = (Button) root.findViewById(R.id.btn_search);
        dataList = (ListView) root.findViewById(R.id.lv_data);
        titleView = (TextView) root.findViewById(R.id.title_list);
        // Both buttons start on this page's onClick. bindListeners later gives the search button
        // its own listener.
        codeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        if (!expanded) {
            spreadButton.setVisibility(View.INVISIBLE);
        }

        if (spreadButton != null) {
            spreadButton.setOnClickListener(this);
        }

        hiddenLayout = (LinearLayout) root.findViewById(R.id.ll_hide);
        searchLayout = (LinearLayout) root.findViewById(R.id.ll_search);
        // In edit mode the search row stays hidden until the code button is switched to modify.
        if (editMode && searchLayout != null) {
            searchLayout.setVisibility(View.GONE);
        }

        countEdit = (EditText) root.findViewById(R.id.et_count);
        itemNoEdit = (EditText) root.findViewById(R.id.et_itemno);

        // queryGoods rebuilds goodsQuery, so this one is only a starting value.
        goodsDao = daoSession.getGoodsDao();
        goodsQuery = goodsDao.queryBuilder();
    }

    protected void onEditFinished() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            // Outside edit mode, or when read-only, this opens the camera scanner with request
            // 1001. In edit mode the button's label decides the step: the modify label enables
            // editing and becomes save, and any other label starts saving through onEditFinished.
            case R.id.btn_code:
                if (editMode && !readOnly) {
                    if (getString(R.string.app_button_modify).equals(codeButton.getText().toString())) {
                        // In this class, this is the only call to bindListeners, so row clicks and
                        // the search action work only after modify is pressed.
                        bindListeners();
                        if (searchLayout != null) {
                            searchLayout.setVisibility(View.VISIBLE);
                        }
                        codeButton.setText(getString(R.string.app_button_save));
                    } else {
                        // saveModifyAndFinish and the all-zero branch of saveBill are where this
                        // dialog gets dismissed.
                        showProgressDialog();
                        onEditFinished();
                    }
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), MipcaActivityCapture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1001);
                }
                break;

            case R.id.btn_save:
                onSaveClicked(v);
                break;
            case R.id.ll_user:
                openUserList();
                break;
            case R.id.ll_branch:
                openBranchList(bundle);
                break;
            // Toggles the detail area and the button label; expanded records which of the two
            // states is showing.
            case R.id.btn_spread:
                if (expanded) {
                    if (hiddenLayout != null) {
                        hiddenLayout.setVisibility(View.GONE);
                    }

                    if (spreadButton != null) {
                        spreadButton.setText("展开");
                    }
                    expanded = false;
                } else {
                    if (hiddenLayout != null) {
                        hiddenLayout.setVisibility(View.VISIBLE);
                    }
                    if (spreadButton != null) {
                        spreadButton.setText("收起");
                    }
                    expanded = true;
                }
                break;
        }
    }

    public void onSaveClicked(View view) {

    }

    /**
     * Request 2001. onActivityResult reads the picked branch from the result's branch extra.
     */
    protected void openBranchList(Bundle bundle) {
        bundle.putBoolean("isFirst", false);
        startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, bundle, 2001);
    }

    /**
     * Collapses the detail area on every scan before any check, so it stays collapsed even when
     * the scan is then refused. Bill types 2, 4, 10 and 11 are refused when the setting requires a
     * reference bill and skipRefBill is false.
     */
    protected void handleScanMessage(Message msg) {
        if (expanded) {
            if (hiddenLayout != null) {
                hiddenLayout.setVisibility(View.GONE);
            }
            if (spreadButton != null) {
                spreadButton.setText("展开");
            }
            expanded = false;
        }

        // 按单收发退货必须先选择入库单号
        if ((billType == 2 || billType == 4 || billType == 10 || billType == 11)
                && BaseApplication.getInstance().getSettings().getBoolean("SP_MUST_REFBILL", false) && !skipRefBill) {
            showToast("必须按单收发退货模式必须选择订单号");
            return;
        }

        // Looks up the code with the page's current branch and supplier.
        queryGoods(msg, branch2, supcust);
    }

    /**
     * Calling this again replaces the earlier listeners. A row click marks that row selected,
     * clears keepSelection and shows the progress dialog while stock for that goods loads.
     */
    protected void bindListeners() {
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Indexes goodsList by list position, so the rows must follow goodsList order.
                Goods g = goodsList.get(position);
                selectedPosition = position;
                keepSelection = false;
                progressDialog.show();
                SaleGoodsHelper.loadGoodsWithStock(getActivity(), g, dbConnection, branch2, billType, supcust);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarcodeSubmit();
            }
        });

        textEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action submits. Other actions return false and are left to the
                // platform.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onBarcodeSubmit();
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Turns off AppConfig.autoSave and posts the trimmed text as a what-11 message, the same path
     * a camera scan takes. Empty input only shows a toast. The handler processes the message
     * later, not inside this call.
     */
    protected void onBarcodeSubmit() {
        AppConfig.autoSave = false;
        scanCode = textEdit.getText().toString().trim();
        if (scanCode.length() == 0) {
            showToast("条码必须输入");
        } else {
            textEdit.clearFocus();
            Message msg = Message.obtain();
            msg.what = 11;
            msg.obj = textEdit.getText().toString().trim();
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Extracts the barcode with FreshCodeParser first. With a network, a non-probational app and a
     * database connection, GetGoodsTask2 fetches it; otherwise the code is matched against Barcode
     * or Item_subid in the local Goods table.
     */
    protected void queryGoods(Message msg, Branch branch, Supcust supcust) {
        scanCode = msg.obj.toString();
        String code = FreshCodeParser.extractBarcode(scanCode);
        // Set again so the following load keeps the selection, unlike a row click.
        keepSelection = true;

        if (NetworkUtils.isNetworkAvailable(getActivity()) &&
                !BaseApplication.getInstance().isProbational() && dbConnection != null) {
            new GetGoodsTask2(dbConnection, "", code, "", "", branch.getBranch_no(),
                    2, billType).execute();
        } else {
            // Builds a fresh query so that conditions from an earlier scan are not carried over.
            goodsQuery = goodsDao.queryBuilder().whereOr(GoodsDao.Properties.Barcode.eq(code),
                    GoodsDao.Properties.Item_subid.eq(code));
            // This local list shadows the goodsList field.
            List<Goods> goodsList = goodsQuery.list();
            // One match loads its stock directly, or goes to onGoodsLoaded while a sync runs. Zero
            // or several matches go to pickGoods. Example: a code that is a barcode of one goods
            // and a sub id of another gives two matches and opens the picker.
            if (goodsList.size() == 1) {
                if (!AppConfig.syncing) {
                    SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodsList.get(0), dbConnection, branch, billType, supcust);
                } else {
                    onGoodsLoaded(goodsList);
                }
            } else {
                SaleGoodsHelper.pickGoods(goodsList, getActivity(), dbConnection, branch, billType, supcust);
            }
        }
    }

    /**
     * Request 2003; the picked user comes back in the user extra.
     */
    protected void openUserList() {
        startActivityForResultWithAnimation(getActivity(), UserListActivity.class, null, 2003);
    }

    /**
     * Only OK results are used. Requests 2001, 2002 and 2003 set the branch, supplier and user
     * fields and their name views. Request 1001 is the camera scan, forwarded as a what-11 message
     * so it goes through handleScanMessage like typed codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2001) {
                branch2 = (Branch) data.getParcelableExtra("branch");
                branchNameView.setText(branch2.getBranch_name());
            }
            if (requestCode == 2002) {
                supcust = (Supcust) data.getParcelableExtra("supcust");
                supcustNameView.setText(supcust.getSupcust_name());
            }
            if (requestCode == 2003) {
                currentUser = (User) data.getParcelableExtra("user");
                userNameView.setText(currentUser.getUser_name());
            }
            if (requestCode == 1001) {
                Bundle bundle = data.getExtras();
                Message msg = new Message();
                msg.what = 11;
                msg.obj = bundle.getString("result");
                getHandler().sendMessage(msg);
            }
        }
    }

    public Supcust getSupcust() {
        return supcust;
    }

    /**
     * Returns the live list itself, so changes made through it bypass goodsKeys.
     */
    public ArrayList<Goods> getGoodsList() {
        return goodsList;
    }

    public Branch getBranch() {
        return branch2;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. what 11 plays the ringtone and then handles a scan, what 40 shows an
     * upload error, and other values are ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    BaseApplication.getInstance().playRingtone();
                    handleScanMessage(msg);
                    break;
                case 40:
                    showUploadError(msg);
                    break;
            }
        }
    };

    /**
     * msg.obj must be the failed ScanInfo. The first choice acknowledges the error and stores the
     * row again locally. The second tells the task to keep local copies only, then acknowledges.
     * Both act on the uploadTask from the last saveAndUpload.
     */
    protected void showUploadError(Message msg) {
        final ScanInfo scanInfo = (ScanInfo) msg.obj;
        String error = "商品" + scanInfo.getGoodsname() + "上传出错:" + scanInfo.getResult();
        DialogHelper.showContinueDialog(getActivity(),
                error,
                new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        uploadTask.setAcked(true);
                        daoSession.getScanInfoDao().insertOrReplace(scanInfo);
                    }
                },
                new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        uploadTask.setSaveLocalOnly(true);
                        uploadTask.setAcked(true);
                    }
                });
    }

    public Handler getHandler() {
        return handler;
    }

    public List<Goods> getGoodsItems() {
        return goodsList;
    }

    /**
     * Goods and their keys are added at once, but the adapter refresh and the totals run one
     * second later through the handler. Several calls within that second each post their own
     * refresh.
     */
    public void appendGoods(List<Goods> goods) {
        goodsList.addAll(goods);
        for (Goods g : goods) {
            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(g));
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                showSummary();
            }
        }, 1000L);
    }

    /**
     * Shows the totals of goodsList. The purchase bills (types 1, 2 and 10) show their amount only
     * under the purchase-price permission.
     */
    private void showSummary() {
        // Example: billType 4 goes to updateSummary, and billType 2 goes to the permission
        // version.
        if (billType != 1 && billType != 2 && billType != 10) {
            SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
        } else {
            SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView, totalAmountView,
                    goodsList);
        }
    }

    /**
     * The page's goods become exactly these, as GoodsSelectActivity hands them back (the page's
     * goods with the picks).
     */
    public void setGoods(List<Goods> goods) {
        goodsList.clear();
        goodsKeys.clear();
        // Both lists are cleared first so goodsKeys stays in step with goodsList.
        appendGoods(goods);
    }

    /**
     * Empty input gives an empty string; otherwise the trimmed count.
     */
    public String getQtyText() {
        return TextUtils.isEmpty(countEdit.getText()) ? "" : countEdit.getText().toString().trim();
    }

    public boolean isSkipRefBill() {
        return skipRefBill;
    }

    public boolean hasGoods() {
        return goodsList.size() > 0;
    }

    /**
     * 持久化本地并上传
     */
    private void saveAndUpload(String sheetNo) {
        // Rows are stored locally first, so they are kept whichever branch follows.
        daoSession.getScanInfoDao().insertOrReplaceInTx(scanInfoList);
        if (NetworkUtils.isNetworkAvailable(getActivity()) &&
                !BaseApplication.getInstance().isProbational() && dbConnection != null) {
            uploadTask = new ScanUploadTask(dbConnection, scanInfoList, sheetNo, getHandler(),
                    billType);
            uploadTask.execute();
        } else if (NetworkUtils.isNetworkAvailable(getActivity()) &&
                !BaseApplication.getInstance().isProbational()) {
            connectDatabase();
        } else {
            // 持久化本地，给页面返回成功提示
            Result result = new Result();
            // Posts a success Result with code SQL_BILL and the bill type, so event-bus listeners
            // learn the bill was stored locally.
            result.setSuccess(true);
            result.setCode("SQL_BILL");
            result.setMsg(getString(R.string.toast_save_success));
            result.setType(billType);
            EventBusHelper.getInstance().post(result);
        }
    }

    /**
     * Stores the rows, then posts the toast, the dialog dismissal and finishing the activity to
     * the main looper, where UI work has to run.
     */
    protected void saveModifyAndFinish() {
        daoSession.getScanInfoDao().insertOrReplaceInTx(scanInfoList);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast("修改成功");
                dismissProgressDialog();
                getActivity().finish();
            }
        });
    }

    /**
     * Builds one ScanInfo for each goods from the bill header arguments and that goods, and drops
     * rows whose quantity is 0. The rest then replace the sheet's rows in edit mode, or are saved
     * and uploaded otherwise. With no goods outside edit mode, it only asks the user to pick
     * goods.
     */
    protected void saveBill(String sheetNo, String voucherNo, String supcustNo, String supcustName, String payTime,
                            String payType, String payName, String branchNoIn, String branchNameIn, String branchNoOut,
                            String branchNameOut, String remark, String ptime, String otime) {
        // In edit mode every stored row of the master's sheet is deleted right before the new ones
        // are stored. With an empty goods list the sheet is left with no rows and no message is shown.
        if (editMode && goodsList.size() == 0) {
            // Deletes by master's sheet number, not by the sheetNo argument, so master must be set
            // in edit mode.
            ScanInfoDao scanInfoDao = BaseApplication.getInstance().getDaoSession()
                    .getScanInfoDao();
            scanInfoDao.deleteInTx(scanInfoDao.queryBuilder()
                    .where(ScanInfoDao.Properties.Sheet_no.eq(master.getSheet_no())).list());
        }

        if (goodsList.size() > 0) {
            showProgressDialog();
            // Cleared so a second save does not repeat the rows from the first.
            scanInfoList.clear();

            for (Goods goods : goodsList) {
                ScanInfo scanInfo = new ScanInfo();
                scanInfo.setSheet_no(sheetNo);
                if (voucherNo != null) {
                    scanInfo.setVoucher_no(voucherNo);
                }
                // The picked user is used when set, otherwise the logged-in user. The operator is
                // always the logged-in user.
                scanInfo.setUser_no(TextUtils.isEmpty(currentUser.getUser_no()) ? user.getUser_no() : currentUser.getUser_no());
                scanInfo.setUser_name(TextUtils.isEmpty(currentUser.getUser_name()) ? user.getUser_name() : currentUser.getUser_name());
                scanInfo.setOper_id(user.getUser_no());
                scanInfo.setOper_name(user.getUser_name());
                scanInfo.setSupcust_name(supcustName);
                scanInfo.setSupcust_no(supcustNo);
                scanInfo.setBranch_no_in(branchNoIn);
                scanInfo.setBranch_name_in(branchNameIn);
                scanInfo.setBranch_no_out(branchNoOut);
                scanInfo.setBranch_name_out(branchNameOut);
                if (payName != null) {
                    scanInfo.setPay_name(payName);
                }
                if (remark != null) {
                    scanInfo.setRemark(remark);
                }
                // ptime is stored only together with a non-null payTime.
                if (payTime != null) {
                    scanInfo.setPaytime(payTime);
                    scanInfo.setPtime(ptime);
                }

                scanInfo.setType(billType);
                scanInfo.setInsertStatus(1);
                scanInfo.setOptime(goods.getOptime());
                scanInfo.setOtime(otime);
                scanInfo.setItem_id(goods.getItem_id());
                scanInfo.setGoodsname(goods.getGoodsname());
                scanInfo.setUnit(goods.getUnit());
                scanInfo.setUnit_factor(goods.getUnit_factor());
                // Qty2 takes the bill count and Qty the counted amount. Only Qty decides below
                // whether the row is kept.
                scanInfo.setQty2(goods.getBillCount());
                scanInfo.setBarcode(goods.getBarcode());
                scanInfo.setQty(goods.getCount());
                scanInfo.setPrice(goods.getPrice());
                scanInfo.setSpec(goods.getSpec());
                scanInfo.setPay_type(payType);
                // A null remark or sub id is stored as an empty string.
                if (goods.getRemark() != null) {
                    scanInfo.setRemark2(goods.getRemark());
                } else {
                    scanInfo.setRemark2("");
                }

                if (goods.getItem_subid() != null) {
                    scanInfo.setItem_subid(goods.getItem_subid());
                } else {
                    scanInfo.setItem_subid("");
                }

                scanInfo.setBatch_no(goods.getBatch_no());
                scanInfo.setProductDate(goods.getProductDate());
                scanInfo.setExpireDate(goods.getExpireDate());

                // The hook runs after every common field is set, so what it writes takes
                // precedence.
                fillScanInfo(scanInfo, goods);

                // Example: three goods with counts 2, 0 and 1 give two rows.
                if (scanInfo.getQty().doubleValue() != 0) {
                    scanInfoList.add(scanInfo);
                }
            }

            // When every quantity is 0, nothing is stored or deleted and only the dialog closes.
            if (scanInfoList.size() == 0) {
                dismissProgressDialog();
                Toast.makeText(getContext(), "数量都为0，无法保存", Toast.LENGTH_SHORT).show();
            } else {
                // Old rows are deleted before saveModifyAndFinish writes the new ones, which carry
                // the sheetNo argument.
                if (editMode) {
                    ScanInfoDao scanInfoDao = BaseApplication.getInstance().getDaoSession()
                            .getScanInfoDao();
                    scanInfoDao.deleteInTx(scanInfoDao.queryBuilder()
                            .where(ScanInfoDao.Properties.Sheet_no.eq(master.getSheet_no())).list());
                    saveModifyAndFinish();
                } else {
                    saveAndUpload(sheetNo);
                }
            }
        } else if (!editMode) {
            showToastRes(R.string.toast_select_goods);
        }
    }

    /**
     * Empty hook, called for each row just before its quantity check.
     */
    public void fillScanInfo(ScanInfo scanInfo, Goods goods) {

    }

    /**
     * Rebuilds the page from the rows stored for sheet_no. For each row it adds the first local
     * Goods matching its item id, barcode and unit, with empty values matched as empty strings.
     * Quantities are then copied from the rows, with counts when hasSum is true. Rows with no
     * matching goods are skipped, and goods are appended without clearing the current list. A
     * read-only page only hides the code button.
     */
    protected void loadScanInfos(String sheet_no, boolean hasSum) {
        if (!readOnly) {
            ScanInfoDao scanInfoDao = daoSession.getScanInfoDao();
            GoodsDao goodsDao = daoSession.getGoodsDao();
            List<ScanInfo> scanInfos = scanInfoDao.queryBuilder()
                    .where(ScanInfoDao.Properties.Sheet_no.eq(sheet_no)).list();
            for (ScanInfo scanInfo : scanInfos) {
                String item_id = "";
                String barcode = "";
                String unit = "";

                if (!TextUtils.isEmpty(scanInfo.getItem_id())) {
                    item_id = scanInfo.getItem_id();
                }
                if (!TextUtils.isEmpty(scanInfo.getBarcode())) {
                    barcode = scanInfo.getBarcode();
                }
                if (!TextUtils.isEmpty(scanInfo.getUnit())) {
                    unit = scanInfo.getUnit();
                }

                QueryBuilder<Goods> goodsQuery = goodsDao.queryBuilder()
                        .where(GoodsDao.Properties.Item_id.eq(item_id),
                                GoodsDao.Properties.Barcode.eq(barcode),
                                GoodsDao.Properties.Unit.eq(unit));

                // When several goods share item id, barcode and unit, the first is taken.
                if (goodsQuery.count() > 0) {
                    Goods g = goodsQuery.list().get(0);
                    goodsList.add(g);
                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(g));
                }
            }

            if (hasSum) {
                SaleGoodsHelper.applyScanInfoWithCount(goodsList, scanInfos, editMode);
            } else {
                SaleGoodsHelper.applyScanInfo(goodsList, scanInfos);
            }

            adapter.notifyDataSetChanged();
            showSummary();

            // This is the label that onClick treats as the modify step.
            codeButton.setText(getString(R.string.app_button_modify));
        } else {
            codeButton.setVisibility(View.INVISIBLE);
        }
    }
}
