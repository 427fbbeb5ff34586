/*
 * Fragment counterpart of BaseActivity. onCreate pulls the DAO session, current user, branch,
 * extra settings, storage defaults, fresh-store flag and code number from BaseApplication into
 * protected fields, and prepares a loading dialog on the host activity. Lifecycle callbacks
 * forward to components added through register, in the same pattern as the activity. Navigation
 * helpers start activities through the fragment but apply the slide transition on the given
 * activity. connectDatabase builds the same ConnectTask from settings and calls reconnect before
 * execute, and it keeps no result.
 */
package com.jalnevel.sale.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnevel.sale.app.lifecycle.Component;
import com.jalnevel.sale.app.lifecycle.ComponentManager;
import com.jalnevel.sale.app.lifecycle.LifecycleOwner;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.task.ConnectTask;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.widget.LoadingDialog;
import com.jalnevel.tianmei.R;

import java.sql.Connection;

public class BaseFragment extends Fragment implements LifecycleOwner {
    protected LoadingDialog progressDialog;
    protected User user;
    protected Branch branch;
    protected Other other;
    protected boolean isFresh; // 是否生鲜门店
    protected String defaultStorageName;
    protected String defaultStorageNo;
    protected String codeNumber;
    protected DaoSession daoSession;
    protected BaseApplication baseApplication;
    /**
     * Starts as "" so getTitle does not return null unless setTitle2 is passed null.
     */
    protected String title = "";
    protected Connection dbConnection;
    /**
     * Receives the fragment's own lifecycle callbacks, which can differ from those of the host
     * activity.
     */
    private ComponentManager lifecycleDispatcher = new ComponentManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 输入法布局推动
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        baseApplication = BaseApplication.getInstance();
        daoSession = baseApplication.getDaoSession();
        user = baseApplication.getCurrentUser();
        branch = baseApplication.getBranch();
        // The storage defaults fall back to the branch's number and name.
        defaultStorageNo = BaseApplication.getInstance().getSettings().getStringOr("SP_DEFAULT_STORAGE_NO", branch.getBranch_no());
        defaultStorageName = BaseApplication.getInstance().getSettings().getStringOr("SP_DEFAULT_STORAGE_NAME", branch.getBranch_name());
        other = baseApplication.getOther();
        isFresh = baseApplication.getSettings().getBoolean("SP_IS_FRESH", false);

        codeNumber = baseApplication.getSettings().getString("SP_CODE_NUMBER");
        // Built with the host activity as context, so the dialog belongs to that activity's
        // window.
        progressDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog).setMessage("加载中...");
    }

    protected void showProgressDialog() {
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Unlike BaseActivity's version, this calls dismiss without first checking isShowing.
        progressDialog.dismiss();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle2(String title){
        this.title=title;
    }

    public void showToastRes(int resId) {
        Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void startActivityWithAnimation(Activity activity, Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The start goes through the fragment, and the transition must be applied on the activity
        // right after it.
        startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void startActivityForResultWithAnimation(Activity activity, Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Because this uses the fragment's startActivityForResult, the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleDispatcher.startAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleDispatcher.pauseAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleDispatcher.resumeAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleDispatcher.stopAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleDispatcher.exitAll();
    }

    @Override
    public void register(Component component) {
        lifecycleDispatcher.register(component);
    }

    // 连接数据库
    public void connectDatabase() {
        PrefStore preferences = BaseApplication.getInstance().getSettings();
        String sqlIP = preferences.getString("SP_SQL_IP");
        String sqlPort = preferences.getString("SP_SQL_PORT");
        String sqlUser = preferences.getString("SP_SQL_USER");
        String sqlPassword = preferences.getString("SP_SQL_PASSWORD");
        String dbName = preferences.getString("SP_SQL_DBNAME");
        // Only the exact values "Oracle" and "MySQL" select types 1 and 2; anything else gives 0.
        int sqlType = preferences.getString("SP_SQL_TYPE").equals("Oracle") ? 1 : preferences.getString("SP_SQL_TYPE").equals("MySQL") ? 2 : 0;
        ConnectTask connectTask = new ConnectTask(sqlIP, sqlPort, sqlUser, sqlPassword, dbName, sqlType, 2);
        // reconnect is called before execute. This version overrides no callback, so the outcome
        // is not stored anywhere here.
        connectTask.reconnect();
        connectTask.execute();
    }
}
