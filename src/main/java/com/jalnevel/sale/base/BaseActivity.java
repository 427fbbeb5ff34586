/*
 * Base screen for the app's activities. onCreate installs the custom top bar, lifts StrictMode
 * thread checks and registers the screen with AppManager. It also copies the current user, branch,
 * storage defaults, DAO session and settings from BaseApplication into fields that subclasses
 * read. Each lifecycle callback is passed on to the components added through register, so a
 * Component follows this screen from start to exit. connectDatabase runs a ConnectTask built from
 * the SQL settings and keeps its outcome for getConnectAnswer, and the snackbar helpers offer a
 * retry that calls it again. The navigation helpers pair each start or finish with slide
 * transitions, and back handling goes through handleBack, which subclasses override.
 */
package com.jalnevel.sale.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.sale.app.AppManager;
import com.jalnevel.sale.app.ScreenMetrics;
import com.jalnevel.sale.app.lifecycle.Component;
import com.jalnevel.sale.app.lifecycle.ComponentManager;
import com.jalnevel.sale.app.lifecycle.LifecycleOwner;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.task.ConnectTask;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.widget.LoadingDialog;
import com.jalnevel.tianmei.R;

import java.sql.Connection;
import java.sql.SQLException;

public class BaseActivity extends AppCompatActivity implements LifecycleOwner {
    protected LoadingDialog progressDialog;
    /**
     * Read once in onCreate from SP_LIMIT_APP. When true, onPause pulls this task back to the
     * front.
     */
    protected boolean limitApp;
    protected String defaultStorageName;
    protected String defaultStorageNo;
    protected User user;
    protected UserInfo userInfo;
    // 门店信息
    protected Branch branch;
    protected PrefStore preferences;
    protected DaoSession daoSession;
    /**
     * Nothing in this class assigns it. onDestroy closes it only when a subclass has set it and it
     * is still open.
     */
    protected Connection dbConnection = null;
    /**
     * Written only by the onPostExecute callback of connectDatabase's task, so it stays null until
     * that task finishes.
     */
    private Result connectAnswer;
    /**
     * Holds the components added through register. Each lifecycle callback below forwards to the
     * matching ...All call, always after the framework's own super call.
     */
    private ComponentManager lifecycleDispatcher = new ComponentManager();

    protected Snackbar snackbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义标题栏
        ActionBar actionBar = getSupportActionBar();
        // The theme must supply a support action bar, because the result is used without a null
        // check. hideBackButton, setTopBarTitle and setSubmitText all look up views inside this
        // custom layout, so they only work after this point.
        actionBar.setCustomView(R.layout.layout_top_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // permitAll turns off every StrictMode thread check for the calling thread, so disk or
        // network work done on the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog)
                .setMessage("加载中...");

        // Paired with removeActivity in onDestroy.
        AppManager.getInstance().addActivity(this);

        ScreenMetrics.loadMetrics(this);
        // 全局变量
        BaseApplication app = BaseApplication.getInstance();
        user = app.getCurrentUser();
        userInfo = app.getUserInfo();
        branch = app.getBranch();
        // The application's branch must already be set, or this throws. The storage defaults fall
        // back to the branch's number and name.
        defaultStorageNo = BaseApplication.getInstance().getSettings().getStringOr("SP_DEFAULT_STORAGE_NO", branch.getBranch_no());
        defaultStorageName = BaseApplication.getInstance().getSettings().getStringOr("SP_DEFAULT_STORAGE_NAME", branch.getBranch_name());
        daoSession = app.getDaoSession();

        // The same settings object connectDatabase reads. The lookups above call getSettings()
        // again rather than using this field, because the field is assigned only after them.
        preferences = app.getSettings();
        limitApp = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (limitApp == true) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    protected void showProgressDialog(int msgId) {
        progressDialog.setMessage(getString(msgId));
        // The message is replaced before each show, so the "加载中..." set in onCreate only appears
        // if show is reached without one of these setters.
        progressDialog.show();
    }

    protected void showProgressMessage(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // The isShowing check makes this a no-op when the dialog is already hidden, so it can be
        // called from any path.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void hideActionBar() {
        getSupportActionBar().hide();
    }

    protected void hideBackButton() {
        Button backView = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        backView.setVisibility(View.GONE);
    }

    public void setTopBarTitle(String title) {
        TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
        titleView.setText(title);
    }

    public void setSubmitText(String text) {
        Button submitText = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_submit);
        // TextUtils.isEmpty is true for both null and "", so either value hides the submit button.
        // Any other text shows the button with that label.
        if (TextUtils.isEmpty(text)) {
            submitText.setVisibility(View.GONE);
        } else {
            submitText.setVisibility(View.VISIBLE);
            submitText.setText(text);
        }
    }

