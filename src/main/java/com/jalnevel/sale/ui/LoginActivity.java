/*
 * Runs the login screen: it checks a typed user ID and password against the local user table and
 * opens the main screen on a match. onCreate restores the cached ID, saved password and default
 * store, payment, supplier and member into the application object. If the network is up and the
 * app is not in trial mode, it opens a remote database connection, which arrives later through an
 * EventBus Result. A login click either runs UserLoginTask over that connection or goes straight
 * to the local check. Whichever path is taken, the handler's message 0 does the local check and
 * makes the final decision. The same handler also shows progress, install and failure for an APK
 * download.
 */
package com.jalnevel.sale.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.app.AppManager;
import com.jalnevel.sale.app.lifecycle.ComponentManager;
import com.jalnevel.sale.app.lifecycle.Component;
import com.jalnevel.sale.app.lifecycle.LifecycleOwner;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.TransferItemCopy;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.task.UserLoginTask;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.dao.TransferItemCopyDao;
import com.jalnevel.sale.dao.UserDao;
import com.jalnevel.sale.dao.UserInfoDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.tianmei.R;


import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * LoginActivity：登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LifecycleOwner {
    /**
     * Set by validateInput on each login click, then read by UserLoginTask and by the local query
     * in message 0.
     */
    private String username;
    private String password;
    private BaseApplication app;
    private UserDao userDao;
    private EditText usernameInput;
    private EditText passwordInput;
    private PrefStore prefs;
    private CheckBox savePasswordBox;
    private Dialog progressDialog2;
    private CircleProgress downloadProgress;
    /**
     * Registered components get start, resume, pause, stop and exit calls from the matching
     * lifecycle methods below.
     */
    private ComponentManager lifecycleManager = new ComponentManager();
    /**
     * Read once in onCreate from SP_LIMIT_APP; it drives the window flags, the refocus in onPause
     * and the back key handling.
     */
    private boolean limitAppEnabled;
    private long exitTime = 0;
    //存放从数据库查询出的用户信息
    private List<UserInfo> userInfoList = new ArrayList<>();
    /**
     * Stays null until a successful SQL_SUCCESS event arrives, and the login click checks it to
     * choose online or offline login.
     */
    protected Connection connection = null;
    /**
     * Every message is handled on the main thread, so the success path can start activities and
     * touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //获取SQLite中用户信息，查询存在返回结果为一条记录
                    //数据库中的user表就相当于一个List<UserInfo>的一个列表
                    userInfoList = daoSession.getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.Userid.eq(username)).where(UserInfoDao.Properties.Password.eq(password)).list();
                    if (userInfoList != null && userInfoList.size() > 0) {
                        //获取记录userInfos中user的信息

                        UserInfo userInfo = userInfoList.get(0);
                        app.setUserInfo(userInfo);
                        //结合intent活动之间的数据传输
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().removeActivity(LoginActivity.this);
                        // finish() only asks for the activity to close, so the preference writes
                        // below still run in this same call.
                        finish();
                        //记住当前用户guid
                        prefs.putString("SP_USER_SAVE_PASSWORD", savePasswordBox.isChecked() ? "Y" : "N");
                        // The password is kept only when the box is ticked; otherwise an empty
                        // string overwrites any earlier saved one.
                        prefs.putString("SP_USER_INFO_PASSWORD", savePasswordBox.isChecked() ? passwordInput.getText().toString() : "");
                        prefs.putString("SP_USER_INFO_NAME", userInfo.getUsername());
                        prefs.putString("SP_USER_INFO_NO", userInfo.getUsername());
                        // onCreate reads this value back to pre-fill the ID field on the next
                        // launch.
                        prefs.putString("SP_USER_INFO_ID", userInfo.getUserid());
                        prefs.putString("SP_USER_INFO_STOREID", userInfo.getStoreid());
                        //加载本地密码后取消首次登陆
                        prefs.putBoolean("SP_FIRST_LOGIN", false);
                    } else {
                        showToast("用户ID不存在或密码错误");
                    }
                    break;
                case 2: {
                    // The value in arg1 is shown directly as the circle's progress.
                    downloadProgress.setProgress(msg.arg1);
                    break;
                }
                case 3:
                    progressDialog2.dismiss();
                    //下载成功后弹出安装界面
                    File pathFile = new File(AppConfig.saleDirPath, msg.obj.toString());
                    installApk(getApplicationContext(), pathFile);
                    break;
                case 4: {
                    progressDialog2.dismiss();
                    Toast.makeText(LoginActivity.this, "下载失败：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                }

            }

            super.handleMessage(msg);
        }
    };

    //安装apk
    protected void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because case 3 passes the application context, and an activity cannot be started
        // from a non-activity context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //兼容7.0版本
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.jalnevel.sale.tmfileprovider", file);
            // Lets the package installer read the content URI only for this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // This must be read before setContentView so the window flags are applied before the
        // layout is attached.
        limitAppEnabled = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (limitAppEnabled) {
            this.getWindow().setFlags(
                    0x80000000,
                    0x80000000);
        }
        setContentView(R.layout.activity_login);
        // 按钮控件
        Button btnUpload = (Button) findViewById(R.id.btn_log);
        Button btnSettings = (Button) findViewById(R.id.btn_sql);
        Button btnOther = (Button) findViewById(R.id.btn_setting);
        usernameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        savePasswordBox = (CheckBox) findViewById(R.id.ckbSavePass);
        // 注册监听
        btnUpload.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnOther.setOnClickListener(this);
        app = BaseApplication.getInstance();
        prefs = app.getSettings();
        // 获取缓存的用户ID
        String phone = prefs.getString("SP_USER_INFO_ID");
        String shopName = prefs.getString("shopName");
        if (!TextUtils.isEmpty(shopName)) {
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(shopName);
        }
        AppManager.getInstance().addActivity(this);
        //储存默认仓库、付款方式、供应商信息
        saveDefaultSettings();
        String pwd = prefs.getString("SP_USER_INFO_ID");
        usernameInput.setText(pwd);
        //从配置文件取出默认密码
        String password = prefs.getString("SP_USER_INFO_PASSWORD");
        String savePass = prefs.getString("SP_USER_SAVE_PASSWORD");
        // The password is only filled in and the box ticked when the last successful login was
        // saved with "Y".
        if (savePass != null && savePass.equals("Y")) {
            passwordInput.setText(password);
            savePasswordBox.setChecked(true);
        }
        userDao = app.getDaoSession().getUserDao();
        // 当有缓存工号是获取焦点
        if (!TextUtils.isEmpty(phone)) {
            passwordInput.requestFocus();
        }
        // resultSubscriber receives the connection result and the login task result.
        EventBusHelper.register(LoginActivity.this, resultSubscriber);
        //有网络且非试用状态时建立连接
        if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
            connectDatabase();
        }


        passwordInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

    }

    private void saveDefaultSettings() {
        String branchNo = prefs.getString("SP_DEFAULT_STORAGE_NO");
        String branchName = prefs.getString("SP_DEFAULT_STORAGE_NAME");
        Branch branch = new Branch();
        branch.setBranch_no(branchNo);
        branch.setBranch_name(branchName);

        String other_No = prefs.getString("SP_DEFAULT_PAY_NO");
        String otherName = prefs.getString("SP_DEFAULT_PAY_NAME");
        Other other = new Other();
        other.setName(otherName);
        // The payment number is stored in the remark field of Other, not in a number field.
        other.setRemark(other_No);

        String supcust_no = prefs.getString("SP_DEFAULT_SUPPLY_NO");
        String supcust_name = prefs.getString("SP_DEFAULT_SUPPLY_NAME");
        Supcust supcust = new Supcust();
        supcust.setSupcust_no(supcust_no);
        supcust.setSupcust_name(supcust_name);

        String memberNo = prefs.getString("SP_DEFAULT_MEMBER_NO");
        String memberName = prefs.getString("SP_DEFAULT_MEMBER_NAME");
        // Members reuse the Supcust type, with their own number and name keys.
        Supcust memberDetail = new Supcust();
        memberDetail.setSupcust_no(memberNo);
        memberDetail.setSupcust_name(memberName);

        app.setOther(other);
        app.setBranch(branch);
        app.setSupcust(supcust);
        app.setMemberSupcust(memberDetail);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_log:
                if (validateInput()) {
                    // With no network or no connection yet, login falls back to the local check
                    // straight away, so a user saved earlier can still log in offline.
                    if (NetworkUtils.isNetworkAvailable(getActivity()) && connection != null) {
                        UserLoginTask userLoginTask = new UserLoginTask(connection, username, password);
                        userLoginTask.execute();
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
                break;
            case R.id.btn_setting:
                // Request code 100 is matched in onActivityResult, which recreates this screen.
                startActivityForResult(new Intent(this, SupperSettingActivity.class), 100);
                break;
            case R.id.btn_sql:
                if (!app.isProbational()) {
                    intent = new Intent(this, SQLConnectActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens the connection screen with "forget" set to false.
                    bundle.putBoolean("forget", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(app, "正在试用无法连接，请重启app", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        boolean cancel = false;
        // Only the ID is required; an empty password is passed on. For example, "  1001 " becomes
        // "1001" after trim.
        if (TextUtils.isEmpty(username)) {
            usernameInput.requestFocus();
            usernameInput.setError(getString(R.string.toast_log_phone_error));
            cancel = true;
        }
        return !cancel;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In limit mode, leaving the screen pauses the components and brings this task back to the
        // front.
        if (limitAppEnabled) {
            lifecycleManager.pauseAll();
            ActivityManager mActivityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            mActivityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    /**
     * 监听返回键和Home键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In limit mode the back key is consumed and does nothing. Otherwise Bluetooth is
            // switched off if it is on, and the whole app exits.
            if (!limitAppEnabled) {
                BluetoothAdapter bd = BluetoothAdapter.getDefaultAdapter();
                if (bd != null && bd.isEnabled()) {
                    bd.disable();
                }
                AppManager.getInstance().exitApp(this, false);
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
        } else {
            // Only the back and home keys are consumed here; every other key gets the default
            // handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private EventSubscriber resultSubscriber = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            // A failed connection result shows a snackbar. On success, the progress dialog is
            // closed and the connection is kept for the next login click.
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    dismissProgressDialog();
                    connection = result.getConn();
                } else {
                    showSnackbar(getCurrentFocus());
                }
            }
            // This check is separate from the one above, so a login result always leads to the
            // local check in message 0, whatever the task did.
            if (UserLoginTask.USER_LOGIN_CODE.equals(result.getCode())) {
                dismissProgressDialog();
                handler.sendEmptyMessage(0);
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Recreating runs onCreate again for any result code, so changed settings such as the
            // limit mode or shop name are applied.
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The connection is closed here only if it was ever opened and is still open.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // After this call, registered components get their final exit.
        lifecycleManager.exitAll();
    }

    @Override
    public void register(Component component) {
        lifecycleManager.register(component);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleManager.startAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleManager.resumeAll();
        /*启动一个线程做清理工作*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows dated before ten days ago are deleted. For example, on a resume on day 20,
                // rows dated before day 10 are removed.
                List<TransferItemCopy> list = daoSession.getTransferItemCopyDao()
                        .queryBuilder().where(TransferItemCopyDao.Properties.Date.lt(DateUtils.minusDays(new Date(), 10)))
                        .list();
                if (list != null) {
                    daoSession.getTransferItemCopyDao().deleteInTx(list);
                    Log.e("tag", "删除备份数据");
                }
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This matches startAll in onStart, so components run only while the screen is visible.
        lifecycleManager.stopAll();
    }
}
