/*
 * Shows one bill, received as a serialized Master under the bills extra, in a single-page pager
 * whose fragment is chosen by the bill's type, and prints it when the submit button is pressed.
 * submitAction checks the print right and battery level, asks PrintTemplate to build text lines
 * from the bill and the fragment's goods list, repeats them for the requested number of copies,
 * and sends them to the first available output: the PrintConnect output stream, else a Bluetooth
 * or WiFi printer as chosen in settings. The fragment fields are set only by BillsPagerAdapter for
 * the matching type, and batteryLevel is kept current by a receiver registered in onCreate and
 * removed in onDestroy.
 */
package com.jalnevel.sale.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnevel.mylibrary.PrintConnect;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bluetooth.BluetoothPrinter;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.fragment.AllotPriceFragment;
import com.jalnevel.sale.fragment.DistributionAllotFragment;
import com.jalnevel.sale.fragment.DistributionInFragment;
import com.jalnevel.sale.fragment.DistributionOutFragment;
import com.jalnevel.sale.fragment.DistributionRequireFragment;
import com.jalnevel.sale.fragment.GoodsAllotFragment;
import com.jalnevel.sale.fragment.GoodsCheckFragment;
import com.jalnevel.sale.fragment.GoodsReplenishFragment;
import com.jalnevel.sale.fragment.PurchaseBackFragment;
import com.jalnevel.sale.fragment.PurchaseBillsFragment;
import com.jalnevel.sale.fragment.PurchaseReceiverFragment;
import com.jalnevel.sale.fragment.RevenueFragment;
import com.jalnevel.sale.fragment.WholeSaleBackFragment;
import com.jalnevel.sale.fragment.WholeSaleBillsFragment;
import com.jalnevel.sale.fragment.WholeSaleReceiverFragment;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.PrinterSender;
import com.jalnevel.sale.util.PrintTemplate;
import com.jalnevel.sale.util.ReceiptFormatter;
import com.jalnevel.sale.util.WifiPrinter;
import com.jalnevel.tianmei.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class BillsDetailActivity extends BaseActivity {
    /**
     * Read once in onCreate; it selects the fragment, the title, the print template and the print
     * right check, so all four must agree on the same type numbers.
     */
    private int billType;
    private Master bill;
    private PurchaseBillsFragment purchaseBillsFragment;
    private PurchaseReceiverFragment purchaseReceiverFragment;
    private PurchaseBackFragment purchaseBackFragment;
    private WholeSaleBillsFragment wholeSaleBillsFragment;
    private WholeSaleReceiverFragment wholeSaleReceiverFragment;
    private WholeSaleBackFragment wholeSaleBackFragment;
    private GoodsCheckFragment goodsCheckFragment;
    private GoodsAllotFragment goodsAllotFragment;
    private GoodsReplenishFragment goodsReplenishFragment;
    private RevenueFragment revenueFragment;
    private AllotPriceFragment allotPriceFragment;

    private DistributionRequireFragment distributionRequireFragment;
    private DistributionAllotFragment distributionAllotFragment;
    private DistributionOutFragment distributionOutFragment;
    private DistributionInFragment distributionInFragment;

    /**
     * Battery charge as a percentage; it is 0 until the receiver's first delivery, and
     * submitAction refuses to print below 20.
     */
    private int batteryLevel;
    private BatteryInfoBroadcastReceiver batteryReceiver;

    /**
     * Copy count text taken from the active fragment; it stays empty for types that submitAction
     * has no case for.
     */
    private String qty = "";
    /**
     * Left null when scanning is enabled, when AppConfig.updated is false, or when the constructor
     * throws; only then do the Bluetooth and WiFi paths run.
     */
    private PrintConnect printConnect;
    /**
     * Line width from settings; it is copied into ReceiptFormatter when there is no print head and
     * chooses the Bluetooth print mode.
     */
    private int printWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // The bills extra is required here; the type it carries drives every choice below.
        bill = (Master)getIntent().getExtras().getSerializable("bills");
        billType = bill.getType();
        if(!AppConfig.scanEnabled){
            try{
                if(AppConfig.updated){
                    printConnect = new PrintConnect(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String[] titles = getResources().getStringArray(R.array.bills_type);
        // Types 14 to 17 index the title array at type minus 2, others at type minus 1, so type 3
        // uses titles[2] and type 15 uses titles[13].
        if(bill.getType() == 14 || bill.getType() == 15 || bill.getType() == 16 || bill.getType() == 17){
            setTopBarTitle(titles[bill.getType() - 2]);
        }else{
            setTopBarTitle(titles[bill.getType() - 1]);
        }
        setSubmitText(getString(R.string.app_button_print));

        printWidth = BaseApplication.getInstance().getSettings().getInt("SP_PRINT_WIDTH");
        BillsPagerAdapter pagerAdapter = new BillsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);

        EventBusHelper.register(this, eventSubscriber);

        if(NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()){
            connectDatabase();
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and batteryLevel is filled before a print is likely.
        batteryReceiver = new BatteryInfoBroadcastReceiver();
        IntentFilter filter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver,filter);
    }

    @Override
    protected void submitAction() {
        // Without a print head stream, the shared formatter settings are set to plain newline
        // breaks and the configured width before any template runs; these static fields affect
        // every later template call.
        if(printConnect == null || printConnect.getos() == null){
            PrintTemplate.lineBreak = "\n";
            ReceiptFormatter.newline = "\n";
            ReceiptFormatter.lineWidth = printWidth;
        }
        // Stops with a toast when user rights are enabled and the current user lacks the print
        // right for this type.
        if(!checkPrintRight(billType)){//判断是否有打印权限
            return;
        }
        // Checked before building content; the print head path below repeats the same check.
        if(batteryLevel < 20){
            showToast("电量少于20%，无法打印~！");
            return;
        }
        List<String> printContent = new ArrayList<>();
        // Each case pairs a template with the fragment created for that type; cases 1 and 3, 2 and
        // 4, and 10 and 11 share a template and differ only in the first argument, 0 or 1.
        switch (billType){
            case 1://采购入库登记单
                printContent = PrintTemplate.buildPurchaseOrderReceiptFromMaster(0, bill, purchaseBillsFragment.getGoodsList());
                qty = purchaseBillsFragment.getQtyText();

                break;
            case 2://采购小票
                printContent = PrintTemplate.buildReceiptVoucherFromMaster(0, bill, purchaseReceiverFragment.getGoodsList());
                qty = purchaseReceiverFragment.getQtyText();

                break;
            case 3://批发出库登记单
                printContent = PrintTemplate.buildPurchaseOrderReceiptFromMaster(1, bill, wholeSaleBillsFragment.getGoodsList());
                qty = wholeSaleBillsFragment.getQtyText();

                break;
            case 4://批发小票
                printContent = PrintTemplate.buildReceiptVoucherFromMaster(1, bill, wholeSaleReceiverFragment.getGoodsList());
                qty = wholeSaleReceiverFragment.getQtyText();

                break;
            case 5:
                printContent = PrintTemplate.buildInventoryReceiptFromMaster(bill, goodsCheckFragment.getGoodsList());
                qty = goodsCheckFragment.getQtyText();

                break;
            case 6:
                // Passing billType lets one template serve types 6, 15, 16 and 17.
                printContent = PrintTemplate.buildAllocationReceiptFromMaster(bill, goodsAllotFragment.getGoodsList(), billType);
                qty = goodsAllotFragment.getQtyText();

                break;

            case 8:
                printContent = PrintTemplate.buildSupplementReceiptFromMaster(bill, goodsReplenishFragment.getGoodsList());
                qty = goodsReplenishFragment.getQtyText();

                break;
            case 10://进货退货登记单
                printContent = PrintTemplate.buildPurchaseReturnReceiptFromMaster(0, bill, purchaseBackFragment.getGoodsList());
                qty = purchaseBackFragment.getQtyText();

                break;
            case 11://批发退货登记单
                printContent = PrintTemplate.buildPurchaseReturnReceiptFromMaster(1, bill, wholeSaleBackFragment.getGoodsList());
                qty = wholeSaleBackFragment.getQtyText();

                break;
            case 14://要货通知单
                printContent = PrintTemplate.buildRequireReceiptFromMaster(bill, distributionRequireFragment.getGoodsList());
                qty = distributionRequireFragment.getQtyText();
                break;
            case 15://配货单
                printContent = PrintTemplate.buildAllocationReceiptFromMaster(bill, distributionAllotFragment.getGoodsList(), billType);
                qty = distributionAllotFragment.getQtyText();
                break;
            case 16://调出入库单
                printContent = PrintTemplate.buildAllocationReceiptFromMaster(bill, distributionOutFragment.getGoodsList(), billType);
                qty = distributionOutFragment.getQtyText();
                break;
            case 17://调入入库单
                printContent = PrintTemplate.buildAllocationReceiptFromMaster(bill, distributionInFragment.getGoodsList(), billType);
                qty = distributionInFragment.getQtyText();
                break;
            // Types without a case, such as 7 and 12, leave printContent empty and qty empty, so
            // the method stops at the quantity check.
            default:
                break;
        }
        if(TextUtils.isEmpty(qty)){
            showToast("请输入打印数量");
            return;
        }
        // A count of 0 prints once; a negative count skips the loop, so printLines stays empty and
        // the size check below returns.
        int count = Integer.parseInt(qty);
        if(count == 0 ){
            count = 1;
        }
        List<String> printLines = new ArrayList<>();
        // For count 3 the list is content, separator, cut; content, separator, cut; content, cut:
        // the four-carriage-return separator goes only between copies, the cut after every copy.
        for(int i = 0; i < count; i++){//打印多份
            printLines.addAll(printContent);
            if(count > 1 && i != (count -1)){
                List<String> temp = new ArrayList<>();
                temp.add("\r\r\r\r");
                printLines.addAll(temp);
            }
            //切纸
            byte[] cutBytes = new byte[]{0x1d, 0x56, 0};// 切纸指令
            String temp = null;
            try {
                // The cut bytes become a GBK string so they travel in the same list as the text
                // lines; if the charset is unsupported, null is added instead.
                temp = new String(cutBytes, "gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            printLines.add(temp);
        }

        // A final copy of the lines lets the WiFi thread capture it.
        final List<String> printerList = new ArrayList<>(printLines);
        if(printerList.size() <= 0){
            return;
        }
        // The print head takes priority over the configured Bluetooth or WiFi printer whenever its
        // output stream exists.
        if(printConnect != null && printConnect.getos() != null){//优先打印头
            if(batteryLevel < 20){
                showToast("电量少于20%，无法打印~！");
                return;
            }
            PrinterSender.send(printConnect.getos(), printerList);
            return;
        }
        // Connection type 0, the default, means Bluetooth; any other value means WiFi.
        int printType = BaseApplication.getInstance().getSettings().getInt("SP_PRINT_CONNECT_TYPE", 0);
        if(printType == 0){//蓝牙打印
            BluetoothPrinter printer = BaseApplication.getInstance().getBluetoothPrinter();
            if (printer != null){
                // Widths 32 and 44 send the list line by line, width 100 joins the lines with
                // newlines into one text, and any other width prints nothing.
                if(printWidth == 32 || printWidth == 44){
                    printer.printLines(printerList);
                }else if(printWidth == 100){
                    StringBuilder text = new StringBuilder();
                    for(String line : printerList){
                        text.append(line).append("\n");
                    }
                    printer.printText(text.toString(), "");
                }
            }else{
                // With no Bluetooth printer held by the application, the connection screen opens
                // instead of printing.
                startActivityWithAnimation(PrintConnectActivity.class);
            }
        }else{//WIFI打印机打印
            // The reachability check and sending run on a worker thread; only the failure toast is
            // posted back to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WifiPrinter wifiPrinter = new WifiPrinter(BillsDetailActivity.this);
                    if(wifiPrinter.isReachable()){
                        wifiPrinter.printLines(printerList);
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BillsDetailActivity.this, "设备连接失败，请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Builds exactly one fragment for billType and stores it in the matching field that
     * submitAction later reads; an unlisted type leaves the list empty and the pager shows no
     * page.
     */
    private class BillsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        ArrayList<Fragment> fragments = new ArrayList<>();

        BillsPagerAdapter(FragmentManager fm) {
            super(fm);
            switch (billType){
                case 1:
                    purchaseBillsFragment = new PurchaseBillsFragment(true);
                    fragments.add(purchaseBillsFragment);
                    break;
                case 2:
                    purchaseReceiverFragment = new PurchaseReceiverFragment(true);
                    fragments.add(purchaseReceiverFragment);
                    break;
                case 3:
                    wholeSaleBillsFragment = new WholeSaleBillsFragment(true);
                    fragments.add(wholeSaleBillsFragment);
                    break;
                case 4:
                    wholeSaleReceiverFragment = new WholeSaleReceiverFragment(true);
                    fragments.add(wholeSaleReceiverFragment);
                    break;
                case 5:
                    goodsCheckFragment = new GoodsCheckFragment(true);
                    fragments.add(goodsCheckFragment);
                    break;
                case 6:
                    goodsAllotFragment = new GoodsAllotFragment(true);
                    fragments.add(goodsAllotFragment);
                    break;
                case 7:
                    revenueFragment = new RevenueFragment(true, 13);
                    fragments.add(revenueFragment);
                    break;

                case 8:
                    goodsReplenishFragment = new GoodsReplenishFragment(true);
                    fragments.add(goodsReplenishFragment);
                    break;
                case 10:
                    purchaseBackFragment = new PurchaseBackFragment(true);
                    fragments.add(purchaseBackFragment);
                    break;
                case 11:
                    wholeSaleBackFragment = new WholeSaleBackFragment(true);
                    fragments.add(wholeSaleBackFragment);
                    break;
                case 12:
                    allotPriceFragment = new AllotPriceFragment(true);
                    fragments.add(allotPriceFragment);
                    break;
                case 14:
                    distributionRequireFragment = new DistributionRequireFragment(true);
                    fragments.add(distributionRequireFragment);
                    break;
                case 15:
                    distributionAllotFragment = new DistributionAllotFragment(true);
                    fragments.add(distributionAllotFragment);
                    break;
                case 16:
                    distributionOutFragment = new DistributionOutFragment(true);
                    fragments.add(distributionOutFragment);
                    break;
                case 17:
                    distributionInFragment = new DistributionInFragment(true);
                    fragments.add(distributionInFragment);
                    break;
            }
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    private EventSubscriber eventSubscriber = new EventSubscriber(){
        @Subscribe
        public void onEvent(Result result){
            // Only a failed connection is acted on; this activity does not read dbConnection, so a
            // successful result needs nothing.
            if("SQL_SUCCESS".equals(result.getCode())){
                if(!result.isSuccess()){
                    showSnackbar(getCurrentFocus());
                }
            }
        }

        @Subscribe
        public void onEvent(String msg){
            dismissProgressDialog();
            showToast(msg);
        }
    };

    //检查打印权限
    private boolean checkPrintRight(int type){
        // A listed type is refused only when SP_USER_RIGHT is true and its permission is false;
        // types without a case, and every type while rights are off, return true.
        switch (type) {
            case 1://采购入库登记单
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isPBills_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 2://采购小票
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isPReceiver_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 3://批发出库登记单
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isWBills_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 4://批发小票
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isWReceiver_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 5://盘点
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isGoodsCheck_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 6://货品调拨
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isGoodsAllot_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;

            case 8:
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isGoodsReplenish_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 10://采购退货登记单
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isPBack_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
            case 11://批发退货登记单
                if(BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)){
                    if(!BaseApplication.getInstance().getPermission().isWBack_print()){
                        showToast("当前用户无打印权限");
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the print head connection if one was opened, then unregisters the battery receiver
        // registered in onCreate.
        if(printConnect != null){
            printConnect.stop();
        }
        unregisterReceiver(batteryReceiver);
    }

    /**
     * 广播接受者监听电量变化
     */
    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level is scaled to a percentage with integer division: level 45 on scale 50
            // gives 45 * 100 / 50 = 90.
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                //获取当前电量
                batteryLevel = intent.getIntExtra("level", 0);
                //电量的总刻度
                int levelMax = intent.getIntExtra("scale", 0);
                //把它转成百分比
                batteryLevel = (batteryLevel * 100) / levelMax;
            }
        }
    }

}
