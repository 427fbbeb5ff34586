/*
 * Hosts a three-tab pager of bill fragments: the wholesale set when the "out_in_type" extra is
 * "out_type", the purchase set otherwise. onPageChanged builds the tabs and adapter on its first
 * call. On every call it points currentFragment, the shared handler and currentIndex at the shown
 * fragment and rebinds the scanner to that handler. The submit button opens GoodsSelectActivity
 * with the current fragment's goods, branch and supplier, and the chosen list is put back into
 * that fragment. An event subscriber closes the progress dialog when a database result or message
 * string arrives, and the scanner is stopped on pause and recreated on resume.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.MainPagerAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BillBaseActivity;
import com.jalnevel.sale.base.BillBaseFragment;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.TabStripStyler;
import com.jalnevel.sale.fragment.PurchaseBackFragment;
import com.jalnevel.sale.fragment.PurchaseBillsFragment;
import com.jalnevel.sale.fragment.PurchaseReceiverFragment;
import com.jalnevel.sale.fragment.WholeSaleBackFragment;
import com.jalnevel.sale.fragment.WholeSaleBillsFragment;
import com.jalnevel.sale.fragment.WholeSaleReceiverFragment;
import com.jalnevel.sale.util.DepthPageTransformer;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.PagerSlidingTabStrip;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class GoodsOutInActivity extends BillBaseActivity {
    private WholeSaleBillsFragment wholeSaleBillsFragment;
    private WholeSaleReceiverFragment wholeSaleReceiverFragment;
    private WholeSaleBackFragment wholeSaleBackFragment;
    private PurchaseBillsFragment purchaseBillsFragment;
    private PurchaseReceiverFragment purchaseReceiverFragment;
    private PurchaseBackFragment purchaseBackFragment;
    /**
     * Read once in onCreate and must be present, since onPageChanged calls equals on it; any value
     * other than "out_type" selects the purchase tabs.
     */
    private String outInType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        outInType = getIntent().getStringExtra("out_in_type");
        // setupTabs must run before the initial goods are appended, because it calls
        // onPageChanged, which sets currentFragment.
        setupTabs();
        EventBusHelper.register(this,resultListener);
        // A database connection is only requested when online and outside trial mode.
        if (NetworkUtils.isNetworkAvailable(this)&&!BaseApplication.getInstance().isProbational()) {
            connectDatabase();
        }
        Bundle bundle = getIntent().getExtras();
        // Goods passed in under "list" are appended to the fragment of the starting page.
        ArrayList<Goods> db = bundle.getParcelableArrayList("list");
        if (db != null) {
            currentFragment.appendGoods(db);
        }
    }
    @Override
    protected void onPageChanged() {
        // fragments is empty only on the first call, so tabs, adapter and pager are built once;
        // later calls only switch the current fragment.
        if (fragments.size() == 0) {
            String[] tabTitles;
            if (outInType.equals("out_type")) {
                tabTitles = getResources().getStringArray(R.array.wholesale_title);
                setTopBarTitle(getString(R.string.main_btn_wholesale));
                wholeSaleBillsFragment = new WholeSaleBillsFragment(false);
                wholeSaleReceiverFragment = new WholeSaleReceiverFragment(false);
                wholeSaleBackFragment = new WholeSaleBackFragment(false);
                fragments.add(wholeSaleBillsFragment);
                fragments.add(wholeSaleReceiverFragment);
                fragments.add(wholeSaleBackFragment);
            } else {
                tabTitles = getResources().getStringArray(R.array.purchase_title);
                setTopBarTitle(getString(R.string.main_btn_purchase));
                purchaseBillsFragment = new PurchaseBillsFragment(false);
                purchaseReceiverFragment = new PurchaseReceiverFragment(false);
                purchaseBackFragment = new PurchaseBackFragment(false);
                //设置碎片
                fragments.add(purchaseBillsFragment);
                fragments.add(purchaseReceiverFragment);
                fragments.add(purchaseBackFragment);
            }
            /*获取viewpager*/
            MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setPageChangeListener();
            viewPager.setAdapter(pagerAdapter);
            // With three tabs, a limit of 3 keeps every tab's fragment alive while another is
            // shown.
            viewPager.setOffscreenPageLimit(3);
        }
        /*加载当前fragment*/
        currentFragment = (BillBaseFragment) fragments.get(currentPage);
        // Scan results go to the shown fragment's handler, so the handler is swapped on every page
        // change.
        handler=currentFragment.getHandler();
        currentIndex = currentFragment.getBillType();

        // A scanner is only created while AppConfig.scanEnabled is off; an existing one is just
        // given the new handler. 11 is the message code handed to ScanEvent.
        if (scanEvent == null) {
            if (!AppConfig.scanEnabled) {
                scanEvent = new ScanEvent(this, handler, 11);
            }
        } else if (scanEvent != null) { /*更新handler*/
            scanEvent.setHandler(handler);
        }
    }

    private void setupTabs() {
        // Builds the pager directly so the tab strip below has a pager to attach to.
        onPageChanged();
        setSubmitText(getString(R.string.goods_list_info_choose));
        PagerSlidingTabStrip slidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        slidingTabStrip.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        TabStripStyler.applyTabStripStyle(GoodsOutInActivity.this, slidingTabStrip, getResources().getDisplayMetrics());
        Bundle bundle = getIntent().getExtras();
        // Opens on the tab given by the "type" extra, or tab 0 if it is absent.
        viewPager.setCurrentItem(bundle.getInt("type"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending handler messages are dropped so nothing queued before the pause is handled;
        // onResume then makes a new ScanEvent.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The new scanner uses the handler of the fragment shown last.
        if (scanEvent == null && !AppConfig.scanEnabled) {
            scanEvent = new ScanEvent(this, handler, 11);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the DAO session's cached entities before the screen goes away.
        if (daoSession != null) {
            daoSession.clear();
        }
        if (scanEvent != null) {
            scanEvent.scan_stop();
        }
        handler.removeCallbacksAndMessages(null);
    }

    //去商品选择界面
    @Override
    public void onSubmit(View v) {
        // On any tab but the first, adding goods is refused when SP_MUST_REFBILL is on. When the
        // fragment's isSkipRefBill is true, it is also refused unless SP_ADD_PRODUCT is on.
        if(currentPage>0){
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_MUST_REFBILL", false)){
                showToast("必须按单收发退货模式必须选择订单号,按单收发货无法增加商品");
                return;
            }else if(currentFragment.isSkipRefBill()){
                if(!BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_PRODUCT")){
                    showToast("按单收发货无法增加商品");
                    return;
                }
            }
        }

        Bundle bundle = new Bundle();

        // The 0 put first is always replaced just below: 0 for outgoing and 1 for purchase, while
        // trulyType carries the fragment's own bill type.
        bundle.putInt("type", 0);
		// 由于type有多种不同方式，需要重新区分
        if (outInType.equals("out_type")) {
            bundle.putInt("type", 0);
        } else {
            bundle.putInt("type", 1);
        }
        bundle.putInt("trulyType", currentFragment.getBillType());
        bundle.putBoolean("isOrder", true);
        bundle.putBoolean("isremove", currentFragment.isSkipRefBill());
        ArrayList<Goods> goodList = currentFragment.getGoodsList();
        bundle.putParcelable("branch", currentFragment.getBranch());
        bundle.putParcelable("supplier", currentFragment.getSupcust());
        bundle.putParcelableArrayList("list", goodList);
        // The current goods, branch and supplier go along; with code 8004 an OK result's list is
        // passed to the current fragment's setGoods.
        startActivityForResultWithAnimation(GoodsSelectActivity.class, bundle, 8004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8004:
                    // data must be non-null for an OK result with this code.
                    currentFragment.setGoods(data.<Goods>getParcelableArrayListExtra("list"));
                    break;
                // 跳转到第二个标签页
                case 2000:
                    // Any OK result with code 2000 moves the pager to the second tab.
                    viewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered in onCreate through EventBusHelper.
     */
    private EventSubscriber resultListener =new EventSubscriber(){
        @Subscribe
        public void onEvent(Result result) {
            // A SQL_SUCCESS result closes the progress dialog; a failed one also shows a snackbar
            // anchored at the focused view.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess() == false) {
                    showSnackbar(getCurrentFocus());
                }
            }
        }

        @Subscribe
        public void onEvent(String info) {
            dismissProgressDialog();
            showToast(info);
        }
    };
}
