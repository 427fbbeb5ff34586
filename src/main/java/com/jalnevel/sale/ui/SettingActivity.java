/*
 * Lets the user view and change the locally stored sale settings. On creation it reads seventeen
 * boolean switches, a default storage, payment, supplier and member, and a machine number from
 * PrefStore and the application singleton, then shows them in toggles and text views. Toggling
 * only updates in-memory fields, and the picker screens hand back new defaults through
 * onActivityResult. Nothing is persisted until onSubmit writes every value back under the same
 * keys and passes the four defaults to the application. The batch switch forces the addCover
 * switch on and locks it, and a dialog changes the stored operation password, which is kept as an
 * MD5 hash.
 */
package com.jalnevel.sale.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.util.Md5Util;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.tianmei.R;
import com.zcw.togglebutton.ToggleButton;

/**
 * Inherits from BaseActivity setTopBarTitle, setSubmitText, the onSubmit hook, the toast helpers
 * and the animated start helpers used throughout this class.
 */
public class SettingActivity extends BaseActivity {
    
    /**
     * Each boolean field is the working copy of one setting. loadSettings fills it from prefs, the
     * matching toggle's listener overwrites it, and onSubmit saves it under the same key, so
     * leaving the screen without saving discards the change.
     */
    private boolean modifyMoney;
    
    private boolean modifyCount;
    
    private boolean addProduct;
    
    private boolean seeQuantity;
    
    private boolean billCount;
    
    private boolean printCode;
    
    private boolean addCover;
    
    private boolean printNumber;
    
    private boolean latestPrice;
    
    private boolean mustRefBill;
    
    private boolean purchaseLastPrice;
    
    private boolean wholesaleLastPrice;
    
    private boolean wholesaleReceiverDiscount;
    
    private boolean addCoverCount;
    
    private boolean labelBluePrint;
    
    private boolean scanUnit;
    
    /**
     * While true, addCover is held true and its toggle is disabled, both when settings are loaded
     * and when batch is switched on.
     */
    private boolean isBatch;
    
    /**
     * Created up front so loadSettings can set its number and name in place; a storage picker
     * result later replaces the whole object.
     */
    private Branch defaultBranch = new Branch();
    
    /**
     * The payment, supplier and member defaults start as the application's current objects and are
     * replaced by picker results; onSubmit saves their fields and hands the objects back to the
     * application.
     */
    private Other  defaultPay;
    
    private Supcust defaultSupply;
    
    private Supcust defaultMember;
    
    /**
     * Assigned in loadSettings and reused by onSubmit, so saving relies on loadSettings having run
     * during onCreate.
     */
    private PrefStore prefs;
    
    private TextView storageView;
    
    private TextView paymentView;
    
    private TextView supplyView;
    
    private TextView memberView;
    
    private TextView machineNoView;
    
    private ToggleButton modifyMoneyToggle;
    
    private ToggleButton modifyCountToggle;
    
    private ToggleButton addProductToggle;
    
    private ToggleButton seeQuantityToggle;
    
    private ToggleButton billCountToggle;
    
    private ToggleButton printCodeToggle;
    
    private ToggleButton addCoverToggle;
    
    private ToggleButton printNumberToggle;
    
    private ToggleButton latestPriceToggle;
    
    private ToggleButton mustRefBillToggle;
    
    private ToggleButton purchaseLastPriceToggle;
    
    private ToggleButton wholesaleLastPriceToggle;
    
    private ToggleButton wholesaleReceiverDiscountToggle;
    
    private ToggleButton addCoverCountToggle;
    
    private ToggleButton labelBluePrintToggle;
    
    private ToggleButton scanUnitToggle;
    
    private ToggleButton batchToggle;
    
