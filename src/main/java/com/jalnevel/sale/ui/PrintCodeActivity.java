/*
 * Prints goods labels on a printer chosen from a device list that is fetched when Bluetooth is on,
 * one label at a time until the requested count is reached. initViews restores the saved option
 * indices and the last printer. loadParams then passes printerListener to IDzPrinter.a.a(),
 * retries that printer, and reads the goods and the count from the intent. State and progress
 * callbacks are posted to handler, which updates the printer button and the shared title dialog
 * progressDialog3. Three seconds after each Success, copies is decremented and the next label is
 * printed. onDestroy writes the options and the last printer back to SharedPreferences.
 */
package com.jalnevel.sale.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovia.common.k;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter.AddressType;
import com.syrovia.printer.IDzPrinter.PrintProgress;
import com.syrovia.printer.IDzPrinter.PrinterAddress;
import com.syrovia.printer.IDzPrinter.PrinterInfo;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.IDzPrinter.ProgressInfo;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.util.BarcodePrinter;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class PrintCodeActivity extends BaseActivity {

    /********************************************
     * 回调函数 功能：参加Printer接口回调函数的实现
     ********************************************/
    private final IDzPrinter.b printerListener = new IDzPrinter.b() {
        // 打印机状态监听
        // address：打印机地址信息
        // newState：打印机状态
        @Override
        public void a(PrinterAddress address, PrinterState newState) {
            // 根据打印机的状态作出相应的操作
            switch (newState) {
                // Both connected states take the same path, and the address is handed to
                // onPrinterConnected through handler so the button and dialog are changed on the
                // thread that created the activity.
                case Connected: // 已连接
                case Connected2: // 已连接
                    // 连接成功，进行相关显示界面的更新
                    final PrinterAddress printer = address;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrinterConnected(printer);
                        }
                    });
                    break;
                // Disconnected clears the button and closes any dialog; all other states, such as
                // Connecting, are ignored here.
                case Disconnected: // 未连接
                    // 连接失败，进行相关显示界面的更新
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrinterDisconnected();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // 打印机信息监听
        // address：打印机地址信息
        // newInfo：打印机信息
        @Override
        public void a(PrinterAddress address, PrinterInfo newInfo) {
        }

        // 打印进度监听
        // address：打印机地址信息
        // state：打印状态
        // addInfo：附加信息
        @Override
        public void a(PrinterAddress address, final Object bitmap, final PrintProgress state, final Object addInfo) {
            // 根据打印的状态作出相应的操作
            switch (state) {
                // The three-second postDelayed spaces out successive labels; the decrement runs
                // inside the delayed task, not at the moment Success arrives.
                case Success: // 打印成功
                    // 进行下一张的打印或者打印成功的提示显示
                    // 打印成功后，间隔3秒才允许进行下一次打印
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 打印份数减一
                            copies--;
                            // copies counts labels not yet confirmed. Example with copies 3: first
                            // Success gives 2 and prints again, the second gives 1 and prints
                            // again, the third gives 0 and shows success, so three labels in
                            // total.
                            if (copies > 0) { // 当前打印份数大于0
                                // 进行下一张标签的打印
                                if (checkPrinterReady()) {
                                    // Uses the same mode choice as printText1DBarcodeOnClick, with
                                    // defaultLabelMode winning when both flags are true. If the
                                    // printer is not ready or neither flag is set, nothing is
                                    // printed and the chain stops without a success message.
                                    if (defaultLabelMode) {
                                        if (printTextLabel(goods.getGoodsname(), goods.getBarcode(), buildPrintOptions(1, 90))) {
                                            showPrinting();
                                        } else {
                                            showPrintFailed();
                                        }
                                    } else if (label38Mode) {
                                        if (printGoodsLabel(goods, buildPrintOptions(1, 90))) {
                                            showPrinting();
                                        } else {
                                            showPrintFailed();
                                        }
                                    }
                                }
                            } else { // 已打印完最后一份了（即，全部打印完成）
                                // 无须再执行其它操作，只进行打印成功的提示显示
                                showPrintSuccess();
                            }
                        }
                    }, 3000);
                    break;
                // On failure copies is left unchanged; the next press of the print button resets
                // it from the input field.
                case Failed: // 打印失败
                    // 进行打印失败的提示显示
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPrintFailed();
                        }
                    });
                    break;
                // No other progress state changes the UI.
                default:
                    break;
            }
        }

        // 打印进度监听(逐行)
        // progressInfo：打印进度信息
        // addInfo：附加信息
        @Override
        public void a(ProgressInfo progressInfo, Object addInfo) {
        }

    };
    /********************************************
     * 以上是回调函数
     ********************************************/

    private final Handler handler = new Handler();

    /**
     * Holds the requested label count; it is prefilled from the intent's "num" and read again on
     * each print press.
     */
    private EditText countInput;

    private Button printerButton = null;
    private Button qualityButton = null;
    private Button densityButton = null;
    private Button speedButton = null;
    private Button gapTypeButton = null;

    /**
     * -1 means no saved choice, and buildPrintOptions then omits the key. The option arrays are
     * read at index + 1, so entry 0 of each array labels this unset state.
     */
    private int qualityIndex = -1;
    private int densityIndex = -1;
    private int speedIndex = -1;
    private int gapTypeIndex = -1;

    /**
     * Labels still to print in the current run; the Success callback decrements it.
     */
    private int copies = 1;

    private Goods goods;

    private String[] qualityOptions = null;
    private String[] densityOptions = null;
    private String[] speedOptions = null;
    private String[] gapTypeOptions = null;

    /**
     * Refilled each time the printer dialog opens; PrinterListAdapter and PrinterItemClickListener
     * both index into it by dialog position.
     */
    private List<PrinterAddress> boundPrinters = new ArrayList<>();
    /**
     * Restored in initViews, replaced on every successful connection and written back by
     * savePrefs.
     */
    private PrinterAddress lastPrinter = null;

    /**
     * A single title-only dialog shared by the connecting and printing messages; it is null
     * whenever no such dialog is open.
     */
    private AlertDialog progressDialog3 = null;

    /**
     * Both flags are read from settings in loadParams. When both are true the text label is used;
     * when both are false, pressing print does nothing after the readiness check.
     */
    private boolean defaultLabelMode;
    private boolean label38Mode;

    private PrefStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_code);
        // initViews must run first because loadParams uses lastPrinter and countInput, and both
        // are set there.
        initViews();
        loadParams();
    }

    private void loadParams() {
        // 注册打印机状态变化监听
        IDzPrinter.a.a().a(this, printerListener);
        // 尝试连接上一次成功连接的打印机
        if (lastPrinter != null && IDzPrinter.a.a().a(lastPrinter)) {
            // Passing false updates only the button text, so no dialog appears for this automatic
            // retry.
            showConnecting(lastPrinter, false);
        }

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt yields 0 when "num" is absent. The value is shown in countInput so the
        // user can change it before printing.
        copies = bundle.getInt("num");
        countInput.setText("" + copies);
        goods = bundle.getParcelable("goods");

        prefs = BaseApplication.getInstance().getSettings();
        // Defaults mean a fresh install prints the text label.
        defaultLabelMode = prefs.getBoolean("PRINT_LABEL_DEFAULT", true);
        label38Mode = prefs.getBoolean("PRINT_LABEL_38", false);

    }

    @Override
    protected void onDestroy() {
        // The print options and lastPrinter are persisted only here at teardown, before
        // super.onDestroy.
        IDzPrinter.a.a().d();
        savePrefs();
        super.onDestroy();
    }

    // 检查当前的打印机是否准备就绪
    // 返回：true =就绪、否则=未就绪
    private boolean checkPrinterReady() {
        // Every state other than null, Disconnected or Connecting counts as ready. Each not-ready
        // case passes its own string resource to k.a and returns false.
        boolean isPrinterReady = true;
        // 检查打印机的状态
        PrinterState ps = IDzPrinter.a.a().j();
        if (ps == null || ps.equals(PrinterState.Disconnected)) { // 未连接
            k.a(R.string.pleaseconnectprinter);
            isPrinterReady = false;
        } else if (ps.equals(PrinterState.Connecting)) { // 正在连接中
            k.a(R.string.waitconnectingprinter);
            isPrinterReady = false;
        }
        return isPrinterReady;
    }

    /**
     * Only set values are added: option indices of 0 or more, a nonzero direction and more than
     * one copy. Example: all indices at -1, copies 1 and direction 90 give a bundle holding only
     * PRINT_DIRECTION = 90.
     */
    private Bundle buildPrintOptions(int copies, int direction) {
        Bundle bundle = new Bundle();
        if (qualityIndex >= 0) {
            bundle.putInt("PRINT_QUALITY", qualityIndex);
        }
        if (densityIndex >= 0) {
            bundle.putInt("PRINT_DENSITY", densityIndex);
        }
        if (speedIndex >= 0) {
            bundle.putInt("PRINT_SPEED", speedIndex);
        }

        if (gapTypeIndex >= 0) {
            bundle.putInt("GAP_TYPE", gapTypeIndex);
        }

        if (direction != 0) {
            bundle.putInt("PRINT_DIRECTION", direction);
        }

        // Every caller here passes 1, so PRINT_COPIES is not added; the extra labels come from the
        // Success callback instead.
        if (copies > 1) {
            bundle.putInt("PRINT_COPIES", copies);
        }

        return bundle;
    }

    /**
     * Lays out the goods name and barcode on a 4800 by 4800 label and returns the boolean of the
     * final IDzPrinter call. Callers use that boolean to show either the printing message or the
     * failure message.
     */
    private boolean printTextLabel(String goodsName, String barcode, Bundle options) {
        // 创建新标签
        com.syrovia.lpapi.b label = com.syrovia.lpapi.b.a.a();
        label.a(4800, 4800);

        // 在位置(400,400)处打印商品名称
        label.a(goodsName,
                400, 400, 4000, 2000, 400,
                0);

        // 在位置(400,2500)处打印条码
        label.a(barcode, 400, 2500, 4000, 1500);
        label.a();

        // 使用指定打印选项打印标签
        // 返回：true=打印调用成功，否则=打印调用失败
        return IDzPrinter.a.a().a(label, options);
    }

    /**
     * Follows the same flow as printTextLabel on a 6000 by 3800 label, but the only content is one
     * bitmap from BarcodePrinter.createLabelBitmap, placed at 600, 350.
     */
    private boolean printGoodsLabel(Goods goods, Bundle options) {
        com.syrovia.lpapi.b label = com.syrovia.lpapi.b.a.a();
        label.a(6000, 3800);
        label.a(BarcodePrinter.createLabelBitmap(goods), 600, 350);
        label.a();
        return IDzPrinter.a.a().a(label, options);
    }

    /**
     * Loads the option arrays and views, then restores the last printer and option indices and
     * labels each option button with its current choice.
     */
    private void initViews() {
        qualityOptions = this.getResources().getStringArray(R.array.print_quality);
        densityOptions = this.getResources().getStringArray(R.array.print_density);
        speedOptions = this.getResources().getStringArray(R.array.print_speed);
        gapTypeOptions = this.getResources().getStringArray(R.array.gap_type);

        printerButton = (Button) findViewById(R.id.btn_printer);
        qualityButton = (Button) findViewById(R.id.btn_printquality);
        gapTypeButton = (Button) findViewById(R.id.btn_gaptype);
        densityButton = (Button) findViewById(R.id.btn_printdensity);
        speedButton = (Button) findViewById(R.id.btn_printspeed);
        countInput = (EditText) findViewById(R.id.et_printcount);

        // savePrefs writes to the same preferences file, which is named after the app_name string.
        SharedPreferences sharedPreferences = this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        String lastPmac = sharedPreferences.getString("LastPrinterMac", null);
        String lastPname = sharedPreferences.getString("LastPrinterName", null);
        String lastPtype = sharedPreferences.getString("LastPrinterType", null);
        AddressType addressType = com.syrovia.common.e.a(AddressType.class, lastPtype);
        // The saved printer is rebuilt only when name, MAC address and address type are all
        // non-null. A partial record leaves lastPrinter null, so loadParams does not attempt a
        // reconnect.
        if (lastPmac != null && lastPname != null && addressType != null) {
            lastPrinter = new PrinterAddress(lastPname, lastPmac, addressType);
        } else {
            lastPrinter = null;
        }

        // Each index reads -1 when nothing has been saved yet.
        qualityIndex = sharedPreferences.getInt("PrintQuality", -1);
        densityIndex = sharedPreferences.getInt("PrintDensity", -1);
        speedIndex = sharedPreferences.getInt("PrintSpeed", -1);
        gapTypeIndex = sharedPreferences.getInt("GapType", -1);

        // The +1 shift maps a stored index onto its option array: -1 shows entry 0 and 0 shows
        // entry 1.
        densityButton.setText(this.getResources().getString(R.string.printdensity) + densityOptions[densityIndex + 1]);
        qualityButton.setText(this.getResources().getString(R.string.printquality) + qualityOptions[qualityIndex + 1]);
        speedButton.setText(this.getResources().getString(R.string.printspeed) + speedOptions[speedIndex + 1]);
        gapTypeButton.setText(this.getResources().getString(R.string.gaptype) + gapTypeOptions[gapTypeIndex + 1]);

    }

    private void savePrefs() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 保存当前打印机配置，方便下次默认使用
        editor.putInt("PrintQuality", qualityIndex);
        editor.putInt("PrintDensity", densityIndex);
        editor.putInt("PrintSpeed", speedIndex);
        editor.putInt("GapType", gapTypeIndex);

        // 保存上一次成功连接的打印机的MAC地址、名称、连接方式，方便下次自动连接
        if (lastPrinter != null) {
            // The printer keys are written only when a printer is known, so otherwise the printer
            // saved earlier stays on file.
            editor.putString("LastPrinterMac", lastPrinter.macAddress);
            editor.putString("LastPrinterName", lastPrinter.shownName);
            editor.putString("LastPrinterType", lastPrinter.addressType.toString());
        }

        editor.apply();
    }

    public void selectPrinterOnClick(View v) {
        // With no adapter, or with Bluetooth off, only a message is given. Otherwise boundPrinters
        // is fetched again before the dialog opens so the list is current.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) { // 设备不支持蓝牙
            k.a(R.string.unsupportedbluetooth);
        } else {
            if (!bluetoothAdapter.isEnabled()) { // 设备蓝牙功能未开启
                k.a(R.string.unenablebluetooth);
            } else {
                boundPrinters = IDzPrinter.a.b();

                new AlertDialog.Builder(this)
                        .setTitle(R.string.selectbondeddevice)
                        .setAdapter(new PrinterListAdapter(), new PrinterItemClickListener())
                        .show();
            }
        }
    }

    /**
     * Each option dialog lists its whole array, entry 0 included, and the matching listener stores
     * which - 1.
     */
    public void printQualityOnClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.setprintquality)
                .setAdapter(new ParamListAdapter(qualityOptions), new QualityListener())
                .show();
    }

    public void gapTypeOnClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.setgaptype)
                .setAdapter(new ParamListAdapter(gapTypeOptions), new GapTypeListener())
                .show();
    }

    public void printDensityOnClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.setprintdensity)
                .setAdapter(new ParamListAdapter(densityOptions), new DensityListener())
                .show();
    }

    public void printSpeedOnClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.setprintspeed)
                .setAdapter(new ParamListAdapter(speedOptions), new SpeedListener())
                .show();
    }

    /**
     * Only the first label is printed here. For example, an input of 3 prints one label now and
     * two more from the Success callback; an empty field counts as 1.
     */
    public void printText1DBarcodeOnClick(View v) {
        String count = countInput.getText().toString();
        if (TextUtils.isEmpty(count)) {
            this.copies = 1;
        } else {
            this.copies = Integer.parseInt(count);
        }

        if (checkPrinterReady()) { // 检查当前的打印机是否准备就绪
            if (defaultLabelMode) {
                if (printTextLabel(goods.getGoodsname(), goods.getBarcode(), buildPrintOptions(1, 90))) { // 使用指定选项打印标签
                    showPrinting();
                } else { // 打印调用失败
                    showPrintFailed();
                }
            } else if (label38Mode) {
                if (printGoodsLabel(goods, buildPrintOptions(1, 90))) {
                    showPrinting();
                } else { // 打印调用失败
                    showPrintFailed();
                }
            }

        }
    }

    /**
     * Shows the connecting text on the printer button, using the MAC address when the shown name
     * is empty. The title dialog appears only when isDialog is true, as it is for a manual pick.
     */
    private void showConnecting(PrinterAddress address, boolean isDialog) {
        String shownName = address.shownName;
        if (TextUtils.isEmpty(shownName)) {
            shownName = address.macAddress;
        }
        String name = this.getResources().getString(R.string.nowisconnectingprinter) + "[" + shownName + "]";

        name += this.getResources().getString(R.string.printer);
        if (isDialog) {
            showProgress(name);
        }

        printerButton.setText(name);

    }

    private void onPrinterConnected(PrinterAddress address) {
        dismissDialog();
        k.a(R.string.connectprintersuccess);
        // Storing the address lets savePrefs persist it, so the next visit reconnects
        // automatically.
        lastPrinter = address;
        // 设置连接按钮的文本为成功连接的设备名称和地址
        String msg = this.getResources().getString(R.string.printer) + this.getResources().getString(R.string.chinesecolon);
        // The button text puts the device name and the device address on separate lines.
        msg += IDzPrinter.a.a().l().deviceName + "\n";
        msg += IDzPrinter.a.a().l().deviceAddress;

        printerButton.setText(msg);
    }

    private void onPrinterDisconnected() {
        dismissDialog();
        k.a(R.string.connectprinterfailed);
        // lastPrinter is left unchanged, so a failed attempt does not erase the saved printer.
        printerButton.setText("");

    }

    private void showPrinting() {
        // When a dialog is already open it is only retitled, so each repeated label reuses the
        // same dialog.
        showMessage(R.string.nowisprinting);
    }

    private void showPrintSuccess() {
        // Closes the printing dialog before the final message.
        dismissDialog();
        k.a(R.string.printsuccess);
    }

    private void showPrintFailed() {
        // Also closes the printing dialog, whether the failure came from the callback or from a
        // false print call.
        dismissDialog();
        k.a(R.string.printfailed);
    }

    private void showMessage(int msgId) {
        showProgress(getResources().getString(msgId));
    }

    private void showProgress(String msg){
        // An open dialog just gets a new title; otherwise a non-cancelable one is built, so it
        // stays until dismissDialog runs.
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.setTitle(msg);
        } else {
            progressDialog3 = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(msg)
                .show();
        }
    }

    private void dismissDialog(){
        if(progressDialog3 != null && progressDialog3.isShowing()){
            progressDialog3.dismiss();
        }
        // Reset even when the dialog was not showing, so the next showProgress always builds a
        // fresh one.
        progressDialog3 = null;
    }

    private class GapTypeListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which - 1 undoes the +1 shift. Tapping entry 0 stores -1, so buildPrintOptions omits
            // GAP_TYPE; tapping entry 2 stores 1.
            gapTypeIndex = which - 1;
            gapTypeButton.setText(getResources().getString(R.string.gaptype) + gapTypeOptions[which]);

        }
    }

    private class SpeedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the same which - 1 mapping for PRINT_SPEED.
            speedIndex = which - 1;
            speedButton.setText(getResources().getString(R.string.printspeed) + speedOptions[which]);

        }
    }

    private class DensityListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the same which - 1 mapping for PRINT_DENSITY.
            densityIndex = which - 1;
            densityButton.setText(getResources().getString(R.string.printdensity) + densityOptions[which]);

        }
    }

    private class QualityListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the same which - 1 mapping for PRINT_QUALITY.
            qualityIndex = which - 1;
            qualityButton.setText(getResources().getString(R.string.printquality) + qualityOptions[which]);

        }
    }

    /**
     * Lists a plain string array for the four option dialogs; the row position equals the array
     * index.
     */
    private class ParamListAdapter extends BaseAdapter {
        private TextView itemTextView = null;
        private String[] items = null;

        ParamListAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is passed in.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(PrintCodeActivity.this);
                convertView = layoutInflater.inflate(R.layout.param_item, null);
            }

            itemTextView = (TextView) convertView.findViewById(R.id.tv_param);
            String message = "";
            // A position past the array shows empty text instead of failing.
            if (items != null && items.length > position) {
                message = items[position];
            }
            itemTextView.setText(message);

            return convertView;
        }
    }

    /**
     * Reads boundPrinters directly, so it shows whatever selectPrinterOnClick fetched just before
     * opening the dialog.
     */
    private class PrinterListAdapter extends BaseAdapter {

        private TextView deviceNameTextView = null;
        private TextView macAddressTextView = null;

        @Override
        public int getCount() {
            return boundPrinters.size();
        }

        @Override
        public Object getItem(int position) {
            return boundPrinters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(PrintCodeActivity.this);
                convertView = layoutInflater.inflate(R.layout.printer_item, null);
            }

            deviceNameTextView = (TextView) convertView.findViewById(R.id.tv_device_name);
            macAddressTextView = (TextView) convertView.findViewById(R.id.tv_macaddress);
            if (boundPrinters != null && boundPrinters.size() > position) {
                PrinterAddress device = boundPrinters.get(position);
                deviceNameTextView.setText(device.shownName);
                macAddressTextView.setText(device.macAddress);
            }

            return convertView;
        }

    }

    private class PrinterItemClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A null entry, or a false result from the connect call, takes the disconnected path
            // at once. Otherwise the connecting dialog stays open until onPrinterConnected or
            // onPrinterDisconnected dismisses it.
            PrinterAddress address = boundPrinters.get(which);
            if (address != null && IDzPrinter.a.a().a(address)) {// 尝试连接address对应的打印机
                showConnecting(address, true);
            } else {
                onPrinterDisconnected();
            }
        }
    }

}
