/*
 * Base for bill-entry screens that switch between fragments in a ViewPager. setPageChangeListener
 * records the selected page in currentPage and then calls the onPageChanged hook. Every key-down
 * is passed to ScanConnect.receive before the base handling. handleBack asks the currentFragment
 * whether it still holds goods and confirms before closing. The lifecycle overrides only call
 * super.
 */
package com.jalnevel.sale.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class BillBaseActivity extends BaseActivity {
    /**
     * Must be set by the subclass before back handling or getGoodsList run, since both use it
     * without a null check.
     */
    protected BillBaseFragment currentFragment;
    protected ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Not updated by the page listener, which writes currentPage. getCurrentIndex returns whatever
     * the subclass stored here.
     */
    protected int currentIndex;
    protected ViewPager viewPager = null;
    protected int currentPage;
    protected ScanEvent scanEvent;
    protected Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPageChanged() {
        
    }

    // 页面切换监听
    protected void setPageChangeListener() {
        // viewPager must be assigned before this is called. The listener is added, not set, so
        // calling this twice runs onPageChanged twice per selection.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is updated before the hook runs, so onPageChanged already sees the
                // new position.
                currentPage = position;
                onPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code, including back, goes to the scanner first. Then BaseActivity's onKeyDown
        // routes back to handleBack.
        ScanConnect.receive(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    // 提交
    @Override
    public void onSubmit(View v) {

    }

    // 返回按钮监听
    @Override
    public void handleBack() {
        // For example, if the fragment's title is X and it has goods, the dialog asks
        // "X列表里还有商品，确定退出吗？", and the screen finishes only if the user confirms with onSure.
        if (currentFragment.hasGoods()) {
            DialogHelper.showMessageDialog(this, "温馨提示",
                    String.format("%s列表里还有商品，确定退出吗？", currentFragment.getTitle()),
                    new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            finishWithAnimation();
                        }
                    });
        } else {
            finishWithAnimation();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<Goods> getGoodsList() {
        // Returns whatever the current fragment hands back from getGoodsList, so the result
        // changes when currentFragment is switched.
        return currentFragment.getGoodsItems();
    }
}
