/*
 * Lets the user set up, test and save a connection to a SQL Server, Oracle or MySQL database, then
 * pull its data into the app. loadSettings fills the form from PrefStore, validateInput copies the
 * form back into fields, and the fields are handed to background tasks (ConnectTask,
 * BranchLoadTask, LoadLoginSqlTask, LoadSqlTask, DataSyncTask). Their outcomes come back as events
 * to the eventSubscriber registered in onCreate. Storage lookup, save and SQL loading all need a
 * non-null dbConnection, which this class sets from successful SQL_SUCCESS results. The SQL_LOAD
 * event stores the settings and starts a staged data sync, whose last stage rebuilds the local
 * database and restarts at the login screen.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.app.AppManager;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.base.SdCardContext;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.BranchLoadTask;
import com.jalnevel.sale.task.ConnectTask;
import com.jalnevel.sale.task.DataSyncTask;
import com.jalnevel.sale.task.LoadLoginSqlTask;
import com.jalnevel.sale.task.LoadSqlTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.sale.widget.LoadingDialog2;
import com.jalnevel.tianmei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * In forget mode, set by the intent's "forget" extra, stored settings are ignored and the cancel
 * button becomes an offline trial that installs a bundled database.
 */
public class SQLConnectActivity extends BaseActivity {

    private String dbType;
    private String ip;
    /**
     * These initial values are kept only in forget mode. The normal path in loadSettings replaces
     * port, user and password with stored values or their fallbacks, so user becomes "sa" when
     * none is stored.
     */
    private String port="37628";
    private String user="PDAAppUser";
    /**
     * Holds the storage name shown in tvNumber, not a branch number; the number is saved
     * separately from branch.
     */
    private String storage;
    private String password="YOUR_DB_PASSWORD";
    private String dbName;

    private PrefStore prefs;

    private EditText etUser;

    private EditText etIp;

    private EditText etPassword;

    private TextView tvConnect;

    private EditText etPort;

    private EditText etName;

    private TextView tvNumber;

    private TextView tvDbName;

    private TextView tvTitleDbName;

