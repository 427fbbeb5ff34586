/*
 * Lets the user build or view a price-adjustment document of type 12. In edit mode a code from the
 * search box or another poster goes through the handler as message 11. It is looked up locally
 * when offline or on probation, or with GetGoodsTask2 otherwise, and the matches reach the list.
 * Saving turns each listed Goods into a ScanInfo row, stores the rows locally, then uploads them
 * with PriceTask or posts a local SQL_BILL result. In read-only mode the document comes from the
 * activity's intent, and its lines come from local rows or from DetailQueryTask. Result events on
 * the event bus drive each asynchronous step.
 */
package com.jalnevel.sale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.adapter.GoodsAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseFragment;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.task.DetailQueryTask;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.task.PriceTask;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.SaleGoodsHelper;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.DocumentNoFactory;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.ui.UserListActivity;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AllotPriceFragment extends BaseFragment implements View.OnClickListener {

    private PriceTask uploadTask;
    private EditText allotNoEdit, countEdit;
    private TextView userView, countView;
    private ListView listView;
    private EditText searchEdit;
    private Button searchButton;
    private GoodsAdapter goodsAdapter;

    private String scannedCode;
    private QueryBuilder<Goods> goodsQuery;
    private GoodsDao goodsDao;

    /**
     * goodsKeys holds GoodsDialogUtil.buildGoodsKey of the entries in goodsList and is used to
     * skip duplicates; addGoods and setGoodsList keep the two lists in step, and goodsList is the
     * list the adapter shows.
     */
    private ArrayList<String> goodsKeys = new ArrayList<String>();
    private ArrayList<Goods> goodsList = new ArrayList<Goods>();
    /**
     * Filled only when saving: one row per listed goods. The same list is stored, uploaded and
     * finally handed to UploadResultActivity.
     */
    private List<ScanInfo> scanInfos = new ArrayList<ScanInfo>();

    private boolean readOnly = false;
    /**
     * Defaults to the logged-in user in initViews and can be replaced by the user picked in
     * UserListActivity (request 6003); its number and name become oper_id and oper_name on every
     * saved row.
     */
    private User operator = new User();
    /**
     * Set to the default storage in edit mode; its branch number drives the goods lookups and its
     * number and name are written as branch_no_in and branch_name_in on saved rows.
     */
    private Branch branch3 = new Branch();
    /**
     * Only assigned in read-only mode, from the "bills" extra, and later passed to
     * DetailQueryTask.
     */
    private Master master;


    public AllotPriceFragment() {
    }

    /**
     * readOnly is fixed for the fragment's life, and kept when it is recreated. initViews uses it
     * to decide which controls are shown and whether any listeners are attached.
     */
    public AllotPriceFragment(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates a fragment through the no-argument constructor, so the flag is read
        // back from the state saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            readOnly = savedInstanceState.getBoolean("readOnly");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("readOnly", readOnly);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allot_price, null);
        countEdit = (EditText) view.findViewById(R.id.et_count);
        // Registered before any task can run, so no Result event posted for this screen is missed.
        EventBusHelper.register(this, resultListener);
        allotNoEdit = (EditText) view.findViewById(R.id.et_allotno);
        userView = (TextView) view.findViewById(R.id.tv_user);
        countView = (TextView) view.findViewById(R.id.tv_count);
        listView = (ListView) view.findViewById(R.id.lv_data);
        searchEdit = (EditText) view.findViewById(R.id.et_text);
        searchButton = (Button) view.findViewById(R.id.btn_search);
        // The adapter must exist before initViews, which may fill goodsList and notify it in
        // read-only mode.
        goodsAdapter = new GoodsAdapter(getActivity(), goodsList);
        listView.setAdapter(goodsAdapter);
        goodsDao = daoSession.getGoodsDao();
        goodsQuery = goodsDao.queryBuilder();
        initViews(view);
        return view;
    }


    /**
     * Expects a non-empty list, because both branches read the first element. New prices are reset
     * to the current ones first. With one match the dialog is opened on the already-listed
     * instance if the key is known; otherwise it opens on the new goods, which is then appended,
     * so the dialog and the list edit the same object. With several matches the first is listed at
     * once and the user picks which item to edit.
     */
    private void addGoods(final List<Goods> goodsList) {
        fillNewPrices(goodsList);
        if (goodsList.size() == 1) {
            DialogHelper.showAllotPriceDialog(getActivity(), listedGoods(goodsList.get(0)), null, new DialogHelper.OkCallback() {
                @Override
                public void onSure() {
                    goodsAdapter.notifyDataSetChanged();
                }
            });

            // Appended only when its key is new, so scanning the same goods twice edits the
            // existing row instead of adding a second one.
            if (!goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goodsList.get(0)))) {
                goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goodsList.get(0)));
                AllotPriceFragment.this.goodsList.add(goodsList.get(0));
            }
            goodsAdapter.notifyDataSetChanged();
        } else {
            if (!goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(goodsList.get(0)))) {
                goodsKeys.add(GoodsDialogUtil.buildGoodsKey(goodsList.get(0)));
                AllotPriceFragment.this.goodsList.add(goodsList.get(0));
            }
            goodsAdapter.notifyDataSetChanged();
            DialogHelper.showGoodsListDialog(getActivity(), goodsList, new DialogHelper.ItemCallback() {
                @Override
                public void onItemSelect(int position) {
                    // The dialog opens on the chosen element of the match list; only the first
                    // element was added to the list above.
                    DialogHelper.showAllotPriceDialog(getActivity(), goodsList.get(position), null, new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            goodsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Only called in edit mode, so a read-only list cannot be tapped or searched.
     */
    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Goods goods = AllotPriceFragment.this.goodsList.get(position);
                DialogHelper.showAllotPriceDialog(getActivity(), goods, null, new DialogHelper.OkCallback() {
                    @Override
                    public void onSure() {
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
            }

        });
        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchGoods();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchGoods();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Clears AppConfig.autoSave, then sends the trimmed search text through the same message 11
     * path the handler uses for any code.
     */
    private void searchGoods() {
        AppConfig.autoSave = false;
        Message m1 = Message.obtain();
        m1.what = 11;
        m1.obj = searchEdit.getText().toString().trim();
        handler.sendMessage(m1);
    }

    private void initViews(View view) {
        if (readOnly) {
            allotNoEdit.setEnabled(false);
            view.findViewById(R.id.btn_save).setVisibility(View.GONE);
            view.findViewById(R.id.ll_print_num).setVisibility(View.GONE);
            view.findViewById(R.id.bottom1).setVisibility(View.GONE);
            view.findViewById(R.id.bottom2).setVisibility(View.GONE);
            view.findViewById(R.id.bottom3).setVisibility(View.GONE);
            // Expects the extras "bills" (a Master) and "isNetwork", as
            // DataBaseBillsFragment.onItemClick puts them.
            Bundle bundle = getActivity().getIntent().getExtras();
            master = (Master) bundle.getSerializable("bills");
            boolean isNetwork = bundle.getBoolean("isNetwork");
            String sheetNo = master.getSheet_no();
            allotNoEdit.setText(sheetNo);
            userView.setText(master.getOper_name());

            // With isNetwork false the lines are rebuilt from local ScanInfo rows of this sheet
            // number; with true the list stays empty until the SQL_DETAIL event arrives.
            if (!isNetwork) {//只显示本地上传的商品
                List<ScanInfo> scanInfos = daoSession.getScanInfoDao().queryBuilder().where(ScanInfoDao.Properties.Sheet_no.eq(sheetNo)).list();
                for (ScanInfo scanInfo : scanInfos) {
                    Goods goods = new Goods();
                    goods.setGoodsname(scanInfo.getGoodsname());
                    goods.setBarcode(scanInfo.getBarcode());
                    goods.setUnit(scanInfo.getUnit());
                    goods.setInprice(scanInfo.getInprice());
                    goods.setNew_inprice(scanInfo.getNew_inprice());
                    goods.setOutprice(scanInfo.getOutprice());
                    goods.setNew_outprice(scanInfo.getNew_outprice());
                    goods.setOutprice2(scanInfo.getOutprice2());
                    goods.setNew_outprice2(scanInfo.getNew_outprice2());
                    goods.setVipprice(scanInfo.getVipprice());
                    goods.setNew_vipprice(scanInfo.getNew_vipprice());
                    goodsList.add(goods);
                }
                // Further ScanInfo values are applied by SaleGoodsHelper after the copied fields
                // above.
                SaleGoodsHelper.applyScanInfo(goodsList, scanInfos);
                goodsAdapter.notifyDataSetChanged();
            }
        } else {
            view.findViewById(R.id.ll_user).setOnClickListener(this);
            view.findViewById(R.id.btn_save).setOnClickListener(this);
            // A fresh document number is generated for every new edit-mode view.
            allotNoEdit.setText(DocumentNoFactory.createTjdNo());
            userView.setText(user.getUser_name());
            operator.setUser_name(user.getUser_name());
            operator.setUser_no(user.getUser_no());
            branch3.setBranch_no(defaultStorageNo);
            branch3.setBranch_name(defaultStorageName);
            initListeners();
        }
    }

    /**
     * Lets code outside the fragment post messages to the handler, such as message 11 carrying a
     * code.
     */
    public Handler getHandler() {
        return handler;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String goodsCode;
            switch (msg.what) {
                case 11:
                    BaseApplication.getInstance().playRingtone();
                    // The ringtone plays for every code, found or not.
                    scannedCode = msg.obj.toString();

                    // a code with the configured prefix carries the goods code at positions 2 to 6
                    if (isFresh && scannedCode.startsWith(codeNumber) && scannedCode.length() >= 7) {
                        // The length check guards substring(2, 7); for example "2012345678901"
                        // gives "12345".
                        goodsCode = scannedCode.substring(2, 7);
                    } else {
                        goodsCode = scannedCode;
                    }

                    // Offline or in probation the code is matched locally against barcode or
                    // item_subid; otherwise the remote query is started with branch3's number and
                    // type 12.
                    if (!NetworkUtils.isNetworkAvailable(getActivity()) || BaseApplication.getInstance().isProbational()) {
                        goodsQuery = goodsDao.queryBuilder().whereOr(
                                GoodsDao.Properties.Barcode.eq(goodsCode),
                                GoodsDao.Properties.Item_subid.eq(goodsCode));
                        List<Goods> goodsList = goodsQuery.list();
                        if (goodsList.size() == 1) {
                            // One match: when not syncing it goes to
                            // SaleGoodsHelper.loadGoodsWithStock with type 12, otherwise straight
                            // to addGoods. Zero or several matches go to pickGoods.
                            if (!AppConfig.syncing) {
                                SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodsList.get(0), dbConnection, branch3, 12, null);
                            } else {
                                addGoods(goodsList);
                            }
                        } else {
                            SaleGoodsHelper.pickGoods(goodsList, getActivity(), dbConnection, branch3, 12, null);
                        }
                    } else {
                        new GetGoodsTask2(dbConnection, "", goodsCode, "", "", branch3.getBranch_no(), 2, 12).execute();
                    }
                    break;
                case 40:// upload of one item failed
                    // uploadTask is assigned in onClick before PriceTask receives this handler.
                    final ScanInfo scanInfo = (ScanInfo) msg.obj;
                    String goodsname0 = scanInfo.getGoodsname();
                    String errorText = "商品" + goodsname0 + "上传出错:" + scanInfo.getResult();
                    DialogHelper.showContinueDialog(getActivity(), errorText, new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            // First choice: keep the failed row by writing it to the local
                            // ScanInfo table, then let the task go on.
                            uploadTask.setAck(true);
                            daoSession.getScanInfoDao().insertOrReplace(scanInfo);
                        }
                    }, new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            // Second choice: cancel the remaining items, then resume.
                            uploadTask.setCancelled(true);
                            uploadTask.setAck(true);
                        }
                    });
                    break;
            }
        }

    };


    /**
     * Only events tagged with type 12 are handled for goods, details and saving, apart from
     * SQL_SUCCESS.
     */
    private EventSubscriber resultListener = new EventSubscriber() {

        @Subscribe
        public void onEvent(Result event) {
            if ("SQL_SUCCESS".equals(event.getCode()) && event.isSuccess()) {
                // The connection from this event is the one every later task in this fragment
                // uses.
                dbConnection = event.getConn();
                if (readOnly) {
                    // In read-only mode the document's lines are fetched as soon as a connection
                    // exists.
                    progressDialog.show();
                    new DetailQueryTask(dbConnection, false, master, 12).execute();
                }
            }
            if ("SQL_GOODS_CODE".equals(event.getCode()) && event.getType() == 12) {
                dismissProgressDialog();
                List<Goods> goodsList = event.getGoodses();
                if (goodsList.size() == 1) {
                    if (!AppConfig.syncing) {
                        SaleGoodsHelper.loadGoodsWithStock(getActivity(), goodsList.get(0), dbConnection, branch3, 12, null);
                    } else {
                        addGoods(goodsList);
                    }
                } else {
                    SaleGoodsHelper.pickGoods(goodsList, getActivity(), dbConnection, branch3, 12, null);
                }
            }

            if ("SQL_GOODS_ID".equals(event.getCode()) && event.getType() == 12) {
                dismissProgressDialog();
                addGoods(event.getGoodses());
            }

            if ("SQL_DETAIL".equals(event.getCode()) && 12 == event.getType()) {
                dismissProgressDialog();
                // Appended without updating goodsKeys; in read-only mode no duplicate check runs.
                AllotPriceFragment.this.goodsList.addAll(event.getGoodses());
                goodsAdapter.notifyDataSetChanged();
            }
            // Both the upload result and the locally posted SQL_BILL end the same way: the result
            // screen gets the message and the saved rows, and this activity closes.
            if (("SQL_PRICE".equals(event.getCode()) || "SQL_BILL".equals(event.getCode())) && 12 == event.getType()) {
                dismissProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 12);
                bundle.putString("message", event.getMsg());
                bundle.putParcelableArrayList("list", (ArrayList<ScanInfo>) scanInfos);
                startActivityWithAnimation(getActivity(), UploadResultActivity.class, bundle);
                getActivity().finish();
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user:
                startActivityForResultWithAnimation(getActivity(), UserListActivity.class, null, 6003);
                break;
            case R.id.btn_save:
                // operator starts as the logged-in user and changes only through the 6003 result.
                if (operator == null) {
                    showToastRes(R.string.toast_select_user);
                } else {
                    if (goodsList.size() > 0) {
                        showProgressDialog();
                        // All rows of one save share this timestamp as both optime and otime.
                        String operTime = DateUtils.currentDateTime();
                        String tjdNo = allotNoEdit.getText().toString();
                        for (Goods sale : goodsList) {
                            ScanInfo scanInfo = new ScanInfo();
                            scanInfo.setSheet_no(tjdNo);
                            scanInfo.setUser_no(user.getUser_no());
                            scanInfo.setUser_name(user.getUser_name());
                            scanInfo.setOper_id(operator.getUser_no());
                            scanInfo.setOper_name(operator.getUser_name());
                            scanInfo.setType(12);
                            scanInfo.setInsertStatus(1);
                            scanInfo.setOptime(operTime);
                            scanInfo.setOtime(operTime);
                            scanInfo.setBranch_name_in(branch3.getBranch_name());
                            scanInfo.setBranch_no_in(branch3.getBranch_no());

                            scanInfo.setItem_id(sale.getItem_id());
                            scanInfo.setGoodsname(sale.getGoodsname());
                            scanInfo.setUnit(sale.getUnit());
                            scanInfo.setBarcode(sale.getBarcode());
                            scanInfo.setInprice(sale.getInprice());
                            scanInfo.setOutprice(sale.getOutprice());
                            scanInfo.setOutprice2(sale.getOutprice2());
                            scanInfo.setVipprice(sale.getVipprice());
                            scanInfo.setNew_inprice(sale.getNew_inprice());
                            scanInfo.setNew_outprice(sale.getNew_outprice());
                            scanInfo.setNew_outprice2(sale.getNew_outprice2());
                            scanInfo.setNew_vipprice(sale.getNew_vipprice());

                            // A null remark or item_subid is stored as an empty string rather than
                            // null.
                            if (sale.getRemark() != null) {
                                scanInfo.setRemark2(sale.getRemark());
                            } else {
                                scanInfo.setRemark2("");
                            }
                            if (sale.getItem_subid() != null) {
                                scanInfo.setItem_subid(sale.getItem_subid());
                            } else {
                                scanInfo.setItem_subid("");
                            }
                            scanInfos.add(scanInfo);
                        }
                        // Rows are stored locally in one transaction before any upload, so they
                        // exist even when the upload later fails.
                        daoSession.getScanInfoDao().insertOrReplaceInTx(scanInfos);

                        // The same gate as the code lookup: online and not in probation uploads
                        // with PriceTask, otherwise a successful SQL_BILL result is posted at
                        // once.
                        if (NetworkUtils.isNetworkAvailable(getActivity()) && !BaseApplication.getInstance().isProbational()) {
                            uploadTask = new PriceTask(dbConnection, scanInfos, tjdNo, handler, 12);
                            uploadTask.execute();
                        } else {
                            Result result = new Result();
                            result.setSuccess(true);
                            result.setCode("SQL_BILL");
                            result.setMsg(getString(R.string.toast_save_success));
                            result.setType(12);
                            EventBusHelper.getInstance().post(result);
                        }
                    } else {
                        showToastRes(R.string.toast_select_goods);
                    }
                }
                break;
        }
    }

    /**
     * Replaces the list. The keys are rebuilt from getKeys so that later duplicate checks
     * see the new contents.
     */
    public void setGoodsList(ArrayList<Goods> goodsList) {
        this.goodsList.clear();
        this.goodsList.addAll(goodsList);
        goodsKeys.clear();
        goodsKeys.addAll(GoodsDialogUtil.getKeys(goodsList));
        goodsAdapter.notifyDataSetChanged();

        // Scrolls to the newest entry; for an empty list the selection index is -1.
        listView.setSelection(this.goodsList.size() - 1);
        countView.setText(String.format("共%s种", this.goodsList.size()));
    }

    /**
     * Copies each current price into its new_* field, so every price starts unchanged before any
     * dialog edits it.
     */
    private void fillNewPrices(List<Goods> goodsList){
        for (Goods goods : goodsList) {
            goods.setNew_inprice(goods.getInprice());
            goods.setNew_outprice(goods.getOutprice());
            goods.setNew_outprice2(goods.getOutprice2());
            goods.setNew_vipprice(goods.getVipprice());
        }
    }

    /**
     * Returns the instance already in goodsList with the same key, or the given goods when the key
     * is not listed yet.
     */
    private Goods listedGoods(Goods goods) {
        String key = GoodsDialogUtil.buildGoodsKey(goods);
        if (goodsKeys.contains(key)) {
            for (Goods listed : goodsList) {
                if (key.equals(GoodsDialogUtil.buildGoodsKey(listed))) {
                    return listed;
                }
            }
        }
        return goods;
    }

    public ArrayList<Goods> getGoodsList() {
        return goodsList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6003:
                    // Request 6003 is the one started by tapping ll_user; only a RESULT_OK answer
                    // replaces the operator.
                    operator = (User) data.getParcelableExtra("user");
                    userView.setText(operator.getUser_name());
                    break;
            }
        }
    }
}