    /**
     * The views must be looked up before loadSettings, because it writes into them. The listeners
     * are bound afterwards, so putting the toggles in their initial state cannot reach a listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTopBarTitle(getString(R.string.menu_manage_text));
        setSubmitText(getString(R.string.app_button_save));
        modifyMoneyToggle = (ToggleButton) findViewById(R.id.tb_modify_money);
        modifyCountToggle = (ToggleButton) findViewById(R.id.tb_modify_count);
        addProductToggle = (ToggleButton) findViewById(R.id.tb_add_product);
        seeQuantityToggle = (ToggleButton) findViewById(R.id.tb_see_quantity);
        billCountToggle = (ToggleButton) findViewById(R.id.tb_bill_count);
        printCodeToggle = (ToggleButton) findViewById(R.id.tb_print_code);
        addCoverToggle = (ToggleButton) findViewById(R.id.tb_add_cover);
        printNumberToggle = (ToggleButton) findViewById(R.id.tb_print_number);
        latestPriceToggle = (ToggleButton) findViewById(R.id.tb_latest_price);
        mustRefBillToggle = (ToggleButton) findViewById(R.id.tb_must_refBill);
        purchaseLastPriceToggle = (ToggleButton) findViewById(R.id.tb_purchase_lastprice);
        wholesaleLastPriceToggle = (ToggleButton) findViewById(R.id.tb_wholesale_lastprice);
        wholesaleReceiverDiscountToggle = (ToggleButton) findViewById(R.id.tb_wholesale_receiver_discount);
        labelBluePrintToggle = (ToggleButton) findViewById(R.id.tb_blue_print);
        scanUnitToggle = (ToggleButton) findViewById(R.id.tb_scan_unit);
        addCoverCountToggle = (ToggleButton) findViewById(R.id.tb_add_cover_count);
        batchToggle = (ToggleButton) findViewById(R.id.tb_batch);
        storageView = (TextView) findViewById(R.id.tv_storage);
        paymentView = (TextView) findViewById(R.id.tv_payment);
        supplyView = (TextView) findViewById(R.id.tv_supply);
        memberView = (TextView) findViewById(R.id.tv_member);
        machineNoView = (TextView) findViewById(R.id.et_machine_no);
        loadSettings();
        bindToggleListeners();
    }
    
    /**
     * Reads every setting into its field and mirrors it into the views. Each key here must match
     * the one onSubmit writes, including TB_PRINT_NUMBER with its different prefix; otherwise a
     * saved value would be read back as its default.
     */
    private void loadSettings() {
        prefs  = BaseApplication.getInstance().getSettings();
        // The first four switches use the single-argument getBoolean, so their value when unset
        // comes from PrefStore; the rest default to false explicitly.
        modifyMoney = prefs.getBoolean("SP_MODIFY_MONEY");
        modifyCount = prefs.getBoolean("SP_MODIFY_COUNT");
        addProduct = prefs.getBoolean("SP_ADD_PRODUCT");
        seeQuantity = prefs.getBoolean("SP_SEE_QUANTITY");
        billCount = prefs.getBoolean("SP_BILL_COUNT", false);
        printCode = prefs.getBoolean("SP_PRINT_CODE", false);
        addCover = prefs.getBoolean("SP_ADD_COVER", false);
        printNumber = prefs.getBoolean("TB_PRINT_NUMBER", false);
        latestPrice = prefs.getBoolean("SP_LATEST_PRICE", false);
        mustRefBill = prefs.getBoolean("SP_MUST_REFBILL", false);
        purchaseLastPrice = prefs.getBoolean("SP_PURCHASE_LASTPRICE", false);
        wholesaleLastPrice = prefs.getBoolean("SP_WHOLESALE_LASTPRICE", false);
        wholesaleReceiverDiscount = prefs.getBoolean("SP_WHOLESALE_RECEIVER_DISCOUNT", false);
        addCoverCount = prefs.getBoolean("SP_ADD_COVER_COUNT", false);
        labelBluePrint = prefs.getBoolean("SP_LABEL_BLUE_PRINT", false);
        scanUnit = prefs.getBoolean("SP_SCAN_UNIT", false);
        isBatch = prefs.getBoolean("SP_IS_BATCH", false);
        // If no default storage has been saved yet, the number and name fall back to the inherited
        // branch, so the first save stores that branch as the default.
        defaultBranch.setBranch_no(prefs.getStringOr("SP_DEFAULT_STORAGE_NO", branch.getBranch_no()));
        defaultBranch.setBranch_name(prefs.getStringOr("SP_DEFAULT_STORAGE_NAME", branch.getBranch_name()));
        // These three defaults are not read from prefs here. They are taken from the application,
        // which onSubmit keeps in step through its setters.
        defaultPay = BaseApplication.getInstance().getOther();
        defaultSupply = BaseApplication.getInstance().getSupcust();
        defaultMember = BaseApplication.getInstance().getMemberSupcust();
        storageView.setText(defaultBranch.getBranch_name());
        paymentView.setText(defaultPay.getName());
        supplyView.setText(defaultSupply.getSupcust_name());
        memberView.setText(defaultMember.getSupcust_name());
        // Shows 001 until a machine number has been saved.
        machineNoView.setText(prefs.getStringOr("MACHINE_NO", "001"));
        // Each toggle is set in both branches, so the displayed state always follows the stored
        // value and not the layout's initial state.
        if (!modifyMoney){
            modifyMoneyToggle.setToggleOff();
        } else {
            modifyMoneyToggle.setToggleOn();
        }
        if (!modifyCount){
            modifyCountToggle.setToggleOff();
        } else {
            modifyCountToggle.setToggleOn();
        }
        if (!addProduct){
            addProductToggle.setToggleOff();
        } else {
            addProductToggle.setToggleOn();
        }
        if (!seeQuantity){
            seeQuantityToggle.setToggleOff();
        } else {
            seeQuantityToggle.setToggleOn();
        }
        if (!billCount){
            billCountToggle.setToggleOff();
        } else {
            billCountToggle.setToggleOn();
        }
        if (!printCode){
            printCodeToggle.setToggleOff();
        } else {
            printCodeToggle.setToggleOn();
        }
        if (!addCover){
            addCoverToggle.setToggleOff();
        } else {
            addCoverToggle.setToggleOn();
        }
        if (!printNumber){
            printNumberToggle.setToggleOff();
        } else {
            printNumberToggle.setToggleOn();
        }
        if (!latestPrice){
            latestPriceToggle.setToggleOff();
        } else {
            latestPriceToggle.setToggleOn();
        }
        if (!mustRefBill){
            mustRefBillToggle.setToggleOff();
        } else {
            mustRefBillToggle.setToggleOn();
        }
        if (!purchaseLastPrice){
            purchaseLastPriceToggle.setToggleOff();
        } else {
            purchaseLastPriceToggle.setToggleOn();
        }
        if (!wholesaleLastPrice){
            wholesaleLastPriceToggle.setToggleOff();
        } else {
            wholesaleLastPriceToggle.setToggleOn();
        }
        if (!wholesaleReceiverDiscount){
            wholesaleReceiverDiscountToggle.setToggleOff();
        } else {
            wholesaleReceiverDiscountToggle.setToggleOn();
        }
        if (!addCoverCount){
            addCoverCountToggle.setToggleOff();
        } else {
            addCoverCountToggle.setToggleOn();
        }
        if (!labelBluePrint){
            labelBluePrintToggle.setToggleOff();
        } else {
            labelBluePrintToggle.setToggleOn();
        }
        if (!scanUnit){
            scanUnitToggle.setToggleOff();
        } else {
            scanUnitToggle.setToggleOn();
        }
        // Batch is handled last so that it overrides the addCover state set above. With batch on,
        // addCover becomes true even if it was stored false, and its toggle is locked, so the next
        // save writes addCover as true.
        if (!isBatch){
            batchToggle.setToggleOff();
        } else {
            batchToggle.setToggleOn();
            addCover = true;
            addCoverToggle.setToggleOn();
            addCoverToggle.setEnabled(false);
        }
    }
    
