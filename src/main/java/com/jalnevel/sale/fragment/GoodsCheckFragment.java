/*
 * Runs a stock-count bill screen (bill type 5). The user picks a storage and a batch source, scans
 * goods, enters counts per batch, then saves or holds the list. A scan goes from handleScanMessage
 * or uiHandler case 11 to queryGoods. The results come back as EventBus Result events in
 * eventSubscriber, which routes them to onGoodsLoaded, selectGoodsItem and showBatchDialog; these
 * edit goodsList and goodsKeys. Lookups rely on goodsKeys holding each goodsList row's key at the
 * same index. Background threads load ScanInfo rows in edit mode, or held Temporary rows
 * otherwise, and hand the results to the UI through uiHandler.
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
import com.jalnevel.sale.bean.Temporary;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.OthernoListActivity;
import com.jalnevel.sale.ui.StorageListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.widget.DialogHelper;

import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ValidFragment")
public class GoodsCheckFragment extends BillBaseFragment implements View.OnClickListener {
    /**
     * Shows the batch number for the count; scans and saves are refused while it is empty. It is
     * filled from the chosen source bill or from the edited bill's voucher number.
     */
    private TextView batchText;
    /**
     * Upload task created only when a "ReConnect" event reports success; it re-sends scanInfoList
     * under the current sheet number.
     */
    private ScanUploadTask uploadTask2;
    /**
     * No Looper is passed, so the handler binds to the thread that creates the fragment. Codes: 11
     * is a scan, 33 refreshes the list after a background load, 44 confirms a hold, and 40 reports
     * an upload error.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    // The ring plays before the batch check, so a scan that is refused still
                    // beeps.
                    BaseApplication.getInstance().playRingtone();
                    if (TextUtils.isEmpty(batchText.getText().toString())) {
                        showToast("批次号不能为空");
                    } else {
                        // Goods are looked up against branch2, the chosen storage; matches come
                        // back as SQL_GOODS_CODE events.
                        queryGoods(msg, branch2, null);
                    }
                    break;
                case 33:
                    dismissProgressDialog();
                    adapter.notifyDataSetChanged();
                    // Recomputes the totals after postLoadedGoods has filled goodsList.
                    SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                    break;
                case 44:
                    dismissProgressDialog();
                    showToast("保存数据成功");
                    break;
                case 40:
                    showUploadError(msg);
                    break;
            }
        }

    };

    /**
     * Applies the same batch-number guard as uiHandler case 11 to scans delivered by the base
     * class, but without the ring.
     */
    @Override
    protected void handleScanMessage(android.os.Message msg) {
        if (TextUtils.isEmpty(batchText.getText().toString())) {
            showToast("批次号不能为空");
        } else {
            queryGoods(msg, branch2, null);
        }
    }

    /**
     * Each branch checks the event code, and all but SQL_SUCCESS also check that the event type
     * equals billType, so results meant for other bill screens are ignored.
     */
    private EventSubscriber eventSubscriber = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    // Later queries, detail loads and uploads all use this stored connection.
                    dbConnection = result.getConn();
                    // Server details are loaded only when an existing bill is opened read-only;
                    // local bills are loaded from ScanInfo in setupView instead. The SQL_DETAIL
                    // result is handled further down.
                    if (editMode && readOnly) {
                        progressDialog.show();
                        new DetailQueryTask(dbConnection, false, master, billType)
                                .execute();
                    }
                }
                // After a reconnect, a success retries the upload. A failure posts a successful
                // SQL_BILL event instead, so the SQL_BILL branch below still opens the result
                // screen with the save message.
                if ("ReConnect".equals(result.getTag())) {
                    if (result.isSuccess()) {
                        uploadTask2 = new ScanUploadTask(dbConnection,
                                scanInfoList, itemNoEdit.getText()
                                .toString(), uiHandler, billType);
                        uploadTask2.execute();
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
            // With exactly one match, goods are loaded with stock unless AppConfig.syncing is set,
            // in which case the match goes straight to onGoodsLoaded. Zero or several matches go
            // to pickGoods.
            if ("SQL_GOODS_CODE".equals(result.getCode())
                    && result.getType() == billType) {
                dismissProgressDialog();
                final List<Goods> list = result.getGoodses();
                if (list.size() == 1) {
                    if (!AppConfig.syncing) {
                        SaleGoodsHelper.loadGoodsWithStock(getActivity(),
                                list.get(0), dbConnection, branch2, billType, null);
                    } else {
                        onGoodsLoaded(list);
                    }
                } else {
                    SaleGoodsHelper.pickGoods(list, getActivity(),
                            dbConnection, branch2, billType, null);
                }
            }
            if ("SQL_GOODS_ID".equals(result.getCode())
                    && result.getType() == billType) {
                dismissProgressDialog();
                onGoodsLoaded(result.getGoodses());
            }
            // Detail rows are appended to whatever goodsList already holds, and no keys are added
            // to goodsKeys here.
            if ("SQL_DETAIL".equals(result.getCode())
                    && billType == result.getType()) {
                dismissProgressDialog();
                goodsList.addAll(result.getGoodses());
                adapter.notifyDataSetChanged();
                SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
            }
            // Hands the bill type, message and scanned rows to the upload result screen and
            // finishes the host activity, which ends this bill screen.
            if ("SQL_BILL".equals(result.getCode())
                    && result.getType() == billType) {
                dismissProgressDialog();
                Bundle b = new Bundle();
                b.putInt("type", billType);
                b.putString("message", result.getMsg());
                b.putParcelableArrayList("list",
                        (ArrayList) scanInfoList);
                startActivityWithAnimation(getActivity(), UploadResultActivity.class, b);
                getActivity().finish();
            }
        }
    };

    /**
     * Android recreates fragments through this no-arg constructor; BillBaseFragment then restores
     * the editMode passed to the other constructor.
     */
    public GoodsCheckFragment() {
        super();

    }

    /**
     * editMode true opens an existing bill, passed in through the activity intent; false starts a
     * new count.
     */
    public GoodsCheckFragment(boolean editMode) {
        super();
        this.editMode = editMode;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // billType is the value every typed event is matched against, and the value sent with bill
        // queries and uploads.
        billType = 5;
        setTitle2("盘点");
        expanded = false;
        supcust = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before the adapter is created, because the adapter is bound to
        // dataList, which it sets up.
        View view = inflater.inflate(R.layout.fragment_goods_check, null);
        initViews(view);
        EventBusHelper.register(this, eventSubscriber);
        adapter = new GoodsSelectAdapter(getActivity(), goodsList, 2, false);
        dataList.setAdapter(adapter);
        // goodsDao must be set before setupView, whose background thread in edit mode queries it.
        goodsDao = daoSession.getGoodsDao();
        setupView(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        titleView.setText("盘点列表");
        batchText = (TextView) view.findViewById(R.id.tv_batch);
        branchNameView = (TextView) view.findViewById(R.id.tv_branch);
        totalCountView = (TextView) view.findViewById(R.id.tv_count);
        totalAmountView = (TextView) view.findViewById(R.id.tv_quantity);
        totalKindView = (TextView) view.findViewById(R.id.tv_allmoeny);
        totalKindView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * keepSelection false means the row at selectedPosition is being re-batched, and the batch
     * dialog opens for it directly. Otherwise a single match either opens the batch dialog
     * (SP_ADD_COVER on) or is added straight to the list, and several matches open a pick list
     * first.
     */
    @Override
    protected void onGoodsLoaded(final List<Goods> list) {
        if (keepSelection) {
            if (list.size() == 1) {
                if (hasSelection) {
                    Goods g = list.get(0);
                    // With SP_ADD_COVER_COUNT on and the scanned goods' key already listed, the
                    // existing row is edited instead of the fresh record, so its current count and
                    // batch carry into the dialog.
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) &&
                            goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(g))) {
                        // The key's index in goodsKeys is used as the row index in goodsList,
                        // which needs both lists kept in the same order.
                        int position = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(g));
                        g = goodsList.get(position);
                    }
                    showBatchDialog(list, g);
                } else {
                    SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, list, 0, goodsKeys, goodsList, adapter, dataList, totalCountView, totalKindView, totalAmountView, null);
                }
            } else {
                DialogHelper.showGoodsListDialog(getActivity(), list, new DialogHelper.ItemCallback() {
                    @Override
                    public void onItemSelect(int position) {
                        selectGoodsItem(list, position);
                    }
                });
            }
        } else {
            Goods goods = goodsList.get(selectedPosition);
            showBatchDialog(list, goods);
        }
    }

    /**
     * Handles a choice from the multi-match dialog the same way onGoodsLoaded handles a single
     * match, using position to pick from list.
     */
    private void selectGoodsItem(List<Goods> list, int position) {
        if (hasSelection) {
            Goods g = list.get(position);
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) &&
                    goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(g))) {
                int p = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(g));
                g = goodsList.get(p);
            }
            showBatchDialog(list, g);
        } else {
            SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, list, position, goodsKeys,
                    goodsList, adapter, dataList, totalCountView, totalKindView, totalAmountView, null);
        }
    }

    /**
     * Opens the count/batch dialog for selected, with the batches of the current storage. The
     * first callback replaces the row's count with the entered value, and the second adds the
     * entered value to the count already held.
     */
    private void showBatchDialog(final List<Goods> list, final Goods selected) {
        DialogHelper.showProductCountDialog(getActivity(), hasSelection, false, selected, list, branch2.getBranch_no(), dbConnection, new DialogHelper.BatchSaleCallback() {
            @Override
            public void onSure(String check1, Batch batch, int which) {
                if (!TextUtils.isEmpty(check1)) {
                    // Input that starts or ends with '.' is ignored, so "5." or ".5" closes the
                    // dialog without changing the list.
                    if (check1.charAt(check1.length() - 1) != '.' && check1.charAt(0) != '.') {
                        Goods goods = list.get(which);
                        // i defaults to the current row and only changes when the goods' key is
                        // already listed; it is used to scroll the list.
                        int i = selectedPosition;
                        // The key is taken before the new batch is copied in, so a change of batch
                        // shows up below as a change of key.
                        String oldKey = GoodsDialogUtil.buildGoodsKey(selected);
                        goods.setBatch_no(batch.getBatch_no());
                        goods.setProductDate(batch.getProductDate());
                        goods.setExpireDate(batch.getExpirDate());
                        selected.setBatch_no(batch.getBatch_no());
                        selected.setProductDate(batch.getProductDate());
                        selected.setExpireDate(batch.getExpirDate());
                        goods.setOptime(DateUtils.currentDateTime());
                        selected.setOptime(DateUtils.currentDateTime());
                        double countNumEdittext = Double.parseDouble(check1);
                        goods.setCount(countNumEdittext);

                        // A count below 1, such as 0 or 0.5, deletes the row. If a different batch
                        // was chosen the key no longer matches, and the method returns without
                        // removing anything or refreshing.
                        if (countNumEdittext < 1) {
                            if (!oldKey.equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                return;
                            }
                            goodsList.remove(selected);
                            goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(selected));
                        } else {
                            // Choosing a new batch moves the count: the old-key row is dropped,
                            // and its key is dropped only if the row was actually in goodsList.
                            if (!oldKey.equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                selected.setCount(0);
                                if (goodsList.remove(selected)) {
                                    goodsKeys.remove(oldKey);
                                }
                            }
                            // If the new key already has a row, selected, now carrying the new
                            // batch and count, replaces that row at the same index, so goodsKeys
                            // needs no change. Otherwise goods is appended with its key at the end
                            // of both lists.
                            if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                i = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                selected.setCount(countNumEdittext);
                                goodsList.remove(i);
                                goodsList.add(i, selected);
                            } else {
                                goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                goods.setCount(countNumEdittext);
                                goodsList.add(goods);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        // Scrolls to the replaced row, or to selectedPosition when the row was
                        // appended.
                        dataList.setSelection(i);
                        SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                    }
                }
            }
        }, new DialogHelper.BatchSaleCallback() {
            // Accumulating variant. For example, an existing row under the new key holds 3 and the
            // user enters 2, so selected takes 5 and replaces that row.
            @Override
            public void onSure(String check1, Batch batch, int which) {
                if (!TextUtils.isEmpty(check1)) {
                    if (check1.charAt(check1.length() - 1) != '.' && check1.charAt(0) != '.') {
                        Goods goods = list.get(which);
                        int i = selectedPosition;
                        String oldKey = GoodsDialogUtil.buildGoodsKey(selected);
                        goods.setBatch_no(batch.getBatch_no());
                        goods.setProductDate(batch.getProductDate());
                        goods.setExpireDate(batch.getExpirDate());
                        selected.setBatch_no(batch.getBatch_no());
                        selected.setProductDate(batch.getProductDate());
                        selected.setExpireDate(batch.getExpirDate());
                        goods.setOptime(DateUtils.currentDateTime());
                        selected.setOptime(DateUtils.currentDateTime());
                        double countNumEdittext = Double.parseDouble(check1);

                        // Unlike the first callback, a count below 1 does not delete the row here;
                        // the entered value is always added.
                        if (!oldKey.equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                            if (goodsList.remove(selected)) {
                                goodsKeys.remove(oldKey);
                            }
                        }
                        if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                            i = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                            // goods is re-pointed at the listed row so its count can be read
                            // before that row is overwritten by selected.
                            goods = goodsList.get(i);
                            selected.setCount(NumberUtils.add(countNumEdittext, goods.getCount()));
                            goodsList.remove(i);
                            goodsList.add(i, selected);
                        } else {
                            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                            // When the key is new, the old row's count carries over. Example:
                            // selected held 4 under batch A, the user picks batch B and enters 2,
                            // and B was not listed, so the A row is removed and a B row with 6 is
                            // appended.
                            goods.setCount(NumberUtils.add(countNumEdittext, selected.getCount()));
                            goodsList.add(goods);
                        }

                        adapter.notifyDataSetChanged();
                        dataList.setSelection(i);
                        SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                    }
                }
            }
        });
    }

    /**
     * hasSelection (SP_ADD_COVER) decides whether a scan opens the batch dialog or is added
     * straight to the list. In edit mode the bill header comes from the intent's "bills" Master
     * and its lines are loaded; otherwise a new sheet is started and held goods are reloaded.
     */
    private void setupView(final View view) {
        hasSelection = baseApplication.getSettings().getBoolean("SP_ADD_COVER", false);
        if (editMode) {
            itemNoEdit.setEnabled(false);
            view.findViewById(R.id.btn_save).setVisibility(View.GONE);
            view.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_clean).setVisibility(View.GONE);
            view.findViewById(R.id.btn_hold).setVisibility(View.GONE);
            view.findViewById(R.id.bottom1).setVisibility(View.GONE);
            view.findViewById(R.id.bottom2).setVisibility(View.GONE);
            Bundle b = getActivity().getIntent().getExtras();
            // The intent extras must carry "bills", since every field below is read from master
            // without a null check.
            master = (Master) b.getSerializable("bills");
            readOnly = b.getBoolean("isNetwork");
            final String sheetNo = master.getSheet_no();
            itemNoEdit.setText(sheetNo);
            branchNameView.setText(master.getBranch_name_in());
            batchText.setText(master.getVoucher_no());
            // branch2 is the storage being counted, taken from the in-branch fields, while branch
            // carries the supplier/customer fields of the bill.
            branch2.setBranch_no(master.getBranch_no_in());
            branch2.setBranch_name(master.getBranch_name_in());
            branch.setBranch_no(master.getSupcust_no());
            branch.setBranch_name(master.getSupcust_name());
            currentUser.setUser_no(master.getUser_no());
            currentUser.setUser_name(master.getUser_name());
            // A local bill (isNetwork false) is rebuilt from ScanInfo rows on a worker thread. A
            // network bill has its code button hidden and waits for the DetailQueryTask started by
            // the SQL_SUCCESS event.
            if (!readOnly) {
                showProgressDialog();
                new Thread(new Runnable() {
                    public void run() {
                        List<ScanInfo> list = daoSession.getScanInfoDao().queryBuilder().where(ScanInfoDao.Properties.Sheet_no.eq(
                                sheetNo)).list();
                        final List<Goods> loaded = new ArrayList<Goods>();
                        for (ScanInfo info : list) {
                            // Null or empty fields become "", so the query below then matches only
                            // goods whose stored value is also the empty string.
                            String itemId = "";
                            String barcode = "";
                            String unit = "";
                            if (!TextUtils.isEmpty(info.getItem_id())) {
                                itemId = info.getItem_id();
                            }
                            if (!TextUtils.isEmpty(info.getBarcode())) {
                                barcode = info.getBarcode();
                            }
                            if (!TextUtils.isEmpty(info.getUnit())) {
                                unit = info.getUnit();
                            }
                            QueryBuilder<Goods> queryBuilder = goodsDao.queryBuilder().where(
                                    GoodsDao.Properties.Item_id.eq(itemId),
                                    GoodsDao.Properties.Barcode.eq(barcode),
                                    GoodsDao.Properties.Unit.eq(unit));
                            // The first catalogue match is used, with the scan row's price and
                            // quantity written over it. ScanInfo rows without a match are left out
                            // of the list.
                            if (queryBuilder.count() > 0) {
                                Goods goods = queryBuilder.list().get(0);
                                goods.setPrice(info.getPrice());
                                goods.setCount(info.getQty());
                                loaded.add(goods);
                            }
                        }
                        postLoadedGoods(loaded);
                    }
                }).start();
                codeButton.setText(getString(R.string.app_button_modify));
            } else {
                codeButton.setVisibility(View.INVISIBLE);
            }

        } else {
            view.findViewById(R.id.ll_storage).setOnClickListener(this);
            view.findViewById(R.id.btn_save).setOnClickListener(this);
            view.findViewById(R.id.ll_batch).setOnClickListener(this);
            view.findViewById(R.id.btn_clean).setOnClickListener(this);
            view.findViewById(R.id.btn_hold).setOnClickListener(this);
            // A new sheet number comes from createPddNo, and the default storage is preselected.
            itemNoEdit.setText(DocumentNoFactory.createPddNo());
            branch2.setBranch_no(defaultStorageNo);
            branch2.setBranch_name(defaultStorageName);
            branchNameView.setText(branch2.getBranch_name());
            bindListeners();
            // Restores lines previously held with the hold button from the Temporary table.
            loadTemporaryGoods();
        }
    }

    public String getBatchNo() {
        return batchText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Bundle b = new Bundle();

        switch (v.getId()) {
            case R.id.btn_save:
                //判断权限
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)
                        && !BaseApplication.getInstance().getPermission().isGoodsCheck_add()) {
                    showToast("当前用户无盘点操作权限");
                    break;
                }
                if (TextUtils.isEmpty(batchText.getText().toString())) {
                    showToast("批次号不能为空");
                    break;
                }
                if (TextUtils.isEmpty(branchNameView.getText().toString())) {
                    showToast("仓库号不能为空");
                    break;
                }
                // Blank batch numbers block the save only when SP_IS_BATCH and SP_CHECK_BATCH are
                // both on.
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false)) {
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false)) {
                        //判断空批号
                        if (GoodsDialogUtil.hasBlankBatch(goodsList)) {
                            showToastRes(R.string.toast_select_batch);
                            break;
                        }
                    }
                }

                final String time3 = DateUtils.currentDateTime();
                saveBill(itemNoEdit.getText()
                                .toString(), batchText.getText().toString(),
                        branch.getBranch_no(), branch.getBranch_name(),
                        null, "0", null, branch2.getBranch_no(),
                        branch2.getBranch_name(), "", "",
                        null, null, time3);
                // The held-lines table is cleared once saveBill returns, without looking at its
                // outcome, so the saved lines are not reloaded on the next new count.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        daoSession.getTemporaryDao().deleteAll();
                    }
                }).start();

                break;
            case R.id.ll_storage:
                // With lines present the user is asked first. Confirming clears goodsList,
                // goodsKeys and the adapter; cancelling keeps them. Both paths still open the
                // storage picker (request 5001).
                if (goodsList.size() > 0) {
                    DialogHelper.showTwoButtonDialog(getActivity(), "温馨提示", "更换仓库是否清空商品列表，请确认！", new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            goodsList.clear();
                            goodsKeys.clear();
                            adapter.notifyDataSetChanged();
                            b.putBoolean("isFirst", false);
                            startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, b, 5001);
                        }
                    }, new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            b.putBoolean("isFirst", false);
                            startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, b, 5001);
                        }
                    });
                } else {
                    b.putBoolean("isFirst", false);
                    startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, b, 5001);
                }
                break;
            case R.id.ll_batch:
                // Opens the source-bill picker with type 9, filtered by the current storage; its
                // result (request 5002) sets the batch number.
                b.putInt("type", 9);
                b.putString("branch_no", branch2.getBranch_no());
                startActivityForResultWithAnimation(getActivity(), OthernoListActivity.class, b, 5002);
                break;
            case R.id.btn_clean:
                // Clears the list, keys and totals, and empties the Temporary table in the
                // background.
                DialogHelper.showMessageDialog(getContext(), "提示", "清空时,会清除当前列表和数据缓存表", new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        goodsList.clear();
                        goodsKeys.clear();
                        adapter.notifyDataSetChanged();
                        SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                daoSession.getTemporaryDao().deleteAll();
                            }
                        }).start();
                    }
                });
                break;
            case R.id.btn_hold:

                if (goodsList.size() == 0) {
                    showToast("当前无数据");
                    break;
                }
                showProgressDialog();
                new Thread(new Runnable() {
                    public void run() {
                        // Each line is copied field by field. optime is stored in item_brand_no,
                        // and loadTemporaryGoods reads the same fields back.
                        List<Temporary> list = new ArrayList<Temporary>();
                        for (Goods goods : goodsList) {
                            Temporary temp = new Temporary();
                            temp.setItem_id(goods.getItem_id());
                            temp.setGoodsname(goods.getGoodsname());
                            temp.setPrice(goods.getPrice());
                            temp.setUnit(goods.getUnit());
                            temp.setUnit_factor(goods.getUnit_factor());
                            temp.setBarcode(goods.getBarcode());
                            temp.setCount(goods.getCount());
                            temp.setItem_brand_no(goods.getOptime());
                            list.add(temp);
                        }
                        // deleteAll before insertInTx makes each hold replace the previous one
                        // rather than add to it.
                        daoSession.getTemporaryDao().deleteAll();
                        daoSession.getTemporaryDao().insertInTx(list);
                        uiHandler.sendEmptyMessage(44);
                    }
                }).start();

                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds Goods from every Temporary row on a worker thread, then hands them to
     * postLoadedGoods on the UI thread.
     */
    private void loadTemporaryGoods() {
        showProgressDialog();
        new Thread(new Runnable() {
            public void run() {
                List<Temporary> list = daoSession.getTemporaryDao().queryBuilder().list();
                final List<Goods> loaded = new ArrayList<Goods>();
                for (Temporary temp : list) {
                    Goods goods = new Goods();
                    goods.setItem_id(temp.getItem_id());
                    goods.setGoodsname(temp.getGoodsname());
                    goods.setPrice(temp.getPrice());
                    goods.setUnit(temp.getUnit());
                    goods.setUnit_factor(temp.getUnit_factor());
                    goods.setBarcode(temp.getBarcode());
                    goods.setCount(temp.getCount());
                    goods.setOptime(temp.getItem_brand_no());
                    loaded.add(goods);
                }
                postLoadedGoods(loaded);
            }
        }).start();
    }

    /**
     * Runs on uiHandler's thread so goodsList and the adapter change only there. Each goods and
     * its key are appended in the same order, and no check is made for keys already present.
     */
    private void postLoadedGoods(final List<Goods> loaded) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Goods goods : loaded) {
                    goodsList.add(goods);
                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                }
                // handleMessage is called directly, so the refresh runs at once inside this
                // Runnable rather than being queued.
                uiHandler.handleMessage(uiHandler.obtainMessage(33));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are applied only on RESULT_OK; a cancelled picker leaves storage and batch
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5001) {
                // The storage picker returns a whole Branch that replaces branch2.
                branch2 = (Branch) data.getParcelableExtra("branch");
                branchNameView.setText(branch2.getBranch_name());
            }
            if (requestCode == 5002) {
                // The batch becomes the chosen bill's sheet number. If that bill names an
                // in-branch, branch2 is updated in place to that storage.
                Master master = (Master) data.getSerializableExtra("bills");
                batchText.setText(master.getSheet_no());
                if (!TextUtils.isEmpty(master.getBranch_name_in())) {
                    branchNameView.setText(master.getBranch_name_in());
                    branch2.setBranch_name(master.getBranch_name_in());
                    branch2.setBranch_no(master.getBranch_no_in());
                }
            }
        }
    }

    /**
     * Saves the edited bill on a worker thread, using the sheet and batch text from the views and
     * a fresh timestamp. Unlike the save button, it leaves the Temporary table alone.
     */
    @Override
    protected void onEditFinished() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String time2 = DateUtils.currentDateTime();
                final String sheetNo = itemNoEdit.getText().toString();
                saveBill(sheetNo, batchText.getText().toString(),
                        branch.getBranch_no(), branch.getBranch_name(),
                        null, "0", null, branch2.getBranch_no(),
                        branch2.getBranch_name(), "", "",
                        null, null, time2);
            }
        }).start();
    }

    /**
     * After the base class fills the scan record, its price is replaced with the goods'
     * getInprice() value.
     */
    @Override
    public void fillScanInfo(ScanInfo scanInfo, final Goods selectedGoods) {
        super.fillScanInfo(scanInfo, selectedGoods);
        scanInfo.setPrice(selectedGoods.getInprice());
    }

}
