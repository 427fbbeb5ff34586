/*
 * Provides a password-protected advanced-settings screen that keeps on/off flags, a barcode type,
 * two precision choices and a code number in PrefStore. onCreate reads every stored value into
 * fields, shows them on the toggles and text views, and then calls initListeners so that later
 * user changes update those same fields. The list-dialog handlers change the index fields, and
 * onSure compares the typed password by hash before it shows the options layout and sets the save
 * label. submitAction writes every field back under the same keys it was read from, then closes
 * the screen, so nothing is saved before that call.
 */
package com.jalnevel.sale.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.Md5Util;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;
import com.zcw.togglebutton.ToggleButton;

/**
 * Uses the base activity for the top bar, the submit button (setSubmitText and the submitAction
 * override), toasts, animated navigation and daoSession.
 */
public class SupperSettingActivity extends BaseActivity {

    /**
     * passwordEdit holds the unlock password; numberEdit holds the code number, and its text is
     * read directly when saving.
     */
    private EditText passwordEdit, numberEdit;
    /**
     * Each toggle mirrors the boolean field with the matching name declared below, and its
     * listener in initListeners copies the new state into that field.
     */
    private ToggleButton showInPriceToggle, freshToggle, purchaseInPriceToggle, receiverBackInPriceToggle, purchaseOutPriceToggle,
            receiverBackOutPriceToggle, supplierToggle, purchaseNoInPriceToggle, receiverBackNoInPriceToggle,
            purchaseNoOutPriceToggle, receiverBackNoOutPriceToggle, autoStartToggle,limitAppToggle, userRightToggle,
            deleteBillsToggle, wholesalePriceToggle,barcodeComprisePriceTagToggle, modifyProductExpirToggle, checkBatchToggle;
    private TextView precisionMoneyText, precisionWeightText, typeText;
    private LinearLayout passwordLayout, chooseLayout;
    /**
     * These are working copies of the stored flags. They change only in memory while the screen is
     * open, and submitAction alone writes them back, so closing without saving drops every edit.
     */
    private boolean showInPrice, isFresh, showPurchaseInPrice, showReceiverBackInPrice, showPurchaseOutPrice, showReceiverBackOutPrice,
             supplierSelect, purchaseNoInPrice, receiverBackNoInPrice, purchaseNoOutPrice,
            receiverBackNoOutPrice, autoStart, limitApp, userRight, deleteBills, wholesalePrice,  barcodeComprisePriceTag,
            modifyProductExpir, checkBatch;
    /**
     * codeType is a 0-based index into codeTypeOptions. precisionMoney and precisionWeight are
     * stored 1-based, so their option index is the value minus one.
     */
    private int codeType, precisionMoney, precisionWeight;
    /**
     * Holds the stored code number, which is used only to fill numberEdit when the screen opens.
     */
    private String codeNumber;
    /**
     * These label arrays come from resources, and the dialogs and the initial text views index
     * into them.
     */
    private String[] codeTypeOptions, precisionMoneyOptions, precisionWeightOptions;
    /**
     * The shared settings store from the application, used for both loading and saving.
     */
    private PrefStore preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would find
        // nothing.
        setContentView(R.layout.activity_supper_setting);
        setTopBarTitle(getString(R.string.menu_setting_supper));
        passwordEdit = (EditText) findViewById(R.id.et_password);
        numberEdit = (EditText) findViewById(R.id.et_number);
        showInPriceToggle = (ToggleButton) findViewById(R.id.tb_inprice);
        freshToggle = (ToggleButton) findViewById(R.id.tb_fresh);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
        precisionMoneyText = (TextView) findViewById(R.id.tv_precisionMoney);
        precisionWeightText = (TextView) findViewById(R.id.tv_precisionWeight);
        typeText = (TextView) findViewById(R.id.tv_type);
        purchaseInPriceToggle = (ToggleButton) findViewById(R.id.tb_purchase_inprice);
        receiverBackInPriceToggle = (ToggleButton) findViewById(R.id.tb_receiver_back_inprice);
        purchaseOutPriceToggle = (ToggleButton) findViewById(R.id.tb_purchase_outprice);
        receiverBackOutPriceToggle = (ToggleButton) findViewById(R.id.tb_receiver_back_outprice);
        supplierToggle = (ToggleButton) findViewById(R.id.tb_supplier);
        purchaseNoInPriceToggle = (ToggleButton) findViewById(R.id.tb_purchase_no_inprice);
        receiverBackNoInPriceToggle = (ToggleButton) findViewById(R.id.tb_receiver_back_no_inprice);
        purchaseNoOutPriceToggle = (ToggleButton) findViewById(R.id.tb_purchase_no_outprice);
        receiverBackNoOutPriceToggle = (ToggleButton) findViewById(R.id.tb_receiver_back_no_outprice);
        autoStartToggle = (ToggleButton) findViewById(R.id.tb_auto_start);
        limitAppToggle = (ToggleButton) findViewById(R.id.tb_limit_app);
        userRightToggle = (ToggleButton) findViewById(R.id.tb_user_right);
        deleteBillsToggle = (ToggleButton) findViewById(R.id.tb_delete_bills);
        wholesalePriceToggle = (ToggleButton) findViewById(R.id.tb_wholesale_price);
        barcodeComprisePriceTagToggle = (ToggleButton) findViewById(R.id.tb_barocde_comprise_tag);
        modifyProductExpirToggle = (ToggleButton) findViewById(R.id.tb_modify_product_expir);
        checkBatchToggle = (ToggleButton) findViewById(R.id.tb_batch);

