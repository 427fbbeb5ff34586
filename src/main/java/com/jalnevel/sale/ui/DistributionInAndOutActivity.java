/*
 * Hosts three distribution bill fragments in a tab pager and sends goods selection and barcode
 * scans to the visible page. onCreate builds the pager via setupTabStrip, whose first
 * onPageChanged call fills the fragment list. It then opens the tab from the intent's "type" extra
 * and appends goods from its "list" extra. Every page change points currentFragment, the shared
 * handler and currentIndex at the visible fragment. onSubmit passes that page's branch and the
 * fragment's goods to GoodsSelectActivity, and onActivityResult returns the selection to it.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import com.jalnevel.sale.fragment.DistributionInFragment;
import com.jalnevel.sale.fragment.DistributionOutFragment;
import com.jalnevel.sale.fragment.DistributionRequireFragment;
import com.jalnevel.sale.util.DepthPageTransformer;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.PagerSlidingTabStrip;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class DistributionInAndOutActivity extends BillBaseActivity {

    private DistributionRequireFragment requireFragment = new DistributionRequireFragment(false);
    private DistributionOutFragment outFragment = new DistributionOutFragment(false);
    private DistributionInFragment inFragment = new DistributionInFragment(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        setupTabStrip();
        EventBusHelper.register(this, eventListener);
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            connectDatabase();
        }
        // The extras must exist. The goods land in the fragment chosen during setupTabStrip, so
        // this has to follow it.
        ArrayList goodsBeans = getIntent().getExtras().getParcelableArrayList("list");
        if (goodsBeans != null) {
            currentFragment.appendGoods(goodsBeans);
        }
    }

    @Override
    protected void onPageChanged() {
        // The body runs only on the first call, from setupTabStrip. Tabs 0, 1 and 2 are
        // requireFragment, outFragment and inFragment in list order, matching onSubmit's cases.
        // Unlike DistributionActivity, this sets AppConfig.loggedIn to true and sets the submit
        // text here.
        if (fragments.size() == 0) {
            AppConfig.loggedIn = true;
            setTopBarTitle(getString(R.string.main_btn_distribution));
            setSubmitText(getString(R.string.goods_list_info_choose));
            fragments.add(requireFragment);
            fragments.add(outFragment);
            fragments.add(inFragment);
            String[] titles = getResources().getStringArray(R.array.distributioninandout);
            MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setPageChangeListener();
            viewPager.setAdapter(adapter);
            // With three pages, a limit of 3 keeps every fragment's view attached.
            viewPager.setOffscreenPageLimit(3);
        }
        // handler and currentIndex are refreshed from the visible fragment, so scans and
        // getCurrentIndex follow the page.
        currentFragment = (BillBaseFragment) fragments.get(currentPage);
        handler = currentFragment.getHandler();
        currentIndex = currentFragment.getBillType();
        // A scanner is built only while AppConfig.scanEnabled is false. An existing one is
        // re-pointed at the new page's handler.
        if (scanEvent == null) {
            if (!AppConfig.scanEnabled) {
                scanEvent = new ScanEvent(this, handler, 11);
            }
        } else {
            if (scanEvent != null) {
                scanEvent.setHandler(handler);
            }
        }
    }

    private void setupTabStrip() {
        onPageChanged();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tabs.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        TabStripStyler.applyTabStripStyle(this, tabs, getResources()
                .getDisplayMetrics());
        Bundle bundle = getIntent().getExtras();
        // A missing "type" extra gives 0, the first tab.
        viewPager.setCurrentItem(bundle.getInt("type"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause normally stops and clears scanEvent first, so this acts only if a scanner is
        // still set when the activity is destroyed.
        if (scanEvent != null) {
            scanEvent.scan_stop();
        }
    }

    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // A snackbar appears only for a failed result whose code is "SQL_SUCCESS".
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (!result.isSuccess()) {
                    showSnackbar(getCurrentFocus());
                }
            }
        }

        @Subscribe
        public void onEvent(String msg) {
            // String events end the progress dialog and show the text as a toast.
            dismissProgressDialog();
            showToast(msg);
        }

    };

    @Override
    public void onSubmit(View v) {
        Bundle bundle = new Bundle();
        Branch customer = null;
        bundle.putBoolean("isremove", false);
        // Page 0 sends type 5. Pages 1 and 2 both send type 3 but read the branch through
        // different getters, outFragment.getOutBranch and inFragment.getInBranch. If the chosen
        // getter returns null, for example on page 2 with no branch set, nothing is launched.
        switch (currentPage) {
            case 0:
                customer = requireFragment.getBranch();
                bundle.putInt("type", 5);
                break;
            case 1:
                customer = outFragment.getOutBranch();
                bundle.putInt("type", 3);
                break;
            case 2:
                customer = inFragment.getInBranch();
                bundle.putInt("type", 3);
                break;
        }
        bundle.putBoolean("isremove", false);
        // The goods always come from currentFragment, which onPageChanged keeps equal to the page
        // used in the switch.
        bundle.putParcelableArrayList("list", currentFragment.getGoodsList());
        bundle.putParcelable("branch", customer);
        if (customer != null) {
            startActivityForResultWithAnimation(GoodsSelectActivity.class, bundle, 8004);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8004:
                    // The selection from request 8004 goes to the fragment visible now, and only
                    // when the result is RESULT_OK.
                    currentFragment.setGoods(data.<Goods>getParcelableArrayListExtra("list"));
                    break;
            }
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the scanner and clearing queued messages keeps scans from arriving while
        // paused.
        if (scanEvent != null) {
            scanEvent.scan_stop();
            scanEvent = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreates the scanner after onPause on the handler set by the last page change, again
        // only while scanEnabled is false.
        if (scanEvent == null) {
            if (!AppConfig.scanEnabled) {
                scanEvent = new ScanEvent(this, handler, 11);
            }
        }
    }
}
