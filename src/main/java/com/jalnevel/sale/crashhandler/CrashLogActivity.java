/*
 * Shows, saves and uploads a crash report built from the extras CrashHandler puts in its intent,
 * and offers a way back to the screen that crashed. onCreate reads the goods list and type, and
 * reveals the restore and quit buttons only when a list came along. It then assembles device,
 * version, network and stack-trace details, overwrites a log file, displays the text and starts an
 * upload when a network is present. onClick either reopens the matching screen with the saved list
 * or ends the process.
 */
package com.jalnevel.sale.crashhandler;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.http.Upload;
import com.jalnevel.sale.ui.DistributionActivity;
import com.jalnevel.sale.ui.GoodsOutInActivity;
import com.jalnevel.sale.ui.MainActivity;
import com.jalnevel.sale.ui.StorageActivity;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.Md5Util;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CrashLogActivity extends Activity implements View.OnClickListener {

    /**
     * Null when the crash happened elsewhere; the buttons then stay hidden and get no click
     * listener, so onClick is not reached.
     */
    private List<Goods> goodsList;
    /**
     * The crashed screen's index from CrashHandler; it defaults to 0 when the extra is absent,
     * which onClick routes to MainActivity.
     */
    private int type;
    private Button restoreButton;
    private Button overButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_log);

        goodsList = getIntent().getParcelableArrayListExtra("list");
        type = getIntent().getIntExtra("type", 0);

        if (goodsList != null) {
            findViewById(R.id.ll_btn).setVisibility(View.VISIBLE);
            restoreButton = (Button) findViewById(R.id.btn_restore);
            overButton = (Button) findViewById(R.id.btn_over);
            restoreButton.setOnClickListener(this);
            overButton.setOnClickListener(this);
        }
        boolean connected = NetworkUtils.isNetworkAvailable(this);
        String versionName = GoodsDialogUtil.getVersionName(this);
        int versionCode = NetworkUtils.getVersionCode(this);
        // Put as a Serializable by CrashHandler. The report below dereferences it, so this screen
        // expects always to be opened with that extra.
        Throwable e = (Throwable) getIntent().getSerializableExtra("e");
        StringBuilder builder = new StringBuilder();
        builder.append("时间：").append(DateUtils.currentDateTime()).append("\n\n");
        builder.append("生产厂商：").append(Build.MANUFACTURER).append("\n\n");
        builder.append("手机型号：").append(Build.MODEL).append("\n\n");
        builder.append("系统版本：").append(Build.VERSION.RELEASE).append("\n\n");
        String bleAddress = BluetoothAdapter.getDefaultAdapter().getAddress().replace(":", "");
        String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).
                getDeviceId();
        // The key is the Bluetooth address without colons followed by the device id; substring(8,
        // 24) keeps 16 characters from the middle of its MD5 string.
        String machineCode = Md5Util.md5(bleAddress + imei).substring(8, 24);
        builder.append("机器编号：").append(machineCode).append("\n\n");
        builder.append("网络状态：").append(connected).append("\n\n");
        builder.append("版本名称：").append(versionName).append("\n\n");
        builder.append("版本号：").append(versionCode).append("\n\n");
        builder.append("异常信息：\n").append(e.getMessage()).append("\n\n");
        builder.append("异常堆栈：\n");

        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        e.printStackTrace(printWriter);
        // Throwable.printStackTrace already prints the "Caused by" chain.
        printWriter.close();
        String result = info.toString();
        builder.append(result);
        String filePath = AppConfig.saleDirPath + "/log";
        File dir = new File(filePath);
        // mkdir creates only the last path segment, so the directory in AppConfig.saleDirPath must
        // already exist for the log to be written.
        if (!dir.exists()) {
            dir.mkdir();
        }
        FileOutputStream outputStream = null;
        try {
            // Opened without append, so each crash replaces the previous log.txt; write errors are
            // only printed, and the report is still shown on screen.
            outputStream = new FileOutputStream(filePath + "/log.txt");
            outputStream.write(builder.toString().getBytes());
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        ((TextView) findViewById(R.id.crash_log_tv_info)).setText(builder.toString());

        if (NetworkUtils.isNetworkAvailable(this)) {
            Upload.upload();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_restore:
                Intent intent = new Intent();
                // Maps the saved index to a screen. 1, 2 or 10 open GoodsOutInActivity in in_type
                // mode, and 3, 4 or 11 in out_type mode. 5, 6 or 8 open StorageActivity, 14 or 15
                // DistributionActivity, and anything else MainActivity. For example, type 11 gives
                // GoodsOutInActivity with out_type.
                if (type == 1 || type == 2 || type == 10) {
                    intent.setClass(this, GoodsOutInActivity.class);
                    intent.putExtra("out_in_type", "in_type");
                } else if (type == 3 || type == 4 || type == 11) {
                    intent.setClass(this, GoodsOutInActivity.class);
                    intent.putExtra("out_in_type", "out_type");
                } else if (type == 5 || type == 6 || type == 8) {
                    intent.setClass(this, StorageActivity.class);
                } else if (type == 14 || type == 15) {
                    intent.setClass(this, DistributionActivity.class);
                } else {
                    intent.setClass(this, MainActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // Uses the same keys as CrashHandler's intent, so the list and type are handed on
                // unchanged to the chosen screen.
                bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) goodsList);
                bundle.putInt("type", type);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_over:
                // Kills the process; System.exit is reached only if the kill has not yet taken
                // effect.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
        }
    }
}
