/*
 * Application object that holds process-wide state: preferences, the DAO session, cached branch,
 * user, payment, supplier and member defaults, the printer and main menu references, and a beep
 * ringtone. onCreate stores itself as the static instance, installs the crash handler and, on two
 * recognised device profiles, initialises the built-in printer. Several getters build their object
 * from preference keys on first read and keep it until a setter replaces it, so later preference
 * changes are not seen. initDatabase must run before getDaoSession returns a session.
 */
package com.jalnevel.sale.ui;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.jalnevel.mylibrary.ScanPrint7s;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.SdCardContext;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Permission;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.bluetooth.BluetoothPrinter;
import com.jalnevel.sale.crashhandler.CrashHandler;
import com.jalnevel.sale.dao.DaoMaster;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.fragment.MainMenuListFragment;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.tianmei.R;

import java.io.File;
import java.io.IOException;

public class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance = null;


    static {
        // Both drivers load inside one try, so if the first class is missing the second is not
        // loaded either; the error is only printed.
        try {
            // sqlserver连接驱动类
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private BluetoothPrinter bluetoothPrinter = null;
    private PrefStore settings;

    private SQLiteDatabase database;
    private DaoSession daoSession;
    private Branch branch;
    private Permission permission;
    private User user;
    private UserInfo userInfo;
    private Other other;
    private Supcust defaultSupcust;
    private Supcust memberSupcust;

    private MainMenuListFragment mainMenuFragment;
    private Ringtone ringtone;

    /**
     * Called before onCreate has run, this constructs a plain instance that is not the running
     * application; onCreate later overwrites the field with the real one.
     */
    public static BaseApplication getInstance() {
        if (instance == null)
            instance = new BaseApplication();
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);
        instance = this;
        CrashHandler.install(this);

        String model = android.os.Build.MODEL;
		String manufacturer = android.os.Build.MANUFACTURER; 
		String version = android.os.Build.VERSION.RELEASE; 
        // Matches devices by exact model, release and manufacturer strings: model 8610 on 4.4.2
        // from SW, or msm8909 or msm8909_512 on 5.1.1 with manufacturer unknown. Any other
        // combination skips this printer setup.
        boolean isA7 = (model.equals("8610") && version.equals("4.4.2") && manufacturer.equals("SW"))||
                       ((model.equals("msm8909") ||model.equals("msm8909_512")) && version.equals("5.1.1") && manufacturer.equals("unknown"))? true:false ;
        if(isA7) {
            //7寸屏初始化打印机
            ScanPrint7s.init(this);
        }
        // A separate check for model A9 on 8.1.0 from basewin; its model differs from both earlier
        // profiles, so at most one init runs.
        boolean isA9 = (model.equals("A9") && version.equals("8.1.0") && manufacturer.equals("basewin"))? true:false ;
        if(isA9) {
            //A9屏初始化打印机
            ScanPrint7s.initA9(this);
        }

        // The beep is loaded once from the raw resource and reused by every playRingtone call.
        ringtone = RingtoneManager.getRingtone(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep));
    }

    /**
     * Created on first use and shared by every caller afterwards.
     */
    public PrefStore getSettings() {
        if (null == settings) {
            settings = new PrefStore(this);
        }
        return settings;
    }

    /**
     * 保存 POS 数据到 sdCard
     */
    public void initDatabase() {
        // mkdir creates only the last directory of the path; the database's parent directory is
        // created separately below with mkdirs.
        String path = AppConfig.saleDirPath;
        File file = new File(path);
        if(!file.exists()){
            file.mkdir();
        }

        SdCardContext sdCardContext = new SdCardContext(this);

        File dbFile = getDatabasePath("sale.db");
        File SdFile = new File(AppConfig.saleDbPath);
        // A database left in the app's internal database path is moved to the SD card path before
        // opening, so the opened file keeps the old data. On a copy error the internal file is
        // kept and the SD path is opened anyway.
        if (dbFile.exists()) {
            try {
                SdFile.getParentFile().mkdirs();
                GoodsDialogUtil.copyFile(dbFile, SdFile);
                dbFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 得到数据库的实例
        database = new DaoMaster.DevOpenHelper(sdCardContext, AppConfig.saleDbPath, null).getWritableDatabase();
        // The session is built from the writable database; getDaoSession returns null until this
        // has run.
        DaoMaster daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public Branch getBranch() {
        // Rebuilt from the default storage preferences when nothing is cached or the cached branch
        // has no number, for example after setBranch with a branch whose number is null.
        if (null == branch || null == branch.getBranch_no()) {
            String branchNo = getSettings().getString("SP_DEFAULT_STORAGE_NO");
            String branchName = getSettings().getString("SP_DEFAULT_STORAGE_NAME");
            branch = new Branch();
            branch.setBranch_no(branchNo);
            branch.setBranch_name(branchName);
        }
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }


    /**
     * setUserInfo clears this cache, so the next call rebuilds the user from the stored name and
     * id rather than from the UserInfo just set.
     */
    public User getCurrentUser() {
        if (null == user) {
            String userName = getSettings().getString("SP_USER_INFO_NAME");
            String userNo = getSettings().getString("SP_USER_INFO_ID");
            user = new User();
            user.setUser_name(userName);
            user.setUser_no(userNo);
        }
        return user;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo=userInfo;
        // the user who logs in is the current user from now on
        user = null;
    }
    public UserInfo getUserInfo(){
        // Built from three preference keys only when nothing has been set.
        if (null == userInfo) {
            String username = getSettings().getString("SP_USER_INFO_NAME");
            String userid = getSettings().getString("SP_USER_INFO_ID");
            String storeid = getSettings().getString("SP_USER_INFO_STOREID");
            userInfo = new UserInfo();
            userInfo.setUsername(username);
            userInfo.setUserid(userid);
            userInfo.setStoreid(storeid);
        }
        return userInfo;
    }
    public Other getOther() {
        if (null == other) {
            // The default payment number is kept in the remark field and its name in the name
            // field.
            String payNo = getSettings().getString("SP_DEFAULT_PAY_NO");
            String payName = getSettings().getString("SP_DEFAULT_PAY_NAME");
            other = new Other();
            other.setName(payName);
            other.setRemark(payNo);
        }
        return other;
    }

    public void setOther(Other other) {
        this.other = other;
    }

    public Supcust getSupcust() {
        if (null == defaultSupcust) {
            String supplyNo = getSettings().getString("SP_DEFAULT_SUPPLY_NO");
            String supplyName = getSettings().getString("SP_DEFAULT_SUPPLY_NAME");
            defaultSupcust = new Supcust();
            defaultSupcust.setSupcust_no(supplyNo);
            defaultSupcust.setSupcust_name(supplyName);
        }
        return defaultSupcust;
    }

    public void setSupcust(Supcust supcust) {
        this.defaultSupcust = supcust;
    }

    /**
     * The member customer is cached separately from defaultSupcust and filled from its own pair of
     * preference keys.
     */
    public Supcust getMemberSupcust() {
        if (null == memberSupcust) {
            String memberNo = getSettings().getString("SP_DEFAULT_MEMBER_NO");
            String memberName = getSettings().getString("SP_DEFAULT_MEMBER_NAME");
            memberSupcust = new Supcust();
            memberSupcust.setSupcust_no(memberNo);
            memberSupcust.setSupcust_name(memberName);
        }
        return memberSupcust;
    }

    public void setMemberSupcust(Supcust supcust) {
        this.memberSupcust = supcust;
    }

    public MainMenuListFragment getMainMenuFragment() {
        return mainMenuFragment;
    }

    public void setMainMenuFragment(MainMenuListFragment mainMenuFragment) {
        this.mainMenuFragment = mainMenuFragment;
    }

    /**
     * @return true 试用用户
     */
    public boolean isProbational() {
        // Defaults to false when the flag has never been stored.
        return getSettings().getBoolean("SP_PROBATIONAL",false);
    }

    public BluetoothPrinter getBluetoothPrinter() {
        return bluetoothPrinter;
    }

    public void setBluetoothPrinter(BluetoothPrinter bluetoothPrinter) {
        this.bluetoothPrinter = bluetoothPrinter;
    }

    public String getSqlType() {
        // Falls back to SQL Server when no type is saved; getMachineNo likewise falls back to 001.
        return getSettings().getStringOr("SP_SQL_TYPE", "SQL Server");
    }

    public String getMachineNo() {
        return getSettings().getStringOr("MACHINE_NO", "001");
    }

    /**
     * Public field with no accessor; it starts false in each new process.
     */
    public boolean wholesalePriceEnabled=false;

    @Override
    public void onTerminate() {
        Log.d("ContentValues", "onTerminate");
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Log.d("ContentValues", "onLowMemory");
        // 低内存的时候执行
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("ContentValues", "onTrimMemory");
        // 程序在内存清理的时候执行
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("ContentValues", "onConfigurationChanged");
        // 配置改变时触发这个方法
        super.onConfigurationChanged(newConfig);
    }

    public void playRingtone(){
        // the first call only arms the flag; later calls play the beep
        if (AppConfig.autoSave) {
            // Stopping a beep that is still playing lets the new one start from the beginning.
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
            ringtone.play();
        } else {
            // Setting this static flag here also changes it for any other code that reads
            // AppConfig.autoSave.
            AppConfig.autoSave = true;
        }
    }
}