    // 连接数据库
    public void connectDatabase() {
        // This local hides the preferences field but reads the same BaseApplication settings.
        PrefStore preferences = BaseApplication.getInstance().getSettings();
        String sqlIP = preferences.getString("SP_SQL_IP");
        String sqlPort = preferences.getString("SP_SQL_PORT");
        String sqlUser = preferences.getString("SP_SQL_USER");
        String sqlPassword = preferences.getString("SP_SQL_PASSWORD");
        String dbName = preferences.getString("SP_SQL_DBNAME");
        // Only the exact values "Oracle" and "MySQL" select types 1 and 2. Every other value,
        // including a different letter case, gives 0.
        int sqlType = preferences.getString("SP_SQL_TYPE").equals("Oracle") ? 1 : preferences.getString("SP_SQL_TYPE").equals("MySQL") ? 2 : 0;
        // The task is built afresh for each call, so repeated retries each start a new connection
        // attempt. The last argument, 2, is passed through as given.
        new ConnectTask(sqlIP, sqlPort, sqlUser, sqlPassword, dbName, sqlType, 2) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Each finished attempt overwrites the stored answer, so getConnectAnswer reflects
                // the most recent attempt that has completed.
                connectAnswer = postResult(aBoolean);
            }
        }.execute();
    }

    /**
     * The answer (SQL_SUCCESS) to this screen's own connectDatabase, once it came: a page that
     * subscribes after it gets it then (EventBusHelper.register).
     */
    public Result getConnectAnswer() {
        // Returns null if no connectDatabase task of this screen has reached onPostExecute yet.
        return connectAnswer;
    }

    public void showSnackbar(View v){
        // When v is null the Snackbar is attached to the activity's content view.
        // LENGTH_INDEFINITE keeps it on screen until the retry action or the added button
        // dismisses it.
        final Snackbar snackbar = Snackbar.make(v != null ? v : findViewById(android.R.id.content),"数据库连接失败",Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView();
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDatabase();
            }

        });
        LayoutInflater inflater = LayoutInflater.from(snackbarLayout.getContext());
        //添加视图至 index = 1
        View addView = inflater.inflate(R.layout.test_linearlayout,null);
        TextView button = (TextView)addView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Position 1 places the extra view after the layout's first child and before any later
        // ones.
        snackbarLayout.addView(addView,1,layoutParams);
        snackbar.show();
    }

    /**
     * Same layout as showSnackbar, but the added button runs the caller's listener instead of
     * dismissing. The Snackbar is returned so the caller can dismiss it from that listener.
     */
    public Snackbar createErrorSnackbar(View v, View.OnClickListener onClickListener){
        final Snackbar errorSnackbar;
        errorSnackbar = Snackbar.make(v != null ? v : findViewById(android.R.id.content),"数据库连接失败",Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)errorSnackbar.getView();
        errorSnackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDatabase();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(snackbarLayout.getContext());
        //添加视图至 index = 1
        View addView = inflater.inflate(R.layout.test_linearlayout,null);
        TextView button = (TextView)addView.findViewById(R.id.button);
        button.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        snackbarLayout.addView(addView,1,layoutParams);
        errorSnackbar.show();
        return errorSnackbar;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleDispatcher.startAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleDispatcher.pauseAll();
        //强制返回
        if (limitApp) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDispatcher.resumeAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleDispatcher.stopAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The connection is closed only if it exists and is still open. A SQLException is
            // printed and swallowed so the rest of the cleanup still runs.
            if (dbConnection != null && !dbConnection.isClosed()) {
                dbConnection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed here so it is not left attached to a window that is being
        // destroyed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppManager.getInstance().removeActivity(this);
        // Components are told to exit last, after the screen has left AppManager.
        lifecycleDispatcher.exitAll();
    }

    protected void startActivityWithAnimation(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // overridePendingTransition takes effect only when called right after startActivity or
        // finish, which is why it follows immediately in each helper.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void startActivityWithAnimation(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void startActivityForResultWithAnimation(Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected Activity getActivity() {
        return this;
    }

    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * The public void name(View) signature is the one an android:onClick attribute requires.
     */
    public void goBack(View v) {
        handleBack();
    }

    public void onSubmit(View v) {
        submitAction();
    }

    /**
     * Empty hook that onSubmit calls. Subclasses put their submit logic here.
     */
    protected void submitAction() {

    }

    public void showToastRes(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The default simply closes with the reverse slide. BillBaseActivity overrides it to ask first
     * when goods remain.
     */
    public void handleBack() {
        finishWithAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleBack runs on the key-down of the back key, and the event is still passed to the
        // superclass afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            handleBack();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void register(Component component) {
        lifecycleDispatcher.register(component);
    }
}
