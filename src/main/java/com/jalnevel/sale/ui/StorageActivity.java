/*
 * Three-tab warehouse screen (stock check, transfer, replenish) built on a ViewPager. Each tab is
 * a BillBaseFragment. onPageChanged makes the visible fragment current and routes its handler to
 * the hardware scanner, so scan results reach only the page on screen. onSubmit collects the
 * current page's goods and branch and opens GoodsSelectActivity for result. The edited list then
 * comes back through onActivityResult into the same fragment. onPause stops the scanner and
 * onResume recreates it, so it runs only while the screen is in front.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.MainPagerAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BillBaseActivity;
import com.jalnevel.sale.base.BillBaseFragment;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.TabStripStyler;
import com.jalnevel.sale.fragment.GoodsAllotFragment;
import com.jalnevel.sale.fragment.GoodsCheckFragment;
import com.jalnevel.sale.fragment.GoodsReplenishFragment;
import com.jalnevel.sale.util.DepthPageTransformer;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.PagerSlidingTabStrip;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：仓库(盘库/调拨/补货)
 */
public class StorageActivity extends BillBaseActivity {

    private int tabIndex = 0;

    /**
     * The fragments are kept as fields, not only inside the pager list, so onSubmit can read
     * page-specific data such as the batch number and branches directly.
     */
    private GoodsAllotFragment allotFragment = new GoodsAllotFragment(false);
    private GoodsCheckFragment checkFragment = new GoodsCheckFragment(false);
    private GoodsReplenishFragment replenishFragment = new GoodsReplenishFragment(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        setupTabs();
        EventBusHelper.register(this, eventListener);
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            connectDatabase();
        }
        // getExtras() must not be null here; the "list" extra is optional, and when present its
        // goods are appended to whichever fragment the last onPageChanged made current.
        ArrayList<Goods> scanList = getIntent().getExtras().getParcelableArrayList("list");
        if (scanList != null)
            currentFragment.appendGoods(scanList);
    }

    private void setupTabs() {
        // Must run before viewPager is used below: on the first call onPageChanged is what creates
        // the fragments, the adapter and viewPager itself.
        onPageChanged();
        setTopBarTitle(getString(R.string.main_btn_storage));
        setSubmitText(getString(R.string.goods_list_info_choose));
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tabs.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // The "type" extra is the starting tab index: 0 check, 1 transfer, 2 replenish.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("type"));
        TabStripStyler.applyTabStripStyle(this, tabs, getResources().getDisplayMetrics());
    }

    @Override
    protected void onPageChanged() {
        // Only the stock-check page (0) turns on the global scanner flag; the transfer and
        // replenish pages switch it off.
        switch (currentPage) {
            case 0:
                AppConfig.Switches.scannerEnabled = true;
                break;
            case 1:
                AppConfig.Switches.scannerEnabled = false;
                break;
            case 2:
                AppConfig.Switches.scannerEnabled = false;
                break;
            default:
                break;
        }
        // Runs once, while the list is empty. The add order check, transfer, replenish must match
        // the titles array and the page numbers used in onPageChanged and onSubmit.
        if (fragments.size() == 0) {
            fragments.add(checkFragment);
            fragments.add(allotFragment);
            fragments.add(replenishFragment);
            final String[] titles = getResources().getStringArray(R.array.storage);
            MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setPageChangeListener();
            viewPager.setAdapter(pagerAdapter);
            // A limit of 3 covers every page of this three-page pager, so no fragment is torn down
            // when switching tabs and their entered data survives.
            viewPager.setOffscreenPageLimit(3);
        }
        // Re-pointing handler and currentIndex at the visible fragment sends later scan messages
        // and bill-type lookups to that page.
        currentFragment = (BillBaseFragment) fragments.get(currentPage);
        handler = currentFragment.getHandler();
        currentIndex = currentFragment.getBillType();
        // A scanner is created only when none exists and AppConfig.scanEnabled is false. Otherwise
        // the existing one just gets the new page's handler.
        if (scanEvent == null) {
            if (!AppConfig.scanEnabled)
                scanEvent = new ScanEvent(this, handler, 11);
        } else if (scanEvent != null) {
            scanEvent.setHandler(currentFragment.getHandler());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global flag so screens opened later do not inherit scanning turned on by page
        // 0.
        AppConfig.Switches.scannerEnabled = false;
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
        }
    }

    @Override
    protected void submitAction() {

    }

    @Override
    public void onSubmit(View view) {
        // Page 0 needs a non-empty batch number, or a toast is shown and nothing opens. Page 1
        // uses the outgoing branch and page 2 the replenish branch, both with type 3. For example,
        // on page 1 with no outgoing branch chosen, branch stays null and the method ends
        // silently.
        Bundle bundle = new Bundle();
        Branch branch = null;
        bundle.putBoolean("isremove", false);
        ArrayList<Goods> dataList = new ArrayList<>();
        switch (currentPage) {
            case 0:
                if (TextUtils.isEmpty(checkFragment.getBatchNo())) {
                    showToast("批次号不能为空");
                    return;
                }
                branch = checkFragment.getBranch();
                bundle.putInt("type", 2);
                dataList = currentFragment.getGoodsList();
                break;
            case 1:
                branch = allotFragment.getOutStorageBranch();
                bundle.putInt("type", 3);
                dataList = currentFragment.getGoodsList();
                break;
            case 2:
                branch = replenishFragment.getBranch();
                bundle.putInt("type", 3);
                dataList = currentFragment.getGoodsList();
                break;

            default:
                break;
        }
        bundle.putBoolean("isremove", false);
        bundle.putParcelableArrayList("list", dataList);
        bundle.putParcelable("branch", branch);
        // Request code 8004 must match the case in onActivityResult for the returned list to be
        // applied.
        if (branch != null)
            startActivityForResultWithAnimation(GoodsSelectActivity.class, bundle, 8004);
    }

    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // Only failed connection results are handled here; a successful connection needs no
            // action on this screen.
            if ("SQL_SUCCESS".equals(result.getCode()) && !result.isSuccess()) {
                showSnackbar(getCurrentFocus());
            }
        };

        @Subscribe
        public void onEvent(String errmsg) {
            dismissProgressDialog();
            showToast(errmsg);
        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored. For 8004 the returned list replaces the current
        // fragment's goods rather than appending to them, as onCreate does.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8004:
                    ArrayList<Goods> dataList = data.getParcelableArrayListExtra("list");
                    currentFragment.setGoods(dataList);
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the scanner and dropping pending messages on the current handler keeps queued
        // scan results from reaching a fragment while the screen is paused.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Recreated under the same scanEnabled rule as in onPageChanged, and bound to the handler
        // of the page that was current before the pause.
        if (scanEvent == null) {
            if (!AppConfig.scanEnabled)
                scanEvent = new ScanEvent(this, handler, 11);
        }
    }
}
