/*
 * Holds process-wide settings and shared state as public static fields, read and written directly
 * by other classes. For example, TransferItemAdapter2 chooses layouts and labels from mode. The
 * values last only for the life of the process.
 */
package com.jalnevel.sale.app;

import android.os.Environment;
import android.os.Handler;

import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.event.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    /**
     * Nested on/off switches, all false until other code sets them.
     */
    public static class Switches{

        public static boolean printerEnabled = false;

        public static boolean scannerEnabled = false;

        public static boolean cacheEnabled = false;
    }

    public static CheckGoods selectedCheckGoods;

    public static int checkStatus = 0;

    public static int orderStatus;

    public static int transferStatus = 0;

    public static TransferItem selectedItem = null;
    public static List<CheckGoods> checkGoodsList;
    public static Handler handler = null;
    public static List<String> barcodeList;
    public static List<TransferItem> transferItems;
    public static String counterNoKey = "COUNTER_NO";

    /**
     * Paths are built once, at class load, from the external storage root; all the paths after
     * this one sit under saleDirPath.
     */
    public static final String keyFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/key.tm";
    public static final String saleDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例";
    public static final String goodsDataPath = saleDirPath + "/商品资料";
    public static final String dbPath = saleDirPath + "/db.DLF";
    public static final String dbBackupPath = saleDirPath + "/dbb.DLF";
    public static final String apkPath = saleDirPath + "/百软通.apk";
    public static final String saleDbPath = saleDirPath + "/data/sale.db";

    /**
     * Mode number read by TransferItemAdapter2, where 1 and 10 have their own rules and 20 and
     * above switch rows to date and quantity labels.
     */
    public static int mode = 0;
    public static boolean printEnabled = false;
    public static boolean scanEnabled = false;
    public static boolean offlineMode = false;
    public static boolean syncing = false;
    private static String appTag = "acme";
    private static String deviceModel = "A8";
    public static int pageSize = 4;
    public static int pageIndex = 0;
    public static int retryCount = 0;
    public static String token = "";
    public static boolean updated = false;
    public static boolean autoSave = true;
    /**
     * Fixed from DateUtils.currentDateTime() when the class is first loaded, and unchanged for the
     * rest of the process.
     */
    public static final String deviceKey = DateUtils.currentDateTime();
    public static boolean loggedIn = false;
    public static String packageTag = "acme";
    public static int batchNo = 0;
    public static List<String> errorList = new ArrayList<>();

    public static void setAppTag(String tag){

        appTag = tag;
    }

    public static void setDeviceModel(String dm){

        deviceModel = dm;
    }

    public static String getDeviceModel(){

        return deviceModel;
    }

}
