/*
 * Hosts the main menu fragment under the app-name title, with no back button; pressing back asks
 * AppManager to leave the app instead of finishing only this screen.
 */
package com.jalnevel.sale.ui;

import android.os.Bundle;

import com.jalnevel.sale.app.AppManager;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.fragment.MainMenuListFragment;
import com.jalnevel.tianmei.R;

/**
 * 主界面：登录后显示主菜单
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideBackButton();
        setTopBarTitle(getString(R.string.app_name));
        // replace puts a fresh menu fragment into fl_content.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new MainMenuListFragment()).commit();
    }

    @Override
    public void handleBack() {
        AppManager.getInstance().exitApp(this, false);
    }
}
