/*
 * Shows the outcome of an upload, lets the user start another document of the same kind, and
 * prints the uploaded lines as a receipt. The intent supplies the message, the document type and
 * the ScanInfo list. The type picks the next screen in onSale, the permission in checkPrintRight
 * and the template in onPrint. Printing goes to a PrintConnect device when it has an output
 * stream; otherwise it goes to the Bluetooth printer or, by setting, to a network printer on a
 * background thread. A battery receiver registered in onCreate and removed in onDestroy keeps
 * batteryLevel as a percentage for the PrintConnect path.
 */
package com.jalnevel.sale.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.mylibrary.PrintConnect;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.bluetooth.BluetoothPrinter;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.PrintTemplate;
import com.jalnevel.sale.util.PrinterSender;
import com.jalnevel.sale.util.ReceiptFormatter;
import com.jalnevel.sale.util.WifiPrinter;
import com.jalnevel.tianmei.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UploadResultActivity extends BaseActivity {
    /**
     * Document type from the "type" extra; one number selects the next screen, the print
     * permission and the receipt template.
     */
    private int printType;
    private EditText countInput;
    private PrintConnect printer;
    private BatteryInfoBroadcastReceiver batteryReceiver;
    /**
     * Uploaded lines from the "list" extra, passed to each receipt template.
     */
    private List<ScanInfo> scanInfos;
    /**
     * Stays null unless the result message contains the saved-as phrase.
     */
    private String billNo;
    /**
     * Percentage written by the battery receiver, which runs on the main thread; it is checked
     * only before PrintConnect printing.
     */
    private int batteryLevel;
    /**
     * Saved printer width from settings; it sets the receipt line width when there is no
     * PrintConnect stream and chooses the Bluetooth send mode.
     */
    private int printWidth;  //打印机宽度
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_upload_result);

        countInput = (EditText) findViewById(R.id.et_count);

        Bundle bundle = getIntent().getExtras();
        String msg = bundle.getString("message");

        printType = bundle.getInt("type");
        scanInfos = bundle.getParcelableArrayList("list");

        if (!TextUtils.isEmpty(msg)) {
            TextView tv;
            tv = (TextView) findViewById(R.id.tv_result);
            tv.setText(msg);
        }
        // 从结果信息中截取单据号
        if(msg !=null && msg.contains("成功保存为单据号")){
            // The bill number is taken as everything after the first 9 characters of the message.
            billNo=msg.substring(9);//获取单据号
        }


        //获取打印信息
        printWidth = BaseApplication.getInstance().getSettings().getInt
            ("SP_PRINT_WIDTH");
        // The PrintConnect device is opened only when scanning is off and AppConfig.updated is
        // true. Any exception leaves printer null, so onPrint then uses the Bluetooth or network
        // path.
        if (!AppConfig.scanEnabled) {
            try {
                if (AppConfig.updated) {
                    printer = new PrintConnect(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setTopBarTitle(getString(R.string.upload_result_title));
        setSubmitText(getString(R.string.main_btn_bills));

        batteryReceiver = new BatteryInfoBroadcastReceiver();

        // 注册Broadcast Receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and batteryLevel is set before the first print.
        registerReceiver(batteryReceiver, filter);
    }

    /**
     * 继续扫描
     *
     * @param _view 组件View
     */
    public void onSale(View _view) {
        Bundle bundle = new Bundle();
        // Types 1 to 4, 10 and 11 reopen GoodsOutInActivity with an in or out flag and a sub-type
        // of 0, 1 or 2. Types 5, 6 and 8 open StorageActivity, and 14 to 17 open distribution
        // screens. For type 14 the screen depends on AppConfig.loggedIn. Unlisted types open
        // nothing.
        switch (printType) {
            case 1:
                bundle.putString("out_in_type", "in_type");
                bundle.putInt("type", 0);
                startActivityWithAnimation(GoodsOutInActivity.class, bundle);
                break;
            case 2:
                bundle.putString("out_in_type", "in_type");
                bundle.putInt("type", 1);
                startActivityWithAnimation(GoodsOutInActivity.class, bundle);
                break;
            case 3:
                bundle.putString("out_in_type", "out_type");
                bundle.putInt("type", 0);
                startActivityWithAnimation(GoodsOutInActivity.class, bundle);
                break;

            case 4:
                bundle.putString("out_in_type", "out_type");
                bundle.putInt("type", 1);
                startActivityWithAnimation(GoodsOutInActivity.class, bundle);
                break;

            case 5:
                bundle.putInt("type", 0);
                startActivityWithAnimation(StorageActivity.class, bundle);
                break;
            case 6:
                bundle.putInt("type", 1);
                startActivityWithAnimation(StorageActivity.class, bundle);
                break;
            case 10:
                bundle.putString("out_in_type", "in_type");
                bundle.putInt("type", 2);
                startActivityWithAnimation(GoodsOutInActivity.class, bundle);
                break;

            case 11:
                bundle.putString("out_in_type", "out_type");
                bundle.putInt("type", 2);
                startActivityWithAnimation(GoodsOutInActivity.class, bundle);

                break;
            case 14:
                bundle.putInt("type", 0);
                if(AppConfig.loggedIn){
                    startActivityWithAnimation(DistributionInAndOutActivity.class, bundle);
                }else{
                    startActivityWithAnimation(DistributionActivity.class, bundle);
                }

                break;
            case 15:
                bundle.putInt("type", 1);
                startActivityWithAnimation(DistributionActivity.class, bundle);

                break;
            case 16:
                bundle.putInt("type", 1);
                startActivityWithAnimation(DistributionInAndOutActivity.class, bundle);

                break;
            case 8:
                bundle.putInt("type", 2);
                startActivityWithAnimation(StorageActivity.class, bundle);
                break;

            case 17:
                bundle.putInt("type", 2);
                startActivityWithAnimation(DistributionInAndOutActivity.class, bundle);
                break;
            case 7:
                // Type 7 opens no screen; a subscriber for a Result with code POS_SUCCESS reacts
                // instead.
                Result result = new Result();
                result.setCode("POS_SUCCESS");
                EventBusHelper.getInstance().post(result);
                break;
        }

        // Runs for every type, so this screen always closes after leaving.
        finishWithAnimation();
    }

    /**
     * 打印
     *
     * @param _view 组件View
     */
    public void onPrint(View _view) {
        // With no PrintConnect stream, the line breaks become "\n" and ReceiptFormatter's width is
        // set from the saved printer width. These static fields are set before any template below
        // is built.
        if (printer == null || printer.getos() == null) {
            PrintTemplate.lineBreak = "\n";
            ReceiptFormatter.newline = "\n";
            ReceiptFormatter.lineWidth = printWidth;
        }
        // 检查打印权限
        boolean hasPrintRight = checkPrintRight(printType);
        // checkPrintRight shows its own toast when it refuses, so a false result just ends the
        // method.
        if (hasPrintRight) {
            // 有打印权限
            List<String> receipt = new ArrayList<>();

            // Types 1 and 3 share a builder, told apart by 0 or 1; so do 2 and 4, and 10 and 11.
            // Types 6 and 15 pass printType on to the allocation builder. A type with no case
            // leaves receipt empty.
            switch (printType) {
                case 1:
                    receipt = PrintTemplate.buildPurchaseOrderReceipt(0, scanInfos, billNo);
                    break;
                case 2:
                    receipt = PrintTemplate.buildReceiptVoucher(0, scanInfos, billNo);
                    break;
                case 3:
                    receipt = PrintTemplate.buildPurchaseOrderReceipt(1, scanInfos, billNo);
                    break;
                case 4:
                    receipt = PrintTemplate.buildReceiptVoucher(1, scanInfos, billNo);
                    break;
                case 5:
                    receipt = PrintTemplate.buildInventoryReceipt(scanInfos, billNo);
                    break;
                case 6:
                    receipt = PrintTemplate.buildAllocationReceipt(scanInfos, billNo,printType);
                    break;
                case 8:
                    receipt = PrintTemplate.buildSupplementReceipt(scanInfos, billNo);
                    break;
                case 11:
                    receipt = PrintTemplate.buildPurchaseReturnReceipt(1, scanInfos, billNo);
                    break;
                case 10:
                    receipt = PrintTemplate.buildPurchaseReturnReceipt(0, scanInfos, billNo);
                    break;
                case 14:
                    receipt = PrintTemplate.buildRequireReceipt(scanInfos, billNo);
                    break;
                case 15:
                    receipt = PrintTemplate.buildAllocationReceipt(scanInfos, billNo,printType);
                    break;
            }
            String count = countInput.getText().toString();
            // An empty count box stops printing with a toast.
            if (TextUtils.isEmpty(count)) {
                showToast("请输入打印数量");
            } else {
                int frequence = Integer.parseInt(count);

                // A count of 0 is treated as one copy.
                frequence = frequence == 0 ? 1 : frequence;

                List<String> everyReceipt = new ArrayList<>();

                // Worked example with count 3: receipt, spacer, end bytes, receipt, spacer, end
                // bytes, receipt, end bytes. The spacer goes only between copies, but the three
                // end bytes follow every copy, the last one included.
                for (int i = 0; i < frequence; i++) {
                    everyReceipt.addAll(receipt);

                    if (frequence > 1 && i != frequence - 1) {
                        // 需要打印多份，每份间空出4行
                        List<String> space = new ArrayList<>();
                        space.add("\r\r\r\r");

                        everyReceipt.addAll(space);
                    }

                    // These three bytes are decoded as GBK and added as one more line after each
                    // copy.
                    byte[] cs = {29, 86, 0};
                    String cs1 = null;

                    try {
                        cs1 = new String(cs, "gbk");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    everyReceipt.add(cs1);
                }

                // A separate list is made and declared final so the background thread below can
                // use it.
                final List<String> printLines = new ArrayList<>(everyReceipt);

                // A negative count skips the loop and leaves printLines empty, so nothing is sent.
                if (printLines.size() > 0) {
                    // PrintConnect 打印机已连接
                    if (printer != null && printer.getos() != null) {
                        // Below 20 percent the PrintConnect job is refused; the Bluetooth and
                        // network paths do not check the battery.
                        if (batteryLevel < 20) {
                            showToast("电量少于20%，无法打印~！");
                        } else {
                            PrinterSender.send(printer.getos(), printLines);
                        }
                    } else {
                        // 判断打印机连接类型，蓝牙 或者 网络
                        int type = BaseApplication.getInstance().getSettings().getInt("SP_PRINT_CONNECT_TYPE", 0);

                        // SP_PRINT_CONNECT_TYPE 0, which is also the default, means Bluetooth; any
                        // other value means a network printer.
                        if (type == 0) {
                            // 蓝牙打印
                            BluetoothPrinter printer = BaseApplication.getInstance().getBluetoothPrinter();
                            // This local variable hides the printer field. A null Bluetooth
                            // printer sends the user to PrintConnectActivity to connect one.
                            if (printer != null) {
                                // Widths 32 and 44 send the lines as a list. Width 107 joins them
                                // into one text job, ending each line with "\n". Any other width
                                // sends nothing.
                                switch (printWidth){
                                    case 32:
                                    case 44:
                                        printer.printLines(printLines);
                                        break;
                                    case 107:
                                        // 按行拼接后整体打印
                                        StringBuilder builder = new StringBuilder();
                                        for (String line : printLines) {
                                            builder.append(line).append("\n");
                                        }
                                        printer.printText(builder.toString(), "");
                                        break;
                                }
                            } else {
                                // 进入打印连接页面，提醒连接打印机
                                startActivityWithAnimation(PrintConnectActivity.class);
                            }
                        } else {
                            // 网络打印

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reachability check and the printing run off the UI
                                    // thread. The failure toast is posted back with runOnUiThread
                                    // because a Toast must be shown from the main thread.
                                    WifiPrinter printer = new WifiPrinter(UploadResultActivity.this);
                                    if (printer.isReachable()) {
                                        // 设备连接成功，打印
                                        printer.printLines(printLines);

                                    } else {
                                        // 设备连接失败，提示重试
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(UploadResultActivity.this,
                                                    "设备连接失败，请重试！",
                                                    Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false, after a toast, only when the SP_USER_RIGHT setting is on and the user's
     * permission lacks the print flag for this type. Types with no case, such as 7 and 14 to 17,
     * are always allowed.
     */
    private boolean checkPrintRight(int _printType) {
        switch (_printType) {
            case 1:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isPBills_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;

            case 2:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isPReceiver_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }

                break;
            case 3:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isWBills_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }

                break;
            case 4:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isWReceiver_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;

            case 5:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isGoodsCheck_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 6:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isGoodsAllot_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 8:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isGoodsReplenish_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 10:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isPBack_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 11:
                if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                    if (!BaseApplication.getInstance().getPermission().isWBack_print()) {
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
        }

        return true;
    }

    @Override
    protected void submitAction() {
        // Opens the bills list and closes this screen.
        startActivityWithAnimation(BillsActivity.class);
        finishWithAnimation();
    }

    @Override
    public void handleBack() {
        // Back closes this screen without opening another one.
        finishWithAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the PrintConnect device only if one was opened in onCreate.
        if (printer != null) {
            printer.stop();
        }
        // Pairs with registerReceiver in onCreate; the receiver must be removed before the
        // activity goes away.
        unregisterReceiver(batteryReceiver);
    }

    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            String action = _intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                //当前电量
                batteryLevel = _intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // The level is scaled to a percentage with EXTRA_SCALE: level 90 with scale 200
                // gives 90*100/200 = 45. The multiply comes first so integer division does not
                // round the result down to 0.
                int scale = _intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                //电量的百分比
                batteryLevel = (batteryLevel * 100) / scale;
            }
        }
    }
}