    /**
     * Each listener only copies the new state into its field; writing to storage waits for
     * onSubmit.
     */
    private void bindToggleListeners() {
        modifyMoneyToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                modifyMoney = checked;
            }
        });
        modifyCountToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                modifyCount = checked;
            }
        });
        addProductToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                addProduct = checked;
            }
        });
        seeQuantityToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                seeQuantity = checked;
            }
        });
        billCountToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                billCount = checked;
            }
        });
        printCodeToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                printCode = checked;
            }
        });
        addCoverToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                addCover = checked;
            }
        });
        printNumberToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                printNumber = checked;
            }
        });
        latestPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                latestPrice = checked;
            }
        });
        mustRefBillToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                mustRefBill = checked;
            }
        });
        purchaseLastPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                purchaseLastPrice = checked;
            }
        });
        wholesaleLastPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                wholesaleLastPrice = checked;
            }
        });
        wholesaleReceiverDiscountToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                wholesaleReceiverDiscount = checked;
            }
        });
        addCoverCountToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                addCoverCount = checked;
            }
        });
        labelBluePrintToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                labelBluePrint = checked;
            }
        });
        scanUnitToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                scanUnit = checked;
            }
        });
        batchToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean checked){
                // Turning batch on forces addCover and its toggle on and locks that toggle, and a
                // toast says the scan popup is now switched on automatically. Turning batch off
                // only unlocks the toggle: addCover stays true until the user switches it off.
                isBatch = checked;
                if (isBatch){
                    addCover = true;
                    addCoverToggle.setToggleOn();
                    addCoverToggle.setEnabled(false);
                    showToast("开启批号功能后，将自动开启扫描弹框");
                } else {
                    addCoverToggle.setEnabled(true);
                }
            }
        });
    }
    
    /**
     * 点击设置机器码
     */
    public void onMachine_No(View view) {
        
    }
    
    /**
     * Opens the goods editor only when a network is available and the application is not
     * probational. If either check fails, the offline toast is shown and nothing opens.
     */
    public void onGoodsUpdate(View view) {
        // 判断是否可以修改商品信息
        if (!NetworkUtils.isNetworkAvailable(this) || BaseApplication.getInstance().isProbational()) {
            // 不能修改
            showToast("现在处于离线状态，无法修改");
            return;
        }
        startActivityWithAnimation(ModifyGoodsActivity.class);
    }
    
    /**
     * Uses the same guard and toast as onGoodsUpdate, then opens the barcode editor.
     */
    public void onBarcode(View view) {
        // 判断是否可以修改商品信息
        if (!NetworkUtils.isNetworkAvailable(this) || BaseApplication.getInstance().isProbational()) {
            // 不能修改
            showToast("现在处于离线状态，无法修改");
            return;
        }
        startActivityWithAnimation(ModifyBarcodeActivity.class);
    }
    
    public void onPrint(View view) {
        
    }
    
    /**
     * 选择默认仓库
     */
    public void onBranch(View view) {
        // Passes isFirst as false. The chosen branch comes back to onActivityResult under request
        // 6001 as the branch extra.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFirst", false);
        startActivityForResultWithAnimation(StorageListActivity.class, bundle, 6001);
    }
    
    /**
     * 选择默认结算方式
     */
    public void onPay(View view) {
        // Sends no extras; the chosen payment returns under request 6002 as the other extra.
        startActivityForResultWithAnimation(PayListActivity.class, null, 6002);
    }
    
    /**
     * 选择默认会员
     */
    public void onMember(View view) {
        Bundle bundle = new Bundle();
        // The same list screen serves members and suppliers, told apart by type C here and type S
        // in onSupply. Both return a supcust extra, so only the request code, 6003 or 6004,
        // decides which default is replaced.
        bundle.putString("type", "C");
        startActivityForResultWithAnimation(SupplyCustomerListActivity.class, bundle, 6003);
    }
    
    /**
     * 选择默认供应商
     */
    public void onSupply(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "S");
        startActivityForResultWithAnimation(SupplyCustomerListActivity.class, bundle, 6004);
    }
    
    /**
     * 修改密码
     */
    public void onModifyPwd(View view) {
        // Validation runs in the positive button's handler. An AlertDialog closes after a button
        // handler runs, so after any error toast the user must open the dialog again.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = View.inflate(getActivity(), R.layout.dialog_modify_password, null);
        final EditText oldPwdInput = (EditText) dialogView.findViewById(R.id.et_old_pwd);
        final EditText newPwdInput = (EditText) dialogView.findViewById(R.id.et_new_pwd);
        final EditText againPwdInput = (EditText) dialogView.findViewById(R.id.et_again_pwd);
        
        builder.setView(dialogView).setTitle("修改操作密码").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All three inputs are trimmed, so surrounding spaces never become part of the
                // password.
                String oldPwd = oldPwdInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                String againPwd = againPwdInput.getText().toString().trim();
                String password = BaseApplication.getInstance().getSettings().getString("SP_DELETE_PASSWORD");
                // Checks run in this order: any blank field, then a mismatch between the new and
                // repeated entries, then the MD5 of the old entry against the stored hash. For
                // example, old abc, new 123 and repeat 124 give the mismatch toast without the old
                // password ever being checked.
                if (!oldPwd.isEmpty() && !againPwd.isEmpty() && !newPwd.isEmpty()){
                    if (!newPwd.equals(againPwd)){
                        showToast("两次密码输入不一致");
                    } else {
                        if (!Md5Util.md5(oldPwd).equals(password)){
                            showToast("原密码错误");
                        } else {
                            // Stores the MD5 of the new password immediately, independently of the
                            // Save button and onSubmit.
                            BaseApplication.getInstance().getSettings().putString("SP_DELETE_PASSWORD", Md5Util.md5(newPwd));
                            showToast("修改成功");
                        }
                    }
                } else {
                    showToast("密码不可为空");
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setFlags(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
    
    /**
     * Writes only when the machine number passes the length check; otherwise nothing is saved,
     * including the toggle states.
     */
    @Override
    public void onSubmit(View view){
        // Only the length is checked, and on the trimmed text. "01" is refused, "0001" passes,
        // and the value is saved trimmed.
        if (machineNoView.getText().toString().trim().length() < 3) {
            showToast("请输入三位数的机器编码！");
        } else {
            // Each key written here mirrors a read in loadSettings; renaming one side alone would
            // orphan the stored value.
            prefs.putBoolean("SP_MODIFY_MONEY", modifyMoney);
            prefs.putBoolean("SP_MODIFY_COUNT", modifyCount);
            prefs.putBoolean("SP_ADD_PRODUCT", addProduct);
            prefs.putBoolean("SP_SEE_QUANTITY", seeQuantity);
            prefs.putBoolean("SP_BILL_COUNT", billCount);
            prefs.putBoolean("SP_PRINT_CODE", printCode);
            prefs.putBoolean("SP_ADD_COVER", addCover);
            prefs.putBoolean("TB_PRINT_NUMBER", printNumber);
            prefs.putBoolean("SP_LATEST_PRICE", latestPrice);
            prefs.putBoolean("SP_MUST_REFBILL", mustRefBill);
            prefs.putBoolean("SP_PURCHASE_LASTPRICE", purchaseLastPrice);
            prefs.putBoolean("SP_WHOLESALE_LASTPRICE", wholesaleLastPrice);
            prefs.putBoolean("SP_WHOLESALE_RECEIVER_DISCOUNT", wholesaleReceiverDiscount);
            prefs.putBoolean("SP_ADD_COVER_COUNT", addCoverCount);
            prefs.putBoolean("SP_LABEL_BLUE_PRINT", labelBluePrint);
            prefs.putBoolean("SP_SCAN_UNIT", scanUnit);
            prefs.putBoolean("SP_IS_BATCH", isBatch);
            prefs.putString("SP_DEFAULT_STORAGE_NO", defaultBranch.getBranch_no());
            prefs.putString("SP_DEFAULT_STORAGE_NAME", defaultBranch.getBranch_name());
            // The payment number is taken from the remark of the Other object, while the name
            // comes from getName.
            prefs.putString("SP_DEFAULT_PAY_NO", defaultPay.getRemark());
            prefs.putString("SP_DEFAULT_PAY_NAME", defaultPay.getName());
            prefs.putString("SP_DEFAULT_SUPPLY_NO", defaultSupply.getSupcust_no());
            prefs.putString("SP_DEFAULT_SUPPLY_NAME", defaultSupply.getSupcust_name());
            prefs.putString("SP_DEFAULT_MEMBER_NO", defaultMember.getSupcust_no());
            prefs.putString("SP_DEFAULT_MEMBER_NAME", defaultMember.getSupcust_name());
            // Saves the trimmed text, the same value that the length check measured.
            prefs.putString("MACHINE_NO", machineNoView.getText().toString().trim());
            // Hands the defaults to the application so that other screens reading it see them
            // without reloading prefs, and so the next loadSettings starts from these objects.
            BaseApplication.getInstance().setBranch(defaultBranch);
            BaseApplication.getInstance().setOther(defaultPay);
            BaseApplication.getInstance().setSupcust(defaultSupply);
            BaseApplication.getInstance().setMemberSupcust(defaultMember);
            showToastRes(R.string.toast_save_success);
        }
    }
    
    /**
     * Only RESULT_OK results are used. A cancelled picker keeps the previous default and its
     * label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == 6001){
                // The returned branch replaces defaultBranch entirely; it reaches prefs only when
                // onSubmit runs.
                defaultBranch = data.getParcelableExtra("branch");
                storageView.setText(defaultBranch.getBranch_name());
            }
            if (requestCode == 6002){
                defaultPay = data.getParcelableExtra("other");
                paymentView.setText(defaultPay.getName());
            }
            if (requestCode == 6003){
                // Requests 6003 and 6004 read the same supcust extra; the request code alone
                // routes it to the member or the supplier default.
                defaultMember = data.getParcelableExtra("supcust");
                memberView.setText(defaultMember.getSupcust_name());
            }
            if (requestCode == 6004){
                defaultSupply = data.getParcelableExtra("supcust");
                supplyView.setText(defaultSupply.getSupcust_name());
            }
        }
    }
}
