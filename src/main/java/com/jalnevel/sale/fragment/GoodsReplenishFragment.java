/*
 * Builds and saves a bill of type 8, listing goods with counts and batch data for one storage
 * branch and operator. Scans go through queryGoods, come back as EventBus Result events filtered
 * by billType, and end in onGoodsLoaded. That method either adds the goods at once or opens a
 * quantity-and-batch dialog. Both paths edit goodsList and goodsKeys, two parallel lists whose
 * indexes must stay aligned. In edit mode the bill header comes from the activity's extras, and
 * its lines arrive through DetailQueryTask after a connection event. A successful ReConnect event
 * uploads scanInfoList, and an SQL_BILL event opens the result screen and finishes the activity.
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
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.StorageListActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.ui.UserListActivity;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The framework recreates fragments through the no-argument constructor, and on recreation
 * BillBaseFragment restores editMode from the saved state.
 */
@SuppressLint("ValidFragment")
public class GoodsReplenishFragment extends BillBaseFragment implements View.OnClickListener {
    /**
     * Passing true opens an existing bill whose header is read from the hosting activity's extras
     * in setupBillViews; false starts a new bill with a freshly generated sheet number.
     */
    public GoodsReplenishFragment(boolean editMode) {
        this.editMode = editMode;
    }
    public GoodsReplenishFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // billType is both the filter that every Result branch in resultListener checks against
        // result.getType() and the type handed to DetailQueryTask, ScanUploadTask and saveBill, so
        // changing it moves this screen to another bill's events.
        billType = 8;
        setTitle2("补货");
        expanded = false;
        supcust = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View linearLayout = inflater.inflate(R.layout.fragment_goods_replenish, null);
        initViews(linearLayout);
        // Registration happens before any task can post, so the SQL_SUCCESS and goods events
        // triggered later by this view reach resultListener.
        EventBusHelper.register(this, resultListener);
        adapter = new GoodsSelectAdapter(getActivity(), goodsList, 3, false);
        dataList.setAdapter(adapter);
        // The DAO and query builder are set before setupBillViews, because in edit mode that
        // method calls loadScanInfos right away.
        goodsDao = daoSession.getGoodsDao();
        goodsQuery = goodsDao.queryBuilder();
        setupBillViews(linearLayout);
        return linearLayout;
    }

    /**
     * 初始化视图
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        titleView.setText("补货列表");
        branchNameView = (TextView) view.findViewById(R.id.tv_branch);
        userNameView = (TextView) view.findViewById(R.id.tv_user);
        totalCountView = (TextView) view.findViewById(R.id.tv_count);
        totalAmountView = (TextView) view.findViewById(R.id.tv_quantity);
        totalKindView = (TextView) view.findViewById(R.id.tv_allmoeny);
        // The kind count view is still handed to SaleGoodsHelper for summary updates; it is only
        // hidden here.
        totalKindView.setVisibility(View.GONE);
    }

    /**
     * 商品查询回调
     */
    @Override
    protected void onGoodsLoaded(final List<Goods> list) {
        // keepSelection true means a new scan adds goods; false means the dialog edits the row at
        // selectedPosition. A list whose size is not exactly one, zero included, goes to the
        // picker dialog.
        if (keepSelection) {
            if (list.size() == 1) {
                // hasSelection comes from SP_ADD_COVER: when on, each scan asks for quantity and
                // batch; when off, the goods are added straight away by addScannedGoods.
                if (hasSelection) {
                    Goods goods = list.get(0);
                    boolean merge = BaseApplication.getInstance().getSettings().getBoolean(
                            "SP_ADD_COVER_COUNT", false);
                    // With SP_ADD_COVER_COUNT on and the goods already listed, the existing row is
                    // passed as selected. The dialog then edits that row instead of a fresh copy,
                    // and the index from goodsKeys is valid in goodsList only while both lists
                    // stay aligned.
                    if (merge && goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                        int i = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                        goods = goodsList.get(i);
                    }
                    showQuantityDialog(list, goods);
                } else {
                    SaleGoodsHelper.addScannedGoods(false, scanCode,
                            isFresh, list, 0, goodsKeys,
                            goodsList, adapter, dataList,
                            totalCountView, totalKindView, totalAmountView, null);
                }
            } else {
                DialogHelper.showGoodsListDialog(getActivity(), list, new DialogHelper.ItemCallback() {
                    @Override
                    public void onItemSelect(int position) {
                        chooseGoods(list, position);
                    }
                });
            }
        } else {
            showQuantityDialog(list, goodsList.get(selectedPosition));
        }
    }

    /**
     * Same decision as the single-result branch of onGoodsLoaded, applied to the entry the user
     * picked from the multi-result dialog.
     */
    private void chooseGoods(List<Goods> list, int position) {
        if (hasSelection) {
            Goods goods = list.get(position);
            boolean merge = BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false);
            if (merge && goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                int i = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                goods = goodsList.get(i);
            }
            showQuantityDialog(list, goods);
        } else {
            SaleGoodsHelper.addScannedGoods(false, scanCode, isFresh, list, position,
                    goodsKeys, goodsList, adapter, dataList,
                    totalCountView, totalKindView, totalAmountView, null);
        }
    }

    /**
     * Two callbacks are given. The first sets the row's count to the entered value, and the second
     * adds the entered value to the existing count. In both, list.get(index) is the goods chosen
     * in the dialog and selected is the row being replaced.
     */
    private void showQuantityDialog(final List<Goods> list, final Goods selected) {
        DialogHelper.showProductCountDialog(getActivity(), hasSelection, false, selected, list, branch2.getBranch_no(),
                dbConnection, new DialogHelper.BatchSaleCallback() {
                    @Override
                    public void onSure(final String text, Batch batch, int index) {
                        if (!TextUtils.isEmpty(text)) {
                            // Text such as "3." or ".5" is ignored, so an unfinished decimal entry
                            // changes nothing; the checks run before the batch is copied.
                            if (text.charAt(text.length() - 1) == '.' || text.charAt(0) == '.') {
                                return;
                            }
                            Goods goods = list.get(index);

                            // i defaults to the row being edited and is moved to the matching row
                            // below; it is the row the list scrolls to afterwards.
                            int i = selectedPosition;
                            goods.setBatch_no(batch.getBatch_no());
                            goods.setProductDate(batch.getProductDate());
                            goods.setExpireDate(batch.getExpirDate());
                            selected.setBatch_no(batch.getBatch_no());
                            selected.setProductDate(batch.getProductDate());
                            selected.setExpireDate(batch.getExpirDate());
                            goods.setOptime(DateUtils.currentDateTime());
                            selected.setOptime(DateUtils.currentDateTime());
                            double parseDouble = Double.parseDouble(text);
                            goods.setCount(parseDouble);
                            // A count below 1 deletes the row, but only when the chosen goods has
                            // the same key as selected. With different keys nothing is removed,
                            // even though the batch fields were already copied onto both objects
                            // above.
                            if (parseDouble < 1) {
                                if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    return;
                                } else {
                                    // Removing from goodsList by object and from goodsKeys by key
                                    // keeps the two lists in step, since each key sits at its
                                    // row's index.
                                    goodsList.remove(selected);
                                    goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(selected));
                                }
                            } else {
                                if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    // When the dialog switched to goods with another key, the old
                                    // row is zeroed and dropped first, so the count does not stay
                                    // on two rows.
                                    selected.setCount(0);
                                    goodsList.remove(selected);
                                    goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(selected));
                                }
                                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                    // Example: keys [A, B] and the chosen goods has key B, so i is
                                    // 1. The selected object, now holding the new count, replaces
                                    // the row at index 1, and the key list stays unchanged.
                                    i = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));

                                    selected.setCount(parseDouble);
                                    goodsList.remove(i);
                                    goodsList.add(i, selected);
                                } else {
                                    // New key: key and goods are appended together so their
                                    // indexes match; i stays at selectedPosition for the scroll
                                    // below.
                                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                    goods.setCount(parseDouble);
                                    goodsList.add(goods);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            dataList.setSelection(i);
                            // Totals are recomputed from the whole goodsList, so they hold after
                            // replace, append or delete alike.
                            SaleGoodsHelper.updateSummary(totalCountView,
                                    totalKindView, totalAmountView, goodsList);
                        }
                    }
                }, new DialogHelper.BatchSaleCallback() {
                    @Override
                    public void onSure(final String text, Batch batch, int index) {
                        if (!TextUtils.isEmpty(text)) {
                            if (text.charAt(text.length() - 1) == '.' || text.charAt(0) == '.') {
                                return;
                            }
                            Goods goods = list.get(index);
                            int i = selectedPosition;
                            goods.setBatch_no(batch.getBatch_no());
                            goods.setProductDate(batch.getProductDate());
                            goods.setExpireDate(batch.getExpirDate());
                            selected.setBatch_no(batch.getBatch_no());
                            selected.setProductDate(batch.getProductDate());
                            selected.setExpireDate(batch.getExpirDate());
                            goods.setOptime(DateUtils.currentDateTime());
                            selected.setOptime(DateUtils.currentDateTime());
                            double parseDouble = Double.parseDouble(text);
                            // Unlike the first callback there is no below-1 branch here, so a zero
                            // entry adds nothing but still moves batch data and may drop the
                            // selected row when the keys differ.
                            if (!GoodsDialogUtil.buildGoodsKey(selected).equals(GoodsDialogUtil.buildGoodsKey(goods))) {
                                goodsList.remove(selected);
                                goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(selected));
                            }
                            if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goods))) {
                                i = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(goods));
                                // Example: the matching row holds 2 and the user enters 3, so
                                // selected gets 3 + 2 = 5 and takes that row's place.
                                selected.setCount(NumberUtils.add(parseDouble,
                                        (goodsList.get(i).getCount())));
                                goodsList.remove(i);
                                goodsList.add(i, selected);
                            } else {
                                goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goods));
                                // For a key not yet listed, the new row starts from the entered
                                // value plus the count carried by selected, e.g. 4 entered onto a
                                // selected count of 1 gives 5.
                                goods.setCount(NumberUtils.add(parseDouble,
                                        selected.getCount()));
                                goodsList.add(goods);
                            }
                            adapter.notifyDataSetChanged();
                            dataList.setSelection(i);
                            SaleGoodsHelper.updateSummary(totalCountView,
                                    totalKindView, totalAmountView, goodsList);
                        }
                    }
                });
    }

    /**
     * 初始化单据视图
     */
    private void setupBillViews(View view) {
        // Read once per view creation, so a setting change takes effect the next time the view is
        // built.
        hasSelection = baseApplication.getSettings().getBoolean("SP_ADD_COVER", false);

        if (editMode) {
            itemNoEdit.setEnabled(false);
            view.findViewById(R.id.btn_save).setVisibility(View.GONE);
            view.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom1).setVisibility(View.GONE);
            view.findViewById(R.id.bottom2).setVisibility(View.GONE);
            // Edit mode requires the activity's extras to hold a Master under "bills"; a missing
            // bundle or entry throws when its fields are read just below.
            Bundle bundle = getActivity().getIntent().getExtras();
            master = (Master) bundle.getSerializable("bills");
            readOnly = bundle.getBoolean("isNetwork");
            String itemNo = master.getSheet_no();
            itemNoEdit.setText(itemNo);
            branchNameView.setText(master.getBranch_name_in());
            userNameView.setText(master.getOper_name());

            // Both branch2, used for goods queries and as the first branch pair in saveBill, and
            // branch, the second pair, take the bill's in-branch.
            branch2.setBranch_no(master.getBranch_no_in());
            branch2.setBranch_name(master.getBranch_name_in());
            branch.setBranch_no(master.getBranch_no_in());
            // The name is set from getBranch_name_in.
            branch.setBranch_name(master.getBranch_name_in());
            currentUser.setUser_no(master.getUser_no());
            currentUser.setUser_name(master.getUser_name());
            // Only the scan records load here; the goods lines come later, when the SQL_SUCCESS
            // event starts DetailQueryTask.
            loadScanInfos(itemNo, false);
        } else {
            // Only new bills get these click handlers, so in edit mode branch, operator and save
            // cannot be changed from this screen.
            view.findViewById(R.id.ll_branch).setOnClickListener(this);
            view.findViewById(R.id.ll_user).setOnClickListener(this);
            view.findViewById(R.id.btn_save).setOnClickListener(this);
            String s = DocumentNoFactory.createBhdNo();
            itemNoEdit.setText(s);
            userNameView.setText(user.getUser_name());
            currentUser.setUser_name(user.getUser_name());
            currentUser.setUser_no(user.getUser_no());
            // A new bill starts on the default storage; changing it later clears any listed goods,
            // see onClick.
            branch2.setBranch_no(defaultStorageNo);
            branch2.setBranch_name(defaultStorageName);
            branchNameView.setText(branch2.getBranch_name());
            bindListeners();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_branch:
                // Changing the storage with goods listed asks first and then clears both goodsList
                // and goodsKeys, keeping them aligned, before the picker opens. With an empty list
                // the picker opens at once.
                if (goodsList.size() > 0) {
                    DialogHelper.showMessageDialog(getActivity(),
                            "温馨提示", "更换仓库会清空商品列表，请确认！", new DialogHelper.OkCallback() {
                                @Override
                                public void onSure() {
                                    goodsList.clear();
                                    goodsKeys.clear();
                                    adapter.notifyDataSetChanged();
                                    bundle.putBoolean("isFirst", false);
                                    startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, bundle, 8001);
                                }
                            });
                } else {
                    bundle.putBoolean("isFirst", false);
                    startActivityForResultWithAnimation(getActivity(), StorageListActivity.class, bundle, 8001);
                }
                break;
            case R.id.ll_user:
                // The operator pick returns with request code 8003, handled in onActivityResult
                // below.
                startActivityForResultWithAnimation(getActivity(), UserListActivity.class, null, 8003);
                break;
            case R.id.btn_save:
                // The permission check applies only while SP_USER_RIGHT is on; when it is off, any
                // user can save.
                boolean canAdd = BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false);
                if (canAdd) {
                    if (!BaseApplication.getInstance().getPermission().isGoodsReplenish_add()) {
                        showToast("当前用户无补货操作权限");
                        break;
                    }
                }
                // The blank-batch check needs both SP_IS_BATCH and SP_CHECK_BATCH on; either one
                // off lets goods without a batch be saved.
                boolean hasBatch = BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false);
                if (hasBatch) {
                    boolean checkBatch = BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false);
                    if (checkBatch) {
                        if (GoodsDialogUtil.hasBlankBatch(goodsList)) {
                            showToastRes(R.string.toast_select_batch);
                            break;
                        }
                    }
                }
                String dateTime = DateUtils.currentDateTime();
                // The sheet number is read from the screen at save time, and branch2 and branch
                // fill the two branch pairs.
                saveBill(itemNoEdit.getText().toString(), null,
                        "", "", null, "0", null,
                        branch2.getBranch_no(), branch2.getBranch_name(),
                        branch.getBranch_no(), branch.getBranch_name(),
                        null, null, dateTime);
                break;
        }
    }

    private EventSubscriber resultListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // Any successful SQL_SUCCESS event replaces dbConnection, which every later query and
            // task here uses.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                    // Detail loading runs for the first connection in edit mode only. A ReConnect
                    // event skips it, so the lines are not added to goodsList twice.
                    if (editMode && !"ReConnect".equals(result.getTag())) {
                        progressDialog.show();
                        new DetailQueryTask(dbConnection, false, master, billType).execute();
                    }
                }
                if ("ReConnect".equals(result.getTag())) {
                    if (result.isSuccess()) {
                        // After a successful reconnect the collected scan records upload, with
                        // results coming back through handler4.
                        uploadTask = new ScanUploadTask(dbConnection,
                                scanInfoList, itemNoEdit.getText().toString(), handler4, billType);
                        uploadTask.execute();
                    } else {
                        // When the reconnect fails, a successful SQL_BILL result with the save
                        // message is posted, so the branch below still opens the result screen for
                        // this bill type.
                        Result result1 = new Result();
                        result1.setSuccess(true);
                        result1.setCode("SQL_BILL");
                        result1.setMsg(getString(R.string.toast_save_success));
                        result1.setType(billType);
                        EventBusHelper.getInstance().post(result1);
                    }
                }
            }
            if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                List<Goods> goodses = result.getGoodses();
                // A single match with no sync running first goes through loadGoodsWithStock with
                // the current branch; while syncing it is passed straight to onGoodsLoaded. Zero
                // or several matches go to pickGoods.
                if (goodses.size() == 1) {
                    if (!AppConfig.syncing) {
                        SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodses.get(0),
                                dbConnection, branch2, billType, null);
                    } else {
                        onGoodsLoaded(goodses);
                    }
                } else {
                    SaleGoodsHelper.pickGoods(goodses, getActivity(),
                            dbConnection, branch2, billType, null);
                }
            }
            if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                onGoodsLoaded(result.getGoodses());
            }
            if ("SQL_DETAIL".equals(result.getCode()) && billType == result.getType()) {
                dismissProgressDialog();
                // Detail lines are appended, so a second SQL_DETAIL for the same bill would list
                // them twice.
                goodsList.addAll(result.getGoodses());
                adapter.notifyDataSetChanged();
                SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
            }
            if ("SQL_BILL".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("type", billType);
                bundle.putString("message", result.getMsg());
                // The raw cast requires scanInfoList to be an ArrayList at runtime, or
                // putParcelableArrayList's argument throws ClassCastException.
                bundle.putParcelableArrayList("list", (ArrayList) scanInfoList);
                startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle);
                // Finishing the hosting activity ends this bill screen; the result screen is the
                // only one left.
                getActivity().finish();
            }
        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Message
     * 11 is a scan that plays a tone and queries goods, and 40 is an upload error.
     */
    private Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    BaseApplication.getInstance().playRingtone();
                    queryGoods(msg, branch2, null);
                    break;
                case 40:
                    showUploadError(msg);
                    break;
            }
        }
    };

    @Override
    protected void onEditFinished() {
        // The save runs on a new worker thread with the same arguments as the save button. The
        // permission and blank-batch checks in onClick are not applied on this path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dateTime = DateUtils.currentDateTime();
                String itemNo = itemNoEdit.getText().toString();
                saveBill(itemNo, null,
                        "", "", null, "0", null,
                        branch2.getBranch_no(), branch2.getBranch_name(),
                        branch.getBranch_no(), branch.getBranch_name(),
                        null, null, dateTime);
            }
        }).start();
    }

    @Override
    protected void handleScanMessage(Message msg) {
        // Scans are looked up against branch2, so results depend on the storage currently chosen.
        queryGoods(msg, branch2, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the operator pick (8003) is handled here; other request codes are left to the base
        // class call above.
        if (resultCode == Activity.RESULT_OK && requestCode == 8003) {
            currentUser = (User) data.getParcelableExtra("user");
            userNameView.setText(currentUser.getUser_name());
        }
    }

    @Override
    public void fillScanInfo(ScanInfo scanInfo, Goods goods) {
        super.fillScanInfo(scanInfo, goods);
        // The price is set after the base fill, so the goods' in-price is the one recorded on each
        // scan record of this bill.
        scanInfo.setPrice(goods.getInprice());
    }

    @Override
    public Handler getHandler() {
        return handler4;
    }
}
