/*
 * Runs the stock-transfer bill screen, where goods move from an out-storage branch to an
 * in-storage branch. Scans and list taps query goods against the out-storage branch, and the
 * results come back as Result events to resultListener. That listener routes goods lookups through
 * onGoodsLoaded and showQuantityDialog, which keep goodsList and goodsKeys aligned index for
 * index. In edit mode the screen fills itself from the Master passed in the activity intent and
 * reloads detail rows once a database connection arrives. Saving goes through the inherited
 * saveBill. Upload or re-upload results end in UploadResultActivity.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * The extra constructor takes editMode directly, which is why the non-default-constructor lint
 * check is suppressed.
 */
@SuppressLint("ValidFragment")
public class GoodsAllotFragment extends BillBaseFragment implements View.OnClickListener {
    private TextView inStorageText;
    private TextView outStorageText;
    /**
     * Both branches start as empty objects. They become null only when a picker returns a branch
     * that matches the opposite side.
     */
    private Branch outStorageBranch = new Branch();
    private Branch inStorageBranch = new Branch();

    public GoodsAllotFragment() {
    }

    public GoodsAllotFragment(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Message 11 plays the ringtone before querying the scan result against the out-storage
     * branch; 0x28 is passed to showUploadError.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 11:
                    // 获取扫描结果
                    BaseApplication.getInstance().playRingtone();
                    if (outStorageBranch == null) {
                        showToastRes(R.string.toast_select_outstorage);
                    } else {
                        queryGoods(msg, outStorageBranch, null);
                    }
                    break;
                case 0x28:
                    showUploadError(msg);
                    break;
            }
        }
    };
    /**
     * One listener handles every Result posted on the event bus. It tells the flows apart by
     * result code, and each goods or bill branch also requires result.getType() to equal billType,
     * so events for other bill types are ignored.
     */
    private EventSubscriber resultListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(final Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    // 连接数据库成功
                    dbConnection = result.getConn();
                    // In edit mode, the bill's detail rows can only be queried once a connection
                    // exists; they come back below as an SQL_DETAIL event.
                    if (editMode) {
                        progressDialog.show();
                        new DetailQueryTask(dbConnection, false, master, billType).execute();
                    }
                }

                // A reconnect that succeeds retries the upload with the current scan list and
                // sheet number. One that fails posts an SQL_BILL result marked as saved, so the
                // flow still ends on the result screen handled further down.
                if ("ReConnect".equals(result.getTag())) {
                    if (result.isSuccess()) {
                        uploadTask = new ScanUploadTask(dbConnection, scanInfoList, itemNoEdit.getText().toString(), messageHandler, billType);
                        uploadTask.execute();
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
            // A code lookup with exactly one match loads that goods with stock for the out-storage
            // branch, unless AppConfig.syncing is set, in which case the list goes straight to
            // onGoodsLoaded. Several matches are offered to the user through pickGoods.
            if ("SQL_GOODS_CODE".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                final List<Goods> list = result.getGoodses();
                if (list.size() == 1) {
                    if (!AppConfig.syncing) {
                        // 如果产品为1件或者非同步状态，直接拉取产品数据
                        SaleGoodsHelper.loadGoodsWithStock(getActivity(), list.get(0), dbConnection, outStorageBranch, billType, null);
                    } else {
                        onGoodsLoaded(list);
                    }
                } else {
                    // 弹出提示框
                    SaleGoodsHelper.pickGoods(list, getActivity(), dbConnection, outStorageBranch, billType, null);
                }

            }
            if ("SQL_GOODS_ID".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();
                onGoodsLoaded(result.getGoodses());
            }
            // Detail rows are appended to whatever goodsList already holds, and the summary views
            // are then recomputed from the whole list.
            if ("SQL_DETAIL".equals(result.getCode()) && billType == result.getType()) {
                dismissProgressDialog();
                goodsList.addAll(result.getGoodses());
                adapter.notifyDataSetChanged();
                SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);

            }

            // Hands the message and the scan list to UploadResultActivity, then closes the host
            // activity so the finished bill cannot be edited again.
            if ("SQL_BILL".equals(result.getCode()) && result.getType() == billType) {
                dismissProgressDialog();

                Bundle bundle = new Bundle();
                bundle.putInt("type", billType);
                bundle.putString("message", result.getMsg());
                bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) scanInfoList);
                startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle);
                getActivity().finish();
            }
        }
    };

    /**
     * Same check as message 11 in messageHandler but without the ringtone; scans are always looked
     * up against the out-storage branch.
     */
    @Override
    protected void handleScanMessage(Message msg) {
        if (outStorageBranch == null) {
            showToastRes(R.string.toast_select_outstorage);
        } else {
            queryGoods(msg, outStorageBranch, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // billType 6 is the tag that every incoming Result must carry before this screen acts on
        // it. The page title is set to the word for "transfer".
        billType = 6;
        setTitle2("调拨");
        expanded = false;
        supcust = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are registered and the adapter is attached before bindBillState runs, because
        // in edit mode that method starts loading scan infos into this list.
        View rootView = inflater.inflate(R.layout.fragment_goods_allot, null);
        initViews(rootView);

        EventBusHelper.register(this, resultListener);

        adapter = new GoodsSelectAdapter(getActivity(), goodsList, 3, false);
        dataList.setAdapter(adapter);

        goodsDao = daoSession.getGoodsDao();
        goodsQuery = goodsDao.queryBuilder();

        bindBillState(rootView);

        return rootView;

    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        titleView.setText("调拨列表");
        inStorageText = (TextView) parent.findViewById(R.id.tv_instorage);
        outStorageText = (TextView) parent.findViewById(R.id.tv_outstorage);
        userNameView = (TextView) parent.findViewById(R.id.tv_user);
        totalCountView = (TextView) parent.findViewById(R.id.tv_count);
        // The view named for quantity is used as the amount total, and tv_allmoeny becomes the
        // kind-count view, which is then hidden.
        totalAmountView = (TextView) parent.findViewById(R.id.tv_quantity);  // 数量
        totalKindView = (TextView) parent.findViewById(R.id.tv_allmoeny);
        totalKindView.setVisibility(View.GONE);

    }

    /**
     * keepSelection separates the two entry paths. A scan or code lookup keeps it true. A tap on a
     * list row sets it false and records selectedPosition, so the loaded goods edit that existing
     * row.
     */
    @Override
    protected void onGoodsLoaded(final List<Goods> result) {
        if (keepSelection) {
            if (result.size() == 1) {
                // 唯一产品
                if (hasSelection) {
                    Goods selected = result.get(0);

                    // With SP_ADD_COVER_COUNT on, a goods whose key is already listed is replaced
                    // by the existing row. The dialog then starts from that row's current count
                    // instead of a fresh object.
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) &&
                            goodsKeys
                                    .contains(GoodsDialogUtil.buildGoodsKey(selected))) {

                        int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(selected));
                        selected = goodsList.get(index);
                    }

                    showQuantityDialog(result, selected);
                } else {
                    // Without the quantity-dialog setting (hasSelection), the single goods is
                    // added directly by SaleGoodsHelper at position 0 of the result.
                    SaleGoodsHelper.addScannedGoods(false, scanCode, readOnly, result, 0, goodsKeys,
                            goodsList, adapter, dataList, totalCountView, totalKindView, totalAmountView, null);
                }
            } else {
                // 多条记录，弹出选择框
                DialogHelper.showGoodsListDialog(getActivity(), result, new DialogHelper.ItemCallback() {
                    @Override
                    public void onItemSelect(int position) {
                        selectGoodsAt(result, position);
                    }
                });
            }
        } else {
            // 列表中拉取产品, 弹出产品数量对话框
            Goods selectedGoods = goodsList.get(selectedPosition);
            showQuantityDialog(result, selectedGoods);
        }
    }

    /**
     * Does the same as the single-result branch of onGoodsLoaded, but for the row the user picked
     * from the multi-result dialog.
     */
    private void selectGoodsAt(List<Goods> result, int position) {
        if (hasSelection) {
            Goods selected = result.get(position);

            if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER_COUNT", false) &&
                    goodsKeys
                            .contains(GoodsDialogUtil.buildGoodsKey(selected))) {

                int index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(selected));
                selected = goodsList.get(index);
            }

            showQuantityDialog(result, selected);
        } else {
            SaleGoodsHelper.addScannedGoods(false, scanCode, readOnly, result, position, goodsKeys, goodsList, adapter,
                    dataList, totalCountView, totalKindView, totalAmountView, null);
        }

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Tapping a row reloads that goods with stock for the out-storage branch. The result
        // returns through the event listener to onGoodsLoaded with keepSelection false.
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Goods selected = goodsList.get(position);
                selectedPosition = position;
                keepSelection = false;
                progressDialog.show();
                SaleGoodsHelper.loadGoodsWithStock(getActivity(), selected, dbConnection, outStorageBranch, billType, null);
            }
        });
    }

    /**
     * Two callbacks are passed to the dialog. The first sets the row count to the entered value,
     * and a value below 1 removes the row. The second adds the entered value to the existing count
     * through NumberUtils.add. Both copy the chosen batch onto the picked goods (temp) and onto
     * the row being edited (selected).
     */
    private void showQuantityDialog(final List<Goods> list, final Goods selected) {
        DialogHelper.showProductCountDialog(getActivity(), hasSelection, false, selected, list, outStorageBranch.getBranch_no(), dbConnection, new DialogHelper.BatchSaleCallback() {
            @Override
            public void onSure(String text, Batch batch, int position) {
                // Rejects empty input and input that starts or ends with a dot, so "3." or ".5"
                // return without any change and parseDouble never sees them.
                if (TextUtils.isEmpty(text) || text.charAt(text.length() - 1) == '.' || text.charAt(0) == '.') {
                    // 不合法的数字
                    return;
                }
                Goods temp = list.get(position);
                int index = selectedPosition;

                temp.setBatch_no(batch.getBatch_no());
                temp.setProductDate(batch.getProductDate());
                temp.setExpireDate(batch.getExpirDate());
                // The key is taken before selected gets the new batch. A later key mismatch
                // therefore means the user switched to a different goods or batch.
                String selectedKey = GoodsDialogUtil.buildGoodsKey(selected);
                selected.setBatch_no(batch.getBatch_no());
                selected.setProductDate(batch.getProductDate());
                selected.setExpireDate(batch.getExpirDate());


                temp.setOptime(DateUtils.currentDateTime());
                selected.setOptime(DateUtils.currentDateTime());
                double val = Double.parseDouble(text);
                temp.setCount(val);
                // A value such as 0.5 removes the row, but only when the picked goods still has
                // the original key; otherwise nothing changes.
                if (val < 1) {
                    if (!selectedKey.equals(GoodsDialogUtil.buildGoodsKey(temp))) {
                        // 选择的并不是这件商品
                        return;
                    } else {
                        goodsList.remove(selected);
                        goodsKeys.remove(selectedKey);
                    }
                } else {
                    // Switching to another goods zeroes the old row's count and drops it from both
                    // lists. goodsKeys is only touched when goodsList really held the row, which
                    // keeps the two lists aligned.
                    if (!selectedKey.equals(GoodsDialogUtil.buildGoodsKey(temp))) {
                        // 更换选择的产品
                        selected.setCount(0); // 原商品的数量应该清空
                        if (goodsList.remove(selected)) {
                            goodsKeys.remove(selectedKey);
                        }
                    }
                    // If the key already exists, the row at that index is replaced in place. It
                    // reuses selected when the key is unchanged so the edited object stays in the
                    // list. For example, entering "4" on a new key appends temp with count 4 at
                    // the end.
                    if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(temp))) {
                        // 之前有添加该产品
                        index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(temp));
                        Goods row = selectedKey.equals(GoodsDialogUtil.buildGoodsKey(temp)) ? selected : temp;
                        row.setCount(val);
                        goodsList.remove(index);
                        goodsList.add(index, row);
                    } else {
                        goodsKeys.add(GoodsDialogUtil.buildGoodsKey(temp));
                        temp.setCount(val);
                        goodsList.add(temp);
                    }
                }
                // index is still selectedPosition when no existing key was matched, so the list
                // scrolls back to the tapped row.
                adapter.notifyDataSetChanged();
                dataList.setSelection(index);
                SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
            }
        }, new DialogHelper.BatchSaleCallback() {
            @Override
            public void onSure(String text, Batch batch, int position) {
                if (TextUtils.isEmpty(text) || text.charAt(text.length() - 1) == '.' || text.charAt(0) == '.') {
                    // 不合法的数字
                    return;
                }
                Goods temp = list.get(position);
                int index = selectedPosition;

                temp.setBatch_no(batch.getBatch_no());
                temp.setProductDate(batch.getProductDate());
                temp.setExpireDate(batch.getExpirDate());
                String selectedKey = GoodsDialogUtil.buildGoodsKey(selected);
                selected.setBatch_no(batch.getBatch_no());
                selected.setProductDate(batch.getProductDate());
                selected.setExpireDate(batch.getExpirDate());

                temp.setOptime(DateUtils.currentDateTime());
                selected.setOptime(DateUtils.currentDateTime());
                double val = Double.parseDouble(text);
                // Unlike the first callback, a changed key removes the old row without zeroing its
                // count. That count is then added into temp's new count in the new-key branch.
                if (!selectedKey.equals(GoodsDialogUtil.buildGoodsKey(temp))) {
                    if (goodsList.remove(selected)) {
                        goodsKeys.remove(selectedKey);
                    }
                }
                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(temp))) {
                    // 之前有添加该产品
                    index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(temp));
                    Goods row = selectedKey.equals(GoodsDialogUtil.buildGoodsKey(temp)) ? selected : temp;
                    row.setCount(NumberUtils.add(val, goodsList.get(index).getCount()));
                    goodsList.remove(index);
                    goodsList.add(index, row);
                } else {
                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(temp));
                    temp.setCount(NumberUtils.add(val, selected.getCount()));
                    goodsList.add(temp);
                }
                adapter.notifyDataSetChanged();
                dataList.setSelection(index);
                SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
            }
        });
    }

    /**
     * SP_ADD_COVER decides whether goods go through the quantity dialog (hasSelection) or are
     * added directly.
     */
    private void bindBillState(View parentView) {
        hasSelection = BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_COVER", false);
        // Edit mode locks the sheet number, hides the save button and bottom bars, and takes
        // branches, supplier and users from the Master in the intent extras. No click listeners or
        // row taps are bound in this mode.
        if (editMode) {
            itemNoEdit.setEnabled(false);
            parentView.findViewById(R.id.btn_save).setVisibility(View.GONE);
            parentView.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.bottom1).setVisibility(View.GONE);
            parentView.findViewById(R.id.bottom2).setVisibility(View.GONE);
            parentView.findViewById(R.id.bottom3).setVisibility(View.GONE);
            Bundle args = getActivity().getIntent().getExtras();
            master = (Master) args.getSerializable("bills");
            readOnly = args.getBoolean("isNetwork");
            String sheetNo = master.getSheet_no();

            itemNoEdit.setText(sheetNo);
            inStorageText.setText(master.getBranch_name_in());
            outStorageText.setText(master.getBranch_name_out());
            userNameView.setText(master.getOper_name());

            inStorageBranch.setBranch_no(master.getBranch_no_in());
            inStorageBranch.setBranch_name(master.getBranch_name_in());
            outStorageBranch.setBranch_no(master.getBranch_no_out());
            outStorageBranch.setBranch_name(master.getBranch_name_out());
            branch.setBranch_no(master.getSupcust_no());
            branch.setBranch_name(master.getSupcust_name());

            currentUser.setUser_no(master.getUser_no());
            currentUser.setUser_name(master.getUser_name());

            loadScanInfos(sheetNo, false);
        } else {
            parentView.findViewById(R.id.ll_instorage).setOnClickListener(this);
            parentView.findViewById(R.id.ll_outstorage).setOnClickListener(this);
            parentView.findViewById(R.id.ll_user).setOnClickListener(this);

            parentView.findViewById(R.id.btn_save).setOnClickListener(this);

            // A new bill gets a generated sheet number and the logged-in user. The out-storage
            // branch defaults to the configured default storage.
            itemNoEdit.setText(DocumentNoFactory.createDbdNo());

            userNameView.setText(user.getUser_name());
            currentUser.setUser_name(user.getUser_name());
            currentUser.setUser_no(user.getUser_no());

            outStorageBranch.setBranch_name(defaultStorageName);
            outStorageBranch.setBranch_no(defaultStorageNo);
            outStorageText.setText(outStorageBranch.getBranch_name());
            bindListeners();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.ll_outstorage:
                // Changing the out-storage branch with goods already listed asks for confirmation
                // first, because stock was loaded for the old branch. On confirm it clears both
                // lists and the totals, then opens the picker. The return stops the picker from
                // also opening right away.
                if (goodsList.size() > 0) {
                    DialogHelper.showMessageDialog(getActivity(), "温馨提示", "更换仓库会清空商品列表，请确认！", new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            goodsList.clear();
                            goodsKeys.clear();
                            adapter.notifyDataSetChanged();
                            SaleGoodsHelper.updateSummary(totalCountView, totalKindView, totalAmountView, goodsList);
                            args.putBoolean("isFirst", false);
                            startActivityForResultWithAnimation(getActivity(),
                                    StorageListActivity.class, args, 6002);
                        }
                    });
                    return;
                }
                args.putBoolean("isFirst", false);
                startActivityForResultWithAnimation(getActivity(),
                        StorageListActivity.class, args, 6002);
                break;
            case R.id.ll_instorage:
                args.putBoolean("isFirst", false);
                startActivityForResultWithAnimation(getActivity(),
                        StorageListActivity.class, args, 6001);
                break;
            case R.id.btn_save:
                // The add-permission check applies only when the SP_USER_RIGHT setting is on.
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false) && !BaseApplication.getInstance().getPermission().isGoodsAllot_add()) {
                    showToast("当前用户无调拨操作权限");
                    return;
                }
                // A branch counts as chosen only if both the object and its label text are set.
                if (inStorageBranch == null || TextUtils.isEmpty(inStorageText.getText())) {
                    // 入库仓库没有选择
                    showToastRes(R.string.toast_select_instorage);
                    break;
                }
                if (outStorageBranch == null || TextUtils.isEmpty(outStorageText.getText())) {
                    // 出库仓库没有选择
                    showToastRes(R.string.toast_select_outstorage);
                    break;
                }

                if (currentUser == null) {
                    // 当前业务员 应选择
                    showToastRes(R.string.toast_select_user);
                    break;
                }

                // The blank-batch check runs only when both batch settings are on.
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false) &&
                        BaseApplication.getInstance().getSettings().getBoolean("SP_CHECK_BATCH", false) &&
                        GoodsDialogUtil.hasBlankBatch(goodsList)) {
                    // 有批号的产品没有选择批号
                    showToastRes(R.string.toast_select_batch);
                    break;
                }

                String optime = DateUtils.currentDateTime();
                // Transfers are saved with "0" in that argument and the in/out branch pairs. The
                // supplier fields come from branch, which edit mode fills from the Master's
                // supcust values.
                saveBill(itemNoEdit.getText().toString(), null, branch.getBranch_no(), branch.getBranch_name(), null, "0",
                        null, inStorageBranch.getBranch_no(), inStorageBranch.getBranch_name(),
                        outStorageBranch.getBranch_no(), outStorageBranch.getBranch_name(), null, null, optime);
                break;
            case R.id.ll_user:
                startActivityForResultWithAnimation(getActivity(),
                        UserListActivity.class, null, 6003);
                break;
        }
    }

    /**
     * Returns the branch even when it is null, after showing the toast.
     */
    public Branch getOutStorageBranch() {
        if (outStorageBranch == null) {
            showToastRes(R.string.toast_select_outstorage);
        }
        return outStorageBranch;
    }

    /**
     * Request codes 6001, 6002 and 6003 match the in-storage, out-storage and user pickers started
     * in onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 6001) {
                Branch i = data.getParcelableExtra("branch");
                inStorageBranch = i;
                // A pick that equals the other side's branch number is rejected, and that side
                // becomes null. The label is not changed in that case.
                if (outStorageBranch != null && outStorageBranch.getBranch_no().equals(inStorageBranch.getBranch_no())) {
                    showToast("出库仓库和入库仓库不能相同");
                    inStorageBranch = null;
                    return;
                }
                inStorageText.setText(inStorageBranch.getBranch_name());
            }

            if (requestCode == 6002) {
                Branch i = data.getParcelableExtra("branch");
                outStorageBranch = i;
                if (inStorageBranch != null && outStorageBranch.getBranch_no().equals(inStorageBranch.getBranch_no())) {
                    showToast("出库仓库和入库仓库不能相同");
                    outStorageBranch = null;
                    return;
                }
                outStorageText.setText(outStorageBranch.getBranch_name());
            }

            // 如果是业务员的返回
            if (requestCode == 6003) {
                currentUser = (User) data.getParcelableExtra("user");
                userNameView.setText(currentUser.getUser_name());
            }
        }
    }

    /**
     * Saving for an edited bill runs on a new background thread with the same arguments as the
     * save button, using the current sheet number and time.
     */
    @Override
    protected void onEditFinished() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String optime = DateUtils.currentDateTime();
                String sheetNo = itemNoEdit.getText().toString();

                saveBill(sheetNo, null, branch.getBranch_no(), branch.getBranch_name(),
                        null, "0", null, inStorageBranch.getBranch_no(),
                        inStorageBranch.getBranch_name(), outStorageBranch.getBranch_no(), outStorageBranch.getBranch_name(),
                        null, null, optime);
            }
        }).start();
    }

    /**
     * Scan records for transfers take their price from the goods' in-price.
     */
    @Override
    public void fillScanInfo(ScanInfo info, Goods goods) {
        super.fillScanInfo(info, goods);
        info.setPrice(goods.getInprice());
    }
}
