/*
 * Runs the distribution stock-in bill screen (bill type 17), where the user picks an in-storage
 * and an out-storage, builds a goods list and saves it as a bill. Scans enter through
 * handleScanMessage or handler2 and go to queryGoods for the in-storage. Results come back as
 * Result events on resultListener, which routes them by code. Goods lookups reach onGoodsLoaded,
 * which either adds the goods directly or opens showGoodsDialog to set or add a count. goodsList
 * and goodsKeys are kept index-aligned by the dialog callbacks, so the key at an index is the
 * GoodsDialogUtil key of the goods at that index. initView either reloads a saved bill (edit mode)
 * or sets defaults for a new one.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.task.ScanUploadTask;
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

/**
 * 配送入库
 */
@SuppressLint("ValidFragment")
public class DistributionInFragment extends BillBaseFragment implements View.OnClickListener {
    private TextView instorageView;
    private TextView outstorageView;
    private TextView othernoView;

    /**
     * Both branches start as empty objects, not null. They only become null when onActivityResult
     * rejects a pick because the in-storage and out-storage have the same branch number, so the
     * null checks elsewhere catch that case.
     */
    private Branch outBranch = new Branch();
    private Branch inBranch = new Branch();

    public DistributionInFragment() {
    }

    /**
     * When the system recreates this fragment it uses the no-argument constructor, and
     * BillBaseFragment restores editMode from the saved state.
     */
    public DistributionInFragment(boolean editMode) {
        // In edit mode, initView hides the save and bottom controls, reads the bill from the
        // activity intent and leaves header rows without click listeners.
        this.editMode = editMode;
    }

    @Override
    protected void handleScanMessage(Message msg) {
        // The collapse step runs before querying so the expanded header area does not cover the
        // list while scanned lines are added.
        if (inBranch == null) {
            showToastRes(R.string.toast_select_instorage);
            return;
        }
        if (expanded) {
            hiddenLayout.setVisibility(View.GONE);
            spreadButton.setText("展开");
            expanded = false;
        }
        queryGoods(msg, inBranch, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resultListener drops any Result whose type is not 17, so billType must be set here
        // before any query is issued.
        billType = 17;
        supcust = null;
        setTitle2("配送入库");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_distribution_allot, null);
        initViews(root);
        // The listener is registered before initView runs. A read-only edit relies on the
        // SQL_SUCCESS event to start loading its detail lines.
        EventBusHelper.register(this, resultListener);
        // The adapter is given the same goodsList instance that the callbacks edit in place, so
        // every change needs a notifyDataSetChanged call to show up.
        adapter = new GoodsSelectAdapter(getActivity(), goodsList, 3, false);
        dataList.setAdapter(adapter);

        // goodsDao and the adapter must exist before initView, because edit mode queries goods and
        // refreshes the adapter there.
        goodsDao = daoSession.getGoodsDao();
        goodsQuery = goodsDao.queryBuilder();
        initView(root);
        return root;
    }


    @Override
    public void initViews(View root) {
        super.initViews(root);
        instorageView = (TextView) root.findViewById(R.id.tv_instorage);
        outstorageView = (TextView) root.findViewById(R.id.tv_outstorage);
        userNameView = (TextView) root.findViewById(R.id.tv_user);
        totalCountView = (TextView) root.findViewById(R.id.tv_count);
        totalAmountView = (TextView) root.findViewById(R.id.tv_quantity);
        //表合金额隐藏
        totalKindView = (TextView) root.findViewById(R.id.tv_allmoeny);
        othernoView = (TextView) root.findViewById(R.id.tv_otherno);
        hiddenLayout = (LinearLayout) root.findViewById(R.id.ll_hide);
        totalKindView.setVisibility(View.GONE);
    }