        // Each key read here is written back under the same spelling in submitAction. Renaming a
        // key in only one place would split the setting into two entries.
        preferences = BaseApplication.getInstance().getSettings();
        showInPrice = preferences.getBoolean("SP_PSHOW_INPRICE",false);
        isFresh = preferences.getBoolean("SP_IS_FRESH",false);
        codeType = preferences.getInt("SP_CODE_TYPE");
        precisionMoney = preferences.getInt("SP_PRECISION_MONEY");
        precisionWeight = preferences.getInt("SP_PRECISION_WEIGHT");
        codeNumber = preferences.getString("SP_CODE_NUMBER");
        // The four "show price" flags default to true when they have never been stored, while the
        // other flags default to false.
        showPurchaseInPrice = preferences.getBoolean("SP_SHOW_PURCHASE_INPRICE",true);
        showReceiverBackInPrice = preferences.getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE",true);
        showPurchaseOutPrice = preferences.getBoolean("SP_SHOW_PURCHASE_OUTPRICE",true);
        showReceiverBackOutPrice = preferences.getBoolean("SP_SHOW_RECEIVER_BACK_OUTPRICE",true);
        supplierSelect = preferences.getBoolean("SP_SUPPLIER_SELECT",false);
        purchaseNoInPrice = preferences.getBoolean("SP_PURCHASE_NO_INPRICE",false);
        receiverBackNoInPrice = preferences.getBoolean("SP_RECEIVER_BACK_NO_INPRICE",false);
        purchaseNoOutPrice = preferences.getBoolean("SP_PURCHASE_NO_OUTPRICE",false);
        receiverBackNoOutPrice = preferences.getBoolean("SP_RECEIVER_BACK_NO_OUTPRICE",false);
        barcodeComprisePriceTag = preferences.getBoolean("SP_IS_BARCODE_COMPRISE_TAG",false);
        autoStart = preferences.getBoolean("SP_AUTO_START",false);
        limitApp = preferences.getBoolean("SP_LIMIT_APP",false);
        userRight = preferences.getBoolean("SP_USER_RIGHT",false);
        deleteBills = preferences.getBoolean("SP_DELETE_BILLS",false);
        wholesalePrice = preferences.getBoolean("SP_WHOLESALE_PRICE",false);
        modifyProductExpir = preferences.getBoolean("SP_MODIFY_PRODUCT_EXPIR",false);
        checkBatch = preferences.getBoolean("SP_CHECK_BATCH",false);
        // The option arrays must be loaded before the text views below index into them.
        codeTypeOptions = getResources().getStringArray(R.array.code_type);
        precisionMoneyOptions = getResources().getStringArray(R.array.precision_money);
        precisionWeightOptions = getResources().getStringArray(R.array.precision_weigth);
        // Each block sets a toggle to its stored value. This runs before initListeners is called,
        // so these initial settings are made while no change listener is attached yet.
        if (showInPrice) {
            showInPriceToggle.setToggleOn();
        } else {
            showInPriceToggle.setToggleOff();
        }
        if (showPurchaseInPrice) {
            purchaseInPriceToggle.setToggleOn();
        } else {
            purchaseInPriceToggle.setToggleOff();
        }
        if (showReceiverBackInPrice) {
            receiverBackInPriceToggle.setToggleOn();
        } else {
            receiverBackInPriceToggle.setToggleOff();
        }
        if (showPurchaseOutPrice) {
            purchaseOutPriceToggle.setToggleOn();
        } else {
            purchaseOutPriceToggle.setToggleOff();
        }
        if (showReceiverBackOutPrice) {
            receiverBackOutPriceToggle.setToggleOn();
        } else {
            receiverBackOutPriceToggle.setToggleOff();
        }
        if (purchaseNoInPrice) {
            purchaseNoInPriceToggle.setToggleOn();
        } else {
            purchaseNoInPriceToggle.setToggleOff();
        }
        if (receiverBackNoInPrice) {
            receiverBackNoInPriceToggle.setToggleOn();
        } else {
            receiverBackNoInPriceToggle.setToggleOff();
        }
        if (purchaseNoOutPrice) {
            purchaseNoOutPriceToggle.setToggleOn();
        } else {
            purchaseNoOutPriceToggle.setToggleOff();
        }
        if (receiverBackNoOutPrice) {
            receiverBackNoOutPriceToggle.setToggleOn();
        } else {
            receiverBackNoOutPriceToggle.setToggleOff();
        }
        if (supplierSelect) {
            supplierToggle.setToggleOn();
        } else {
            supplierToggle.setToggleOff();
        }
        if (autoStart) {
            autoStartToggle.setToggleOn();
        } else {
            autoStartToggle.setToggleOff();
        }
        if (limitApp) {
            limitAppToggle.setToggleOn();
        } else {
            limitAppToggle.setToggleOff();
        }
        if (userRight) {
            userRightToggle.setToggleOn();
        } else {
            userRightToggle.setToggleOff();
        }
        if (deleteBills) {
            deleteBillsToggle.setToggleOn();
        } else {
            deleteBillsToggle.setToggleOff();
        }
        if (wholesalePrice) {
            wholesalePriceToggle.setToggleOn();
        } else {
            wholesalePriceToggle.setToggleOff();
        }
        if (modifyProductExpir) {
            modifyProductExpirToggle.setToggleOn();
        } else {
            modifyProductExpirToggle.setToggleOff();
        }
        if (checkBatch) {
            checkBatchToggle.setToggleOn();
        } else {
            checkBatchToggle.setToggleOff();
        }
        // The fresh flag also sets whether the ll_fresh section is shown, the same rule the fresh
        // toggle's listener applies later.
        if (isFresh) {
            freshToggle.setToggleOn();
            findViewById(R.id.ll_fresh).setVisibility(View.VISIBLE);
        } else {
            freshToggle.setToggleOff();
            findViewById(R.id.ll_fresh).setVisibility(View.GONE);
        }
        if(barcodeComprisePriceTag){
            barcodeComprisePriceTagToggle.setToggleOn();
        }else {
            barcodeComprisePriceTagToggle.setToggleOff();
        }
        // A code type label is shown only for a non-negative stored index; otherwise the text view
        // keeps its layout default.
        if (codeType > -1) {
            typeText.setText(codeTypeOptions[codeType]);
        }
        // precision values are stored 1-based
        if (precisionMoney > -1) {
            // With a stored precision of 3, for example, this shows precisionMoneyOptions[2], the
            // same entry that picking index 2 in onPrecisionMoney saves.
            precisionMoneyText.setText(precisionMoneyOptions[precisionMoney - 1]);
        }
        if (precisionWeight > -1) {
            precisionWeightText.setText(precisionWeightOptions[precisionWeight - 1]);
        }
        // The text of numberEdit, not codeNumber, is what submitAction saves, so edits typed here
        // are kept.
        numberEdit.setText(codeNumber);
        initListeners();
    }

    /**
     * Attaches change listeners that copy each toggle's new state into its field. Three of them
     * add checks: the app-limit toggle depends on the stored SP_TYPE, the user-right toggle
     * depends on trial status and permission data, and the fresh toggle shows or hides ll_fresh.
     */
    private void initListeners() {

        showInPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                showInPrice = b;
            }
        });

        purchaseInPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                showPurchaseInPrice = b;
            }
        });

        receiverBackInPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                showReceiverBackInPrice = b;
            }
        });

        purchaseOutPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                showPurchaseOutPrice = b;
            }
        });

        receiverBackOutPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                showReceiverBackOutPrice = b;
            }
        });

        purchaseNoInPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                purchaseNoInPrice = b;
            }
        });

        receiverBackNoInPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                receiverBackNoInPrice = b;
            }
        });

        purchaseNoOutPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                purchaseNoOutPrice = b;
            }
        });

        receiverBackNoOutPriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                receiverBackNoOutPrice = b;
            }
        });

        autoStartToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                autoStart = b;
            }
        });

        limitAppToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                // The flag is accepted only when the stored SP_TYPE is exactly "A8". In that case
                // the activity result is set to 100, so the calling screen gets that code when
                // this one finishes.
                if("A8".equals(preferences.getString("SP_TYPE"))){
                    limitApp = b;
                    setResult(100);
                } else {
                    // For any other type, a toast says that 7S does not support this feature yet,
                    // the toggle is turned back off, and limitApp keeps its earlier value.
                    Toast.makeText(SupperSettingActivity.this, "7S暂时不支持此功能", Toast.LENGTH_SHORT).show();
                    limitAppToggle.setToggleOff();
                }
            }
        });

        userRightToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                // On a trial build, a toast says this option cannot be turned on in the trial
                // version, and userRight is left unchanged.
                if(BaseApplication.getInstance().isProbational()){
                    Toast.makeText(SupperSettingActivity.this, "试用版无法开启此项功能", Toast.LENGTH_SHORT).show();
                }else {
                    // The flag is accepted only when the user-right table has at least one row.
                    // Otherwise the toggle is switched back off, with a toast saying the
                    // permission table is empty.
                    if (daoSession.getUserRightDao().queryBuilder().list().size() > 0) {
                        userRight = b;
                    } else {
                        Toast.makeText(SupperSettingActivity.this, "权限表无数据，无法开启", Toast.LENGTH_SHORT).show();
                        userRightToggle.setToggleOff();
                    }
                }
            }
        });

        deleteBillsToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                deleteBills = b;
            }
        });

        wholesalePriceToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                wholesalePrice = b;
            }
        });

        supplierToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                supplierSelect = b;
            }
        });

        freshToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                // Turning fresh on reveals the ll_fresh section and then scrolls to the bottom so
                // that the section can be seen.
                if (b) {
                    findViewById(R.id.ll_fresh).setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_setting);
                    // The scroll is posted so that it runs after the layout pass has measured the
                    // newly visible section; scrolling at once could stop short of it.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    findViewById(R.id.ll_fresh).setVisibility(View.GONE);
                }
                // isFresh is set on both branches, after the visibility change.
                isFresh = b;
            }
        });

        barcodeComprisePriceTagToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                barcodeComprisePriceTag = b;
            }
        });

        modifyProductExpirToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                modifyProductExpir = b;
            }
        });

        checkBatchToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                checkBatch = b;
            }
        });
    }

    /**
     * Shows the barcode-type list. The chosen position is stored directly as a 0-based codeType,
     * and its label is shown right away.
     */
    public void onCodeType(View view) {
        DialogHelper.showListDialog(this, "条码类型", codeTypeOptions, new DialogHelper.ItemCallback() {
            @Override
            public void onItemSelect(int i) {
                typeText.setText(codeTypeOptions[i]);
                codeType = i;
            }
        });
    }

    /**
     * Shows the money-precision list. Choosing position i stores i+1, so the first entry saves 1
     * and the third saves 3, matching the minus one applied in onCreate.
     */
    public void onPrecisionMoney(View view) {
        DialogHelper.showListDialog(this, "金额精度", precisionMoneyOptions, new DialogHelper.ItemCallback() {
            @Override
            public void onItemSelect(int i) {
                precisionMoneyText.setText(precisionMoneyOptions[i]);
                precisionMoney = i+1;
            }
        });
    }

    /**
     * Works like onPrecisionMoney for weight: choosing position 0 stores 1, and onCreate later
     * shows index 0 again.
     */
    public void onPrecisionWeight(View view) {
        DialogHelper.showListDialog(this, "重量精度", precisionWeightOptions, new DialogHelper.ItemCallback() {
            @Override
            public void onItemSelect(int i) {
                precisionWeightText.setText(precisionWeightOptions[i]);
                precisionWeight = i+1;
            }
        });
    }

    /**
     * Opens the separate fresh settings screen; nothing in this activity is saved by doing so.
     */
    public void onFreshSetting(View view) {
        startActivityWithAnimation(FreshSettingActivity.class);
    }

    public void onSure(View view) {
        // the entered password is compared by its MD5 hash
        if ("26e71d0c9918d5c6b4745864fff12c69".equals(Md5Util.md5(passwordEdit.getText().toString()))) {
            // On a match, the submit button gets its save label, the keyboard is closed, and the
            // options layout replaces the password layout.
            setSubmitText(getString(R.string.app_button_save));
            GoodsDialogUtil.hideKeyboard(SupperSettingActivity.this);
            chooseLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
        } else {
            showToast("密码输入错误");
        }
    }

    @Override
    protected void submitAction() {
        preferences.putBoolean("SP_PSHOW_INPRICE",showInPrice);
        preferences.putBoolean("SP_IS_FRESH",isFresh);
        preferences.putBoolean("SP_IS_BARCODE_COMPRISE_TAG",barcodeComprisePriceTag);
        preferences.putBoolean("SP_SHOW_PURCHASE_INPRICE",showPurchaseInPrice);
        preferences.putBoolean("SP_SHOW_RECEIVER_BACK_INPRICE",showReceiverBackInPrice);
        preferences.putBoolean("SP_SHOW_PURCHASE_OUTPRICE",showPurchaseOutPrice);
        preferences.putBoolean("SP_SHOW_RECEIVER_BACK_OUTPRICE",showReceiverBackOutPrice);
        preferences.putBoolean("SP_PURCHASE_NO_INPRICE",purchaseNoInPrice);
        preferences.putBoolean("SP_RECEIVER_BACK_NO_INPRICE",receiverBackNoInPrice);
        preferences.putBoolean("SP_PURCHASE_NO_OUTPRICE",purchaseNoOutPrice);
        preferences.putBoolean("SP_RECEIVER_BACK_NO_OUTPRICE",receiverBackNoOutPrice);
        preferences.putBoolean("SP_SUPPLIER_SELECT",supplierSelect);
        preferences.putBoolean("SP_AUTO_START",autoStart);
        preferences.putBoolean("SP_LIMIT_APP",limitApp);
        preferences.putBoolean("SP_USER_RIGHT",userRight);
        preferences.putBoolean("SP_DELETE_BILLS",deleteBills);
        preferences.putBoolean("SP_WHOLESALE_PRICE",wholesalePrice);
        preferences.putBoolean("SP_MODIFY_PRODUCT_EXPIR",modifyProductExpir);
        preferences.putBoolean("SP_CHECK_BATCH",checkBatch);
        // These values are saved exactly as held: codeType as a 0-based index and both precision
        // values 1-based.
        preferences.putInt("SP_CODE_TYPE",codeType);
        preferences.putInt("SP_PRECISION_MONEY",precisionMoney);
        preferences.putInt("SP_PRECISION_WEIGHT",precisionWeight);
        preferences.putString("SP_CODE_NUMBER",numberEdit.getText().toString());
        showToast("保存成功");
        finishWithAnimation();
    }
}
