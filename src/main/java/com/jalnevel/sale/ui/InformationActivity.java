/*
 * Hosts four tabbed pages in a ViewPager (goods, customers "C", suppliers "S", and an allot-price
 * list) and routes the top bar's submit button and a hardware scanner to the page on screen. When
 * online and not probational, it opens a database connection whose result arrives over the event
 * bus. The stored connection gates creating goods, customers or suppliers, each behind an optional
 * user-right check. Results from the add and select screens return through onActivityResult by
 * request code and are pushed into the matching fragment.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.MainPagerAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.TabStripStyler;
import com.jalnevel.sale.fragment.AllotPriceFragment;
import com.jalnevel.sale.fragment.GoodsListFragment;
import com.jalnevel.sale.fragment.SupplyCustomerListFragment;
import com.jalnevel.sale.util.UserRightHelper;
import com.jalnevel.sale.util.DepthPageTransformer;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.PagerSlidingTabStrip;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class InformationActivity extends BaseActivity{
	/**
	 * Created only when AppConfig.scanEnabled is false, and set to null in onStop, so every use
	 * checks for null first.
	 */
	private ScanEvent scanEvent;
	/**
	 * Fragments are created once with the activity and kept in fields so the submit, scanner and
	 * result handlers can call into them directly.
	 */
	private GoodsListFragment goodsFragment = new GoodsListFragment();
    private SupplyCustomerListFragment customerFragment = new SupplyCustomerListFragment("C");
	private SupplyCustomerListFragment supplierFragment = new SupplyCustomerListFragment("S");
    private AllotPriceFragment allotFragment = new AllotPriceFragment(false);
    private ViewPager viewPager = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewpager);

		initView();
        EventBusHelper.register(this,resultSubscriber);

        // Offline or probational, no connection is made, so dbConnection stays null and
        // submitAction shows the offline toast for pages 0 to 2.
        if(NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()){
            progressDialog.show();
            connectDatabase();
        }
    }
	
	private void initView(){
        // Applies the current user's rights by user number before the pages are built.
        UserRightHelper.applyUserRights(BaseApplication.getInstance().getCurrentUser().getUser_no());
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        String[] titles = this.getResources().getStringArray(R.array.item_detail);
        setTopBarTitle(getString(R.string.main_btn_goods));
        setSubmitText(getString(R.string.app_button_new));
        fragments.add(goodsFragment);
        fragments.add(customerFragment);
        fragments.add(supplierFragment);
        fragments.add(allotFragment);
        MainPagerAdapter mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        setupPageListener();
        viewPager.setAdapter(mPagerAdapter);
        // With four pages, a limit of 4 keeps every page's fragment alive, so their handlers and
        // lists survive tab switches.
        viewPager.setOffscreenPageLimit(4);
        PagerSlidingTabStrip pageIndicator = (PagerSlidingTabStrip)findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);

        viewPager.setPageTransformer(true, new DepthPageTransformer());
        TabStripStyler.applyTabStripStyle(this, pageIndicator, getResources().getDisplayMetrics());


        if(!AppConfig.scanEnabled){
            // The scanner starts out delivering to the goods fragment's handler.
            scanEvent = new ScanEvent(this, goodsFragment.getHandler(), 11);
        }

    }
    private void setupPageListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Switches the submit button label and the scanner's target fragment for the shown page
            @Override
            public void onPageSelected(int index) {
                String submitText = "";
                // Pages 0 to 2 all send scans to the goods fragment and show the "new" label; only
                // page 3 sends them to the allot fragment and uses a different label.
                switch (index){
                    case 0:
                        submitText = getString(R.string.app_button_new);
                        if(scanEvent != null){
                            scanEvent.setHandler(goodsFragment.getHandler());
                        }
                        break;
                    case 1:
                        submitText = getString(R.string.app_button_new);
                        if(scanEvent != null){
                            scanEvent.setHandler(goodsFragment.getHandler());
                        }
                        break;
                    case 2:
                        submitText = getString(R.string.app_button_new);
                        if(scanEvent != null){
                            scanEvent.setHandler(goodsFragment.getHandler());
                        }
                        break;
                    case 3:
                        submitText = getString(R.string.goods_list_info_choose);
                        if(scanEvent != null){
                            scanEvent.setHandler(allotFragment.getHandler());
                        }
                        break;
                }
                setSubmitText(submitText);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    @Override
    protected void submitAction() {
        int currentIndex = viewPager.getCurrentItem();
        // Page 3 needs no connection: it opens the selection screen with the allot fragment's
        // current list under request code 2005.
        if(currentIndex == 3){
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", allotFragment.getGoodsList());
            startActivityForResultWithAnimation(GoodsAllotSelectActivity.class, bundle, 2005);
        }else{
            if(NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational() && dbConnection != null) {
                if (currentIndex == 0) {
                    // A user is refused only when the SP_USER_RIGHT setting is true and the
                    // permission lacks the matching add right; with the setting false or absent,
                    // every user may add.
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false) && !BaseApplication.getInstance().getPermission().isGoods_add()) {
                        showToast("当前用户无此操作权限");
                    } else {
                        startActivityForResultWithAnimation(GoodsAddActivity.class, null, 2002);
                    }
                }
                if (currentIndex == 1) {
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false) && !BaseApplication.getInstance().getPermission().isCustomer_add()) {
                        showToast("当前用户无此操作权限");
                    } else {
                        Bundle bundle = new Bundle();
                        // Customers and suppliers share one add screen, told apart by the "C" or
                        // "S" type, and their separate request codes 2003 and 2004 route each
                        // result to the right fragment.
                        bundle.putString("type", "C");
                        startActivityForResultWithAnimation(SupcustAddActivity.class, bundle, 2003);
                    }
                }
                if (currentIndex == 2) {
                    if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false) && !BaseApplication.getInstance().getPermission().isSupply_add()) {
                        showToast("当前用户无此操作权限");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "S");
                        startActivityForResultWithAnimation(SupcustAddActivity.class, bundle, 2004);
                    }
                }
            }else{
                showToast("现在处于离线操作，无法新建");
            }
        }
    }


	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
        // Re-points the scanner to match the visible page, using the same rule as onPageSelected,
        // because a new scanner from onRestart starts on the goods handler.
        if(viewPager.getCurrentItem() != 3){
            if(!AppConfig.scanEnabled){
                if(scanEvent != null){
                    scanEvent.setHandler(goodsFragment.getHandler());
                }
            }
        }else{
            if(!AppConfig.scanEnabled){
                if(scanEvent != null){
                    scanEvent.setHandler(allotFragment.getHandler());
                }
            }
        }

	}
	
	@Override
	protected void onStop() {
		super.onStop();
        // The scanner is stopped and dropped here so that onRestart can build a fresh one.
        if(scanEvent != null){
            scanEvent.scan_stop();
            scanEvent = null;
        }
	}
	@Override
	protected void onRestart() {
		super.onRestart();
        if(!AppConfig.scanEnabled){
			scanEvent = new ScanEvent(this, goodsFragment.getHandler(), 11);
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is passed to ScanConnect before the default handling.
		ScanConnect.receive(keyCode);
		return super.onKeyDown(keyCode, event);
	}
	private EventSubscriber resultSubscriber = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            if("SQL_SUCCESS".equals(result.getCode())){
                // The dialog closes on either outcome; on failure the snackbar is anchored at the
                // currently focused view.
                dismissProgressDialog();
                if(result.isSuccess()){
                    dbConnection = result.getConn();
                }else{
                    showSnackbar(getCurrentFocus());
                }
            }
        }

        @Subscribe
        public void onEvent(String message) {
            dismissProgressDialog();
            showToast(message);
        }
    };
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and each branch reads its extras from data under the
		// key its screen uses.
		if(resultCode == Activity.RESULT_OK){
            if(requestCode == 2002){
                Bundle bundle = data.getExtras();
                ArrayList goods = bundle.getParcelableArrayList("product");
                // New goods are inserted at the top of the goods list.
                goodsFragment.addGoodsToTop(goods);
            }
            if(requestCode == 2003){
                Supcust supcust = data.getParcelableExtra("supcust");
                customerFragment.addSupcust(supcust);
            }
            if(requestCode == 2004){
                Supcust supcust = data.getParcelableExtra("supcust");
                supplierFragment.addSupcust(supcust);
            }
            if(requestCode == 2005){
                ArrayList goodsList = data.getParcelableArrayListExtra("list");
                // The selection screen returns a complete list, which replaces the allot
                // fragment's list instead of adding to it.
                allotFragment.setGoodsList(goodsList);
            }
		}
	}

}