    /**
     * 商品扫码后查询商品库
     */
    @Override
    protected void onGoodsLoaded(List<Goods> goodsList) {
        // keepSelection false means a list row was tapped (see bindListeners), so the dialog opens
        // for the goods at selectedPosition instead of treating the result as a new scan.
        if (keepSelection) {
            if (goodsList.size() == 1) {
                // hasSelection comes from the SP_ADD_COVER setting. When it is on, every scan asks
                // for a count; when it is off, the scanned goods is added through
                // SaleGoodsHelper.addScannedGoods with no dialog.
                if (hasSelection) {
                    //累计，弹窗
                    Goods goods = goodsList.get(0);
                    // With SP_ADD_COVER_COUNT on and this key already listed, the dialog gets the
                    // listed instance instead of the fresh lookup, so it works on the line's
                    // current count and batch.
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false)) {
                        if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                            int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                            goods = this.goodsList.get(index);
                        }
                    }
                    showGoodsDialog(goodsList, goods);
                } else {
                    SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, goodsList, 0, goodsKeys, this.goodsList, adapter, dataList, totalCountView, totalKindView, totalAmountView, null);
                }
            } else {
                // Several matches make the user choose one. `which` indexes the looked-up list,
                // not this.goodsList, which is why the outer list is reached through
                // DistributionInFragment.this.
                DialogHelper.showGoodsListDialog(getActivity(), goodsList, new DialogHelper.ItemCallback() {
                    @Override
                    public void onItemSelect(int which) {
                        if (hasSelection) {
                            //累计，弹窗
                            Goods goods = goodsList.get(which);
                            if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false)) {
                                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                    goods = DistributionInFragment.this.goodsList.get(index);
                                }
                            }
                            showGoodsDialog(goodsList, goods);

                        } else {
                            SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, goodsList, which, goodsKeys, DistributionInFragment.this.goodsList, adapter, dataList, totalCountView, totalKindView, totalAmountView, null);

                        }
                    }

                });
            }
        } else {
            showGoodsDialog(goodsList, this.goodsList.get(selectedPosition));
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is stored for later. onGoodsLoaded reads it once the stock
                // lookup returns, and the SQL_GOODS_ID branch of resultListener dismisses the
                // progress dialog shown here.
                Goods goods = goodsList.get(position);
                selectedPosition = position;
                keepSelection = false;
                progressDialog.show();
                SaleGoodsHelper.loadGoodsWithStock(getActivity(), goods, dbConnection, inBranch, billType, null);
            }
        });
    }

    /**
     * The first callback replaces a line's count and the second adds to it. `goods` is the
     * reference instance (listed or freshly looked up), `goodsList` holds the candidates, and
     * `position` picks selectGoods from them.
     */
    private void showGoodsDialog(final List<Goods> goodsList, final Goods goods) {
        DialogHelper.showProductCountDialog(getActivity(), hasSelection, false, goods, goodsList, inBranch.getBranch_no(), dbConnection, new DialogHelper.BatchSaleCallback() {
            @Override
            public void onSure(String count, Batch batch, int position) {
                //第一次录入原数量
                if (!TextUtils.isEmpty(count) && count.charAt(count.length() - 1) != '.' && count.charAt(0) != '.') {
                    Goods selectGoods = goodsList.get(position);
                    // The scroll target defaults to the tapped row and moves to the matching key's
                    // index when one is found.
                    int index = selectedPosition;
                    // The batch, dates and optime are set on both instances, so whichever one ends
                    // up in the list carries the chosen batch.
                    selectGoods.setBatch_no(batch.getBatch_no());
                    selectGoods.setProductDate(batch.getProductDate());
                    selectGoods.setExpireDate(batch.getExpirDate());
                    goods.setBatch_no(batch.getBatch_no());
                    goods.setProductDate(batch.getProductDate());
                    goods.setExpireDate(batch.getExpirDate());

                    // 更改此商品修改时间和批号
                    selectGoods.setOptime(DateUtils.currentDateTime());
                    goods.setOptime(DateUtils.currentDateTime());

                    double countDouble = Double.parseDouble(count);
                    selectGoods.setCount(countDouble);
                    // A count below 1 (for example 0 or 0.5) means delete. The reference line is
                    // removed from both lists only when its key equals the chosen candidate's key;
                    // otherwise the method returns without refreshing the view.
                    if (countDouble < 1) {
                        if (GoodsDialogUtil.buildGoodsKey(goods).equals(GoodsDialogUtil.buildGoodsKey(selectGoods))) {
                            DistributionInFragment.this.goodsList.remove(goods);
                            goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(goods));

                        } else {
                            return;
                        }
                    } else {
                        // If the chosen candidate's key differs from the reference line's key, the
                        // reference line is zeroed and dropped from both lists, so the candidate
                        // replaces it and the two do not both stay listed.
                        if (!GoodsDialogUtil.buildGoodsKey(goods).equals(GoodsDialogUtil.buildGoodsKey(selectGoods))) {
                            goods.setCount(0);
                            DistributionInFragment.this.goodsList.remove(goods);
                            goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(goods));
                        }
                        // An existing key keeps its position. For example, if that key sits at
                        // index 2 with count 3 and the user enters 5, index 2 is overwritten with
                        // a line counting 5.
                        if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(selectGoods))) {
                            index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(selectGoods));
                            Goods target = GoodsDialogUtil.buildGoodsKey(goods).equals(GoodsDialogUtil.buildGoodsKey(selectGoods)) ? goods : selectGoods;
                            target.setCount(countDouble);
                            DistributionInFragment.this.goodsList.remove(index);
                            DistributionInFragment.this.goodsList.add(index, target);

                        } else {
                            // A new key is appended to both lists together, which keeps
                            // goodsKeys.indexOf valid as an index into goodsList.
                            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(selectGoods));
                            selectGoods.setCount(countDouble);
                            DistributionInFragment.this.goodsList.add(selectGoods);
                        }
                    }
                    // The list view, the scroll position and the totals are all refreshed from the
                    // updated goodsList.
                    adapter.notifyDataSetChanged();
                    dataList.setSelection(index);
                    SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, DistributionInFragment.this.goodsList);
                }
            }
        }, new DialogHelper.BatchSaleCallback() { //累加，点确定的回调
            @Override
            public void onSure(String count, Batch batch, int position) {
                // Same input check as the replace callback, but there is no removal for small
                // counts here. A zero just adds nothing.
                if (!TextUtils.isEmpty(count) && count.charAt(count.length() - 1) != '.' && count.charAt(0) != '.') {
                    Goods selectGoods = goodsList.get(position);
                    int index = selectedPosition;
                    selectGoods.setBatch_no(batch.getBatch_no());
                    selectGoods.setProductDate(batch.getProductDate());
                    selectGoods.setExpireDate(batch.getExpirDate());
                    goods.setBatch_no(batch.getBatch_no());
                    goods.setProductDate(batch.getProductDate());
                    goods.setExpireDate(batch.getExpirDate());
                    // 更改此商品修改时间和批号
                    selectGoods.setOptime(DateUtils.currentDateTime());
                    goods.setOptime(DateUtils.currentDateTime());
                    double countDouble = Double.parseDouble(count);

                    if (!GoodsDialogUtil.buildGoodsKey(goods).equals(GoodsDialogUtil.buildGoodsKey(selectGoods))) {
                        DistributionInFragment.this.goodsList.remove(goods);
                        goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(goods));
                    }
                    if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(selectGoods))) {
                        index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(selectGoods));
                        // Accumulate mode adds the entered count to the count already listed under
                        // that key, e.g. 3 listed plus 2 entered gives 5. The goods object for
                        // that key then takes that slot.
                        Goods target = GoodsDialogUtil.buildGoodsKey(goods).equals(GoodsDialogUtil.buildGoodsKey(selectGoods)) ? goods : selectGoods;
                        target.setCount(NumberUtils.add(countDouble, DistributionInFragment.this.goodsList.get(index).getCount()));
                        DistributionInFragment.this.goodsList.remove(index);
                        DistributionInFragment.this.goodsList.add(index, target);
                    } else {
                        // For a new key, the entered count is added to the reference goods' count.
                        // For example, a reference count of 4 plus an entered 2 lists the
                        // candidate with 6.
                        goodsKeys.add(GoodsDialogUtil.buildGoodsKey(selectGoods));
                        selectGoods.setCount(NumberUtils.add(countDouble, goods.getCount()));
                        DistributionInFragment.this.goodsList.add(selectGoods);
                    }
                    adapter.notifyDataSetChanged();
                    dataList.setSelection(index);
                    SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, DistributionInFragment.this.goodsList);
                }
            }
        });
    }

    private void initView(View view) {
        // This reads the same SP_ADD_COVER flag that onGoodsLoaded uses to decide between the
        // count dialog and direct adding.
        hasSelection = BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER", false);
        if (editMode) {
            itemNoEdit.setEnabled(false);
            view.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_save).setVisibility(View.GONE);
            view.findViewById(R.id.bottom1).setVisibility(View.GONE);
            view.findViewById(R.id.bottom2).setVisibility(View.GONE);
            view.findViewById(R.id.bottom3).setVisibility(View.GONE);
            view.findViewById(R.id.bottom6).setVisibility(View.GONE);

            //展开信息
            Bundle extras = getActivity().getIntent().getExtras();
            // Edit mode needs the launching intent to carry a Master under "bills" and a boolean
            // "isNetwork", which becomes readOnly.
            master = (Master) extras.getSerializable("bills");
            readOnly = extras.getBoolean("isNetwork");
            final String sheetNo = master.getSheet_no();
            itemNoEdit.setText(sheetNo);
            instorageView.setText(master.getBranch_name_in());
            outstorageView.setText(master.getBranch_name_out());
            userNameView.setText(master.getOper_name());
            othernoView.setText(master.getVoucher_no());
            inBranch.setBranch_no(master.getBranch_no_in());
            inBranch.setBranch_name(master.getBranch_name_in());
            outBranch.setBranch_no(master.getBranch_no_out());
            outBranch.setBranch_name(master.getBranch_name_out());
            // The base-class branch field takes the supplier/customer values. saveBill receives
            // them as its third and fourth arguments.
            branch.setBranch_no(master.getSupcust_no());
            branch.setBranch_name(master.getSupcust_name());
            currentUser.setUser_no(master.getUser_no());
            currentUser.setUser_name(master.getUser_name());

            // For an editable local bill, lines are rebuilt from the stored ScanInfo rows that
            // share its sheet number.
            if (!readOnly) {
                List<ScanInfo> scanInfos = daoSession.getScanInfoDao().queryBuilder().where(ScanInfoDao.Properties.Sheet_no.eq(sheetNo)).list();
                for (ScanInfo info : scanInfos) {
                    String item_id = "";
                    String barcode = "";
                    // Missing item id, barcode or unit become "", so each eq condition compares
                    // against a string rather than null.
                    if (!TextUtils.isEmpty(info.getItem_id())) {
                        item_id = info.getItem_id();
                    }
                    if (!TextUtils.isEmpty(info.getBarcode())) {
                        barcode = info.getBarcode();
                    }
                    String unit = "";
                    if (!TextUtils.isEmpty(info.getUnit())) {
                        unit = info.getUnit();
                    }
                    QueryBuilder<Goods> query = goodsDao.queryBuilder().where(
                            GoodsDao.Properties.Item_id.eq(item_id),
                            GoodsDao.Properties.Barcode.eq(barcode),
                            GoodsDao.Properties.Unit.eq(unit));
                    // The first goods matching all three fields is used. ScanInfo rows with no
                    // match are skipped, so the list can be shorter than scanInfos.
                    if (query.count() > 0) {
                        Goods goods = query.list().get(0);
                        goodsList.add(goods);
                        goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                    }
                }
                // The helper receives both the rebuilt goods and the original scan rows. The
                // totals are recomputed afterwards.
                SaleGoodsHelper.applyScanInfo(goodsList, scanInfos);
                adapter.notifyDataSetChanged();
                SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                codeButton.setText(getString(R.string.app_button_modify));
            } else {
                codeButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // For a new bill, the header rows and the save button are wired to onClick. Row taps
            // are bound only here, through bindListeners.
            view.findViewById(R.id.ll_instorage).setOnClickListener(this);
            view.findViewById(R.id.ll_outstorage).setOnClickListener(this);
            view.findViewById(R.id.ll_user).setOnClickListener(this);
            view.findViewById(R.id.ll_no).setOnClickListener(this);
            view.findViewById(R.id.btn_save).setOnClickListener(this);

            itemNoEdit.setText(DocumentNoFactory.createDbdNo());
            userNameView.setText(user.getUser_name());//默认用户
            currentUser.setUser_name(user.getUser_name());
            currentUser.setUser_no(user.getUser_no());
            // The default in-storage comes from settings and falls back to the current branch when
            // the setting is absent.
            inBranch.setBranch_no(BaseApplication.getInstance().getSettings().getStringOr("SP_DEFAULT_STORAGE_NO", branch.getBranch_no()));
            inBranch.setBranch_name(BaseApplication.getInstance().getSettings().getStringOr("SP_DEFAULT_STORAGE_NAME", branch.getBranch_name()));
            instorageView.setText(inBranch.getBranch_name());

            bindListeners();
        }
    }

    /**
     * Receives the what-11 scan message and upload error messages (what 40). It is the handler
     * passed to ScanUploadTask in resultListener.
     */
    private Handler handler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Same steps as handleScanMessage, but the ringtone plays first, even when the
                // scan is then refused for lack of an in-storage.
                case 11: //扫码的回调
                    BaseApplication.getInstance().playRingtone();
                    if (inBranch == null) {
                        showToastRes(R.string.toast_select_instorage);
                        return;
                    }
                    if (expanded) {
                        hiddenLayout.setVisibility(View.GONE);
                        spreadButton.setText("展开");
                        expanded = false;
                    }
                    queryGoods(msg, inBranch, null);
                    break;
                case 40:
                    showUploadError(msg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One Bundle is made per click. The in-storage confirm callback fills this same Bundle
        // later, when the user confirms.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_save:
                // The permission check runs only when SP_USER_RIGHT is on. Otherwise any user can
                // save.
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {

                    if (!BaseApplication.getInstance().getPermission().isGoodsAllot_add()) {
                        showToast("当前用户无调拨操作权限");
                        return;
                    }
                }

                // The in-storage and out-storage are checked through their labels, which
                // onActivityResult clears when a pick is rejected.
                if (TextUtils.isEmpty(instorageView.getText())) {
                    showToastRes(R.string.toast_select_instorage);
                    return;
                }
                if (TextUtils.isEmpty(outstorageView.getText())) {
                    showToastRes(R.string.toast_select_outstorage);
                    return;
                }
                if (currentUser == null) {
                    showToastRes(R.string.toast_select_user);
                    return;
                }
                // Blank batches block saving only when both SP_IS_BATCH and SP_CHECK_BATCH are on.
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false) && BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false)) {
                    if (GoodsDialogUtil.hasBlankBatch(goodsList)) {
                        showToastRes(R.string.toast_select_batch);
                        return;
                    }
                }

                String optime = DateUtils.currentDateTime();
                String sheetNo = itemNoEdit.getText().toString();
                String otherNo = othernoView.getText().toString();
                // The in-storage and out-storage names and numbers are passed alongside the sheet
                // number, the other number and the supplier branch. The bill result is then
                // handled by the SQL_BILL branch of resultListener.
                saveBill(sheetNo,
                        othernoView.getText().toString(),
                        branch.getBranch_no(),
                        branch.getBranch_name(),
                        null,
                        "0", null, inBranch.getBranch_no(), inBranch.getBranch_name(), outBranch.getBranch_no(), outBranch.getBranch_name(), null, null, optime);
                break;
            case R.id.ll_no:
                if (inBranch == null) {
                    showToastRes(R.string.toast_select_instorage);
                    return;
                }
                // The other-number list is filtered by bill type and in-storage number. The chosen
                // bill returns under request code 2004.
                bundle.putInt("type", billType);
                bundle.putString("branch_no", inBranch.getBranch_no());

                startActivityForResultWithAnimation(getActivity(), OthernoListActivity.class, bundle, 2004);
                break;
            case R.id.ll_outstorage:
                bundle.putBoolean("isFirst", false);
                startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, bundle, 6002);
                break;
            case R.id.ll_instorage:
                // Changing the in-storage clears the existing lines first, because each line's
                // stock was looked up against the old inBranch.
                if (goodsList.size() > 0) {
                    DialogHelper.showMessageDialog(getActivity(), "温馨提示", "更换仓库会清空商品列表，请确认！", new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            goodsList.clear();
                            goodsKeys.clear();
                            adapter.notifyDataSetChanged();
                            //更新商品列表的数量额度汇总
                            SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                            bundle.putBoolean("isFirst", false);
                            startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, bundle, 6001);
                        }
                    });
                } else {
                    bundle.putBoolean("isFirst", false);
                    startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, bundle, 6001);

                }
                break;
        }
    }

    @Override
    public void fillScanInfo(ScanInfo info, Goods goods) {
        super.fillScanInfo(info, goods);
        // The base fill runs first. The price is then overwritten with the goods' in-price.
        info.setPrice(goods.getInprice());
    }

    private EventSubscriber resultListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result result) {
            // A successful connection is kept for later tasks. A read-only edit starts loading its
            // detail lines right away.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                    if (editMode && readOnly) {
                        progressDialog.show();
                        DetailQueryTask detailTask = new DetailQueryTask(dbConnection, skipRefBill, master, billType);
                        detailTask.execute();
                    }
                }
                // On a successful reconnect the scan lines are uploaded and report through
                // handler2. On a failed one, an SQL_BILL success message is posted, so the flow
                // still ends on the result screen.
                if ("ReConnect".equals(result.getTag())) {
                    if (result.isSuccess()) {
                        uploadTask = new ScanUploadTask(dbConnection, scanInfoList, itemNoEdit.getText().toString(), handler2, billType);
                        uploadTask.execute();
                    } else {
                        Result result2 = new Result();
                        result2.setSuccess(true);
                        result2.setCode("SQL_BILL");
                        result2.setMsg(getString(R.string.toast_save_success));
                        result2.setType(billType);
                        EventBusHelper.getInstance().post(result2);
                    }
                }
            }
            // A single match gets a stock lookup unless AppConfig.syncing is set, in which case it
            // goes straight to onGoodsLoaded. Zero or several matches go to
            // SaleGoodsHelper.pickGoods.
            if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == billType) { //扫码查询商品库后的回调
                dismissProgressDialog();
                List<Goods> goodsList = result.getGoodses();
                if (goodsList.size() == 1) {
                    if (!AppConfig.syncing) {
                        SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodsList.get(0), dbConnection, inBranch, billType, null);
                    } else {
                        onGoodsLoaded(goodsList);
                    }
                } else {
                    SaleGoodsHelper.pickGoods(goodsList, getActivity(), dbConnection, inBranch, billType, null);
                }
            }

            if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                List<Goods> goodsList = result.getGoodses();
                onGoodsLoaded(goodsList);
            }

            if ("SQL_DETAIL".equals(result.getCode()) && billType == result.getType()) { //点击关联单
                dismissProgressDialog();
                // Goods and their ids are appended together, so goodsKeys stays aligned with
                // goodsList.
                goodsList.addAll(result.getGoodses());
                goodsKeys.addAll(result.getIdList());
                adapter.notifyDataSetChanged();
                //更新商品列表的数量额度汇总
                SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
            }

            // After a save, the result screen gets the bill type, the message and the scan lines,
            // and the host activity is finished.
            if ("SQL_BILL".equals(result.getCode()) && result.getType() == billType) { //保存单据时的回调
                dismissProgressDialog();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", billType);
                bundle3.putString("message", result.getMsg());
                bundle3.putParcelableArrayList("list", (ArrayList) scanInfoList);
                startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle3);
                getActivity().finish();


            }
        }

    };

    /**
     * 从单据中拿信息 展开
     */
    private void applyMaster(Master master) {
        //展开信息
        userNameView.setText(master.getOper_name());
        // The voucher number is copied only in edit mode. Otherwise the other-number label keeps
        // what onActivityResult set.
        if (editMode) {
            othernoView.setText(master.getVoucher_no());
        }

        outstorageView.setText(master.getBranch_name_out());
        // The user number comes from getOper_id here, whereas initView uses getUser_no.
        currentUser.setUser_no(master.getOper_id());
        currentUser.setUser_name(master.getUser_name());
        // A new Branch replaces outBranch, so the out-storage follows the referenced bill.
        outBranch = new Branch();
        outBranch.setBranch_no(master.getBranch_no_out());
        outBranch.setBranch_name(master.getBranch_name_out());


    }

    /**
     * 从单据中复制商品
     */
    private void loadGoodsFromMaster(Master master) {
        // Runs only when readOnly is false. It matches ScanInfo rows to goods the same way
        // initView does, adding matched goods to goodsList but not to goodsKeys.
        if (!readOnly) {
            GoodsDao goodsDao;
            ScanInfoDao scaninfoDao;
            scaninfoDao = daoSession.getScanInfoDao();
            goodsDao = daoSession.getGoodsDao();
            List<ScanInfo> scanInfos = scaninfoDao.queryBuilder().where(ScanInfoDao.Properties.Sheet_no.eq(master.getSheet_no())).list();
            for (ScanInfo info : scanInfos) {
                String item_id = "";
                String barcode = "";
                if (!TextUtils.isEmpty(info.getItem_id())) {
                    item_id = info.getItem_id();
                }
                if (!TextUtils.isEmpty(info.getBarcode())) {
                    barcode = info.getBarcode();
                }
                String unit = "";
                if (!TextUtils.isEmpty(info.getUnit())) {
                    unit = info.getUnit();
                }
                QueryBuilder<Goods> query = goodsDao.queryBuilder().where(
                        GoodsDao.Properties.Item_id.eq(item_id),
                        GoodsDao.Properties.Barcode.eq(barcode),
                        GoodsDao.Properties.Unit.eq(unit));
                if (query.count() > 0) {
                    Goods goods = query.list().get(0);
                    goodsList.add(goods);
                }
            }
            // This helper is passed editMode as well, and the totals use the permission-aware
            // summary.
            SaleGoodsHelper.applyScanInfoWithCount(goodsList, scanInfos, editMode);
            adapter.notifyDataSetChanged();
            //更新商品列表的数量额度汇总
            SaleGoodsHelper.updateSummaryByPermission(totalCountView, totalKindView, totalAmountView, goodsList);

        }
    }

    public Branch getInBranch() {
        // A null result only triggers a toast; the null is still returned, so callers must check
        // it.
        if (inBranch == null) {
            showToastRes(R.string.toast_select_instorage);
        }
        return inBranch;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Picking the same branch number as the out-storage is refused. inBranch is nulled and
            // its label cleared, which makes save ask for an in-storage.
            if (requestCode == 6001) {
                inBranch = data.getParcelableExtra("branch");
                if (outBranch != null && inBranch.getBranch_no().equals(outBranch.getBranch_no())) {
                    showToast("出库仓库和入库仓库不能相同");
                    inBranch = null;
                    instorageView.setText("");

                } else {
                    instorageView.setText(inBranch.getBranch_name());
                }
            }
            // Mirrors the in-storage rule: an out-storage with the same number as the current
            // in-storage is refused and cleared.
            if (requestCode == 6002) {
                outBranch = data.getParcelableExtra("branch");
                if (inBranch != null && inBranch.getBranch_no().equals(outBranch.getBranch_no())) {
                    showToast("出库仓库和入库仓库不能相同");
                    outBranch = null;
                    outstorageView.setText("");
                } else {
                    outstorageView.setText(outBranch.getBranch_name());
                }
            }
            // A referenced bill replaces the list. Its sheet number becomes the other number, both
            // lists are cleared, readOnly and skipRefBill are set, and DetailQueryTask is asked
            // for its lines.
            if (requestCode == 2004) {
                Master newMaster = (Master) data.getSerializableExtra("bills");
                othernoView.setText(newMaster.getSheet_no());
                goodsList.clear();
                goodsKeys.clear();
                readOnly = true;
                skipRefBill = true;
                adapter.setCheckable(skipRefBill);
                applyMaster(newMaster);
                loadGoodsFromMaster(newMaster);
                progressDialog.show();
                DetailQueryTask detailTask = new DetailQueryTask(dbConnection, skipRefBill, newMaster, billType);
                detailTask.execute();
            }
        }
    }

    @Override
    protected void onEditFinished() {
        // Saves on a new thread, passing the same arguments as the save button but skipping its
        // permission, storage, user and batch checks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String optime = DateUtils.currentDateTime();
                String sheetNo = itemNoEdit.getText().toString();
                String otherNo = othernoView.getText().toString();
                saveBill(sheetNo,
                        othernoView.getText().toString(),
                        branch.getBranch_no(),
                        branch.getBranch_name(),
                        null,
                        "0", null, inBranch.getBranch_no(), inBranch.getBranch_name(), outBranch.getBranch_no(), outBranch.getBranch_name(), null, null, optime);
            }
        }).start();
    }
}