    /**
     * Filled by a successful type-1 connect result. Until then it is empty, and onGetDB shows an
     * empty list.
     */
    private List<String> dbNames =new ArrayList<>();
    /**
     * Set when StorageListActivity returns with request code 2002. While null, SQL_LOAD writes no
     * default storage prefs and DataSyncTask gets a null branch number.
     */
    private Branch branch;
    private TextView tvType;
    /**
     * 0 = SQL Server, 1 = Oracle, 2 = MySQL, matching the item order in onGetType; it is passed to
     * every ConnectTask.
     */
    private int dbTypeCode=0;
    private LoadingDialog2 loadingDialog;
    private boolean forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sql);
        // Registers the inner eventSubscriber object rather than the activity, so its @Subscribe
        // methods get the Result, List<Branch> and String events.
        EventBusHelper.register(this, eventSubscriber);
        etIp = (EditText) findViewById(R.id.et_ip);
        etUser = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPort = (EditText) findViewById(R.id.et_port);
        etName = (EditText) findViewById(R.id.et_name);
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        tvDbName = (TextView) findViewById(R.id.tv_dbName);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvType =(TextView) findViewById(R.id.tv_type);
        tvTitleDbName =(TextView) findViewById(R.id.tv_title_db_name);
        prefs = BaseApplication.getInstance().getSettings();
        loadingDialog = new LoadingDialog2(this, R.style.CustomProgressDialog);
        // Sets the raw input type to 0x01, Android's InputType text class, replacing whatever the
        // layout declared for the password field.
        etPassword.setRawInputType(0x01);
        loadSettings();
    }

    private void loadSettings() {
        // The launching intent must carry extras or this line throws. getBoolean returns false
        // when the "forget" key is absent, which selects the normal path.
        Bundle b = getIntent().getExtras();
        forget = b.getBoolean("forget");

        // The database type is read in both modes, so a type chosen earlier survives forget mode.
        dbType = prefs.getStringOr("SP_SQL_TYPE", "SQL Server");
        if(!forget) {

            ip = prefs.getString("SP_SQL_IP");
            port = prefs.getStringOr("SP_SQL_PORT", "37628");
            dbName = prefs.getString("SP_SQL_DBNAME");
            user = prefs.getStringOr("SP_SQL_USER", "sa");
            password = prefs.getString("SP_SQL_PASSWORD");
            storage = prefs.getString("SP_SQL_STORAGE");
        }else{
            hideBackButton();
            Button cancel =(Button) findViewById(R.id.btn_cancel);
            cancel.setText("离线试用");
            ip = "203.0.113.26";
            password="YOUR_DB_PASSWORD";
        }
        // SQL Server keeps the layout's default visibility and dbTypeCode 0.
        if ("Oracle".equals(dbType)) {
            findViewById(R.id.ll_db).setVisibility(View.GONE);
            findViewById(R.id.ll_name).setVisibility(View.VISIBLE);
            dbTypeCode=1;
        } else if("MySQL".equals(dbType)){
            findViewById(R.id.ll_db).setVisibility(View.GONE);
            findViewById(R.id.ll_name).setVisibility(View.VISIBLE);
            dbTypeCode=2;
        }
        tvType.setText(dbType);
        etIp.setText(ip);
        etPort.setText(port);
        etName.setText(dbName);
        // A stored but empty user still shows "sa" in the form.
        if(TextUtils.isEmpty(user)){
            etUser.setText("sa");
        }else {
            etUser.setText(user);
        }
        etPassword.setText(password);
        tvDbName.setText(dbName);
        tvNumber.setText(storage);
    }

    private EventSubscriber eventSubscriber = new EventSubscriber(){
        @Subscribe
        public void onEvent(Result result) {
            // SQL_SUCCESS results come from the two ConnectTask calls: type 1 from onConnect and
            // type 2 from onGetDB.
            if("SQL_SUCCESS".equals(result.getCode())){
                dismissProgressDialog();
                if(result.isSuccess()) {
                    dbConnection=result.getConn();
                    // A type-2 success only replaces dbConnection; the labels keep what the user
                    // picked.
                    if(result.getType()==1) {//connect
                        tvConnect.setTextColor(ContextCompat.getColor(SQLConnectActivity.this, R.color.text_green));
                        tvConnect.setText("连接成功");
                        // A fresh test connection clears the earlier database and storage choices,
                        // since they belonged to the old connection.
                        tvDbName.setText("");
                        tvNumber.setText("");
                        dbNames=result.getDbName();
                    }
                }
                else  {
                    // A failed type-2 reconnect shows only a toast and leaves the previous
                    // dbConnection in place.
                    if(result.getType()==1) {
                        tvConnect.setTextColor(ContextCompat.getColor(SQLConnectActivity.this, R.color.red));
                        tvConnect.setText("连接失败");
                        tvDbName.setText("");
                        tvNumber.setText("");
                    }
                    else
                        showToast("数据库连接失败");
                }
            }
            // Every Result event reaches this block; the progress dialog is touched only on the
            // main thread, whatever thread posted the event.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                // Each sync stage follows one pattern. While transferred is below total the
                // progress bar moves; when they are equal the stage is done and the message
                // switches to the next stage. Example: SQL_SYN_GOODS at 50 of 200 updates the bar,
                // and at 200 of 200 it shows loading_supcust.
                if("SQL_SYN_GOODS".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_supcust));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_SUPCUST".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_color));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_COLOR".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_brand));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_BRAND".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_branch));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_BRANCH".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_unit));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_UNIT".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_size));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_SIZE".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_category));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_CATEGORY".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_vip));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_BATCH".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_batch));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_VIP".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_stock));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_STOCK".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_other));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_OTHER".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_user));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                // Unlike the other stages, lastprice sets its message on every event and moves the
                // bar only while it is incomplete.
                if("SQL_SYN_LASTPRICE".equals(result.getCode())){
                    loadingDialog.setMessage(getString(R.string.loading_lastprice));
                    if(result.getTotalsize()!=result.getTransferredBytes()) {
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                if("SQL_SYN_USER".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.setMessage(getString(R.string.loading_check));
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                // The master stage finishing ends the sync. It closes the dialog, reinitialises
                // the local database, closes every activity and opens the login screen.
                if("SQL_SYN_MASTER".equals(result.getCode())){
                    if(result.getTotalsize()==result.getTransferredBytes()) {
                        loadingDialog.dismiss();
                        BaseApplication.getInstance().initDatabase();
                        AppManager.getInstance().finishAllActivities();
                        startActivityWithAnimation(LoginActivity.class);
                    }else{
                        loadingDialog.updateProgress(result.getTransferredBytes(), result.getTotalsize());
                    }
                }
                }
            });
            // The settings below are stored even when the load failed; success only adds the
            // toast. The values are those last copied from the form by validateInput.
            if("SQL_LOAD".equals(result.getCode())){
                dismissProgressDialog();
                if(result.isSuccess()) {
                    showToast("加载成功");
                }
                prefs.putString("SP_SQL_TYPE", dbType);
                prefs.putString("SP_SQL_IP", ip);
                prefs.putString("SP_SQL_PORT", port);
                prefs.putString("SP_SQL_USER", user);
                prefs.putString("SP_SQL_PASSWORD", password);
                prefs.putString("SP_SQL_DBNAME", dbName);
                prefs.putString("SP_SQL_STORAGE", storage);
                // Default storage prefs are written only once a branch has been picked in
                // StorageListActivity.
                if (branch != null) {
                    prefs.putString("SP_DEFAULT_STORAGE_NO", branch.getBranch_no());
                    prefs.putString("SP_DEFAULT_STORAGE_NAME", branch.getBranch_name());
                }
                // Opens the dialog on the goods message, the first stage of the progress chain
                // above.
                loadingDialog.setMessage(getString(R.string.loading_goods)).show();
                new DataSyncTask(dbConnection, branch == null ? null : branch.getBranch_no()).execute();
            }
        }
        @Subscribe
        public void onEvent(List<Branch> list) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            bundle.putParcelableArrayList("list", (ArrayList) list);
            startActivityForResultWithAnimation(StorageListActivity.class, bundle, 2002);
        }

        @Subscribe
        public void onEvent(String str) {
            loadingDialog.dismiss();
            dismissProgressDialog();
            showToast(str);
        }
    };

    /**
     * Validates with isSave false, so a SQL Server database name may still be empty when first
     * connecting to list the databases.
     */
    public void onConnect(View view){
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (validateInput(false)) {
                showProgressDialog(R.string.loading_connect);
                new ConnectTask(ip, port, user, password, dbName, dbTypeCode, 1).execute();
            }
        }
        else
            showToast("网络连接失败");
    }
    /**
     * The chosen position becomes dbTypeCode and the type is saved to prefs at once; the other
     * fields are saved only on SQL_LOAD.
     */
    public void onGetType(View view){
        final String[] items = {"SQL Server", "Oracle", "MySQL"};
        DialogHelper.showListDialog(this, "选择数据库类型", items, new DialogHelper.ItemCallback() {

            @Override
            public void onItemSelect(int position) {
                dbType = items[position];
                dbTypeCode = position;
                prefs.putString("SP_SQL_TYPE", dbType);
                tvType.setText(dbType);
                // SQL Server picks its database from the connected list (ll_db), while Oracle and
                // MySQL type the name (ll_name).
                findViewById(R.id.ll_db).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                findViewById(R.id.ll_name).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
    /**
     * Lists the names from the last successful test connection.
     */
    public void onGetDB(View view){
        final String[] items = dbNames.toArray(new String[dbNames.size()]);
        DialogHelper.showListDialog(this, "选择数据库", items, new DialogHelper.ItemCallback() {

            @Override
            public void onItemSelect(int position) {
                tvDbName.setText(items[position]);
                dbName = items[position];
                // Reconnects with type 2 using ip, port, user and password as last read by
                // validateInput. Edits made to the form since then are not picked up here.
                new ConnectTask(ip, port, user, password, dbName, dbTypeCode, 2).execute();
            }
        });
    }
    /**
     * Loads the branches over the current connection; the chosen branch comes back through the
     * List<Branch> event and onActivityResult.
     */
    public void onGetStorage(View view){
        if(dbConnection!=null) {
            new BranchLoadTask(dbConnection).execute();
        }
        else
            showToast("请先测试连接数据库");
    }
    /**
     * isSave true makes a database name required for every database type, not just Oracle and
     * MySQL.
     */
    public void onSave(View view) {
        if(dbConnection!=null) {
            if (validateInput(true)) {
                new LoadLoginSqlTask(dbConnection,SQLConnectActivity.this).execute();
            }
        }
        else
            showToast("请先测试连接数据库");
    }
    /**
     * In forget mode, starts an offline trial in place of closing the screen.
     */
    public void onCancel(View view) {
        if(forget) {
            try {
                // Overwrites the local sale database with the sale.db copy bundled in the app's
                // assets.
                File dd = new SdCardContext(this).getDatabasePath(AppConfig.saleDbPath);
                InputStream is = this.getAssets().open("sale.db");
                FileOutputStream os = new FileOutputStream(dd);
                int len = 0;
                byte[] b = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((len = is.read(b)) != -1) {
                    os.write(b, 0, len);
                }
                is.close();
                os.close();
                // Sets a fixed default storage and marks the app as probational before restarting
                // at login.
                prefs.putString("SP_DEFAULT_STORAGE_NO", "00");
                prefs.putString("SP_DEFAULT_STORAGE_NAME", "公司仓库");
                prefs.putBoolean("SP_PROBATIONAL", true);
                AppManager.getInstance().finishAllActivities();
                startActivityWithAnimation(LoginActivity.class);

            }catch (Exception ex){
                // On any failure the exception is only printed, and the user stays on this screen.
                ex.printStackTrace();
            }
        }else {
            finishWithAnimation();
        }
    }

    /**
     * Copies the form into the fields, then checks the required ones. Each failing check
     * overwrites msg, so the last failure in code order is reported and ip has the highest
     * priority. Example: empty user and ip gives "服务器IP不能为空". Returns false and shows a toast when
     * any check fails.
     */
    private boolean validateInput(boolean isSave) {
        boolean ok = true;
        String msg = "";
        ip = etIp.getText().toString().trim();
        port=etPort.getText().toString().trim();
        user=etUser.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are kept.
        password=etPassword.getText().toString();
        // The database name comes from the typed field for Oracle and MySQL, and from the picked
        // label for SQL Server.
        if("Oracle".equals(dbType) || "MySQL".equals(dbType)){
            dbName=etName.getText().toString().trim();
        }else {
            dbName = tvDbName.getText().toString().trim();
        }
        storage=tvNumber.getText().toString().trim();
        if (isSave &&(TextUtils.isEmpty(dbName))) {
            ok = false;
            msg = "数据库名称";
        }
        // Oracle and MySQL need a name even when testing a connection, since they have no database
        // list to pick from.
        if (("Oracle".equals(dbType) || "MySQL".equals(dbType))&&(TextUtils.isEmpty(dbName))) {
            ok = false;
            msg = "数据库名称";
        }
        if (TextUtils.isEmpty(user)) {
            ok = false;
            msg = "数据库账号";
        }
        if (TextUtils.isEmpty(port)) {
            ok = false;
            msg = "服务器端口";
        }
        if (TextUtils.isEmpty(ip)) {
            ok = false;
            msg = "服务器IP";
        }
        if (!ok)
            showToast(String.format("%s不能为空", msg));
        return ok;
    }

    public void onSetupSQL(View view){
        if (dbConnection == null) {
            showToast("请连接数据库");
            return;
        }
        // Checks the same field that validateInput uses for the current type, but reads the form
        // directly rather than dbName.
        if(TextUtils.isEmpty((("Oracle".equals(dbType) || "MySQL".equals(dbType)) ? etName : tvDbName).getText().toString())){
            showToast("请选择数据库");
            return;
        }

        DialogHelper.showListDialog(this, "加载SQL", new String[]{"仅加载SQL", "下载对接文件并加载SQL"}, new DialogHelper.ItemCallback() {
            @Override
            public void onItemSelect(int position) {
                // Option 0 runs the SQL file already at AppConfig.dbPath. The other option
                // downloads it first and returns through request code 2001.
                if(position==0){
                    File sql = new File(AppConfig.dbPath);
                    if (sql.exists()) {
                        progressDialog.show();
                        new LoadSqlTask(dbConnection,getActivity()).execute();
                    }else{
                        showToast("找不到指定文件");
                    }
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag",1);
                    SQLConnectActivity.this.startActivityForResultWithAnimation(DownloadSqlActivity.class, bundle,2001);
                }
            }
        });
    }
    @Override
    protected void submitAction() {
        super.submitAction();
        Bundle bundle = new Bundle();
        bundle.putInt("flag",0);
        Intent intent = new Intent(this, DownloadSqlActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker or download, change nothing.
        if(resultCode== Activity.RESULT_OK) {
            if(requestCode==2002) {
                // Keeps the picked branch for SQL_LOAD. Showing its name in tvNumber is what
                // validateInput later reads into storage.
                branch = data.getParcelableExtra("branch");
                tvNumber.setText(branch.getBranch_name());
            }
            if(requestCode==2001){//sql
                // After a download, the load runs only if the file now exists at AppConfig.dbPath.
                File sql = new File(AppConfig.dbPath);
                if (sql.exists()) {
                    progressDialog.show();
                    new LoadSqlTask(dbConnection,getActivity()).execute();
                }else{
                    showToast("找不到指定文件");
                }
            }
        }
    }
}
