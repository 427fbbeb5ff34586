/*
 * Lets the user set up seven barcode formats, numbered 0 to 6, each with an on/off toggle, a tag
 * and a money and/or weight accuracy. Format 6 also takes free-form digit positions. onCreate
 * binds the views, attaches toggle listeners that show or hide each format's panel, then restores
 * saved state from a JSON array stored under the settings key SP_FRESH_SETTING. On submit, the
 * inputs become a list of seven FreshCode objects and are checked for duplicate tags, empty fields
 * and a reserved total length. Only when every check passes is the list written back under the
 * same key and the screen closed.
 */
package com.jalnevel.sale.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.FreshCode;
import com.jalnevel.tianmei.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Each format's enabled flag lives in its own boolean field, and submitAction reads these flags
 * rather than the toggles. They start false and change only in loadSettings and the toggle
 * listeners.
 */
public class FreshSettingActivity extends BaseActivity {

    /**
     * One toggle per format, where the index matches the FreshCode id and the ll_settingN panel it
     * shows or hides.
     */
    private ToggleButton toggleFresh0;
    private ToggleButton toggleFresh1;
    private ToggleButton toggleFresh2;
    private ToggleButton toggleFresh3;
    private ToggleButton toggleFresh4;
    private ToggleButton toggleFresh5;
    private ToggleButton toggleFresh6;

    /**
     * Format 0 has only a money accuracy input, so its weight accuracy is always saved as -1.
     */
    private boolean enabledFresh0;
    private EditText tagInput0;
    private EditText moneyInput0;

    /**
     * Format 1 has only a weight accuracy input, so its money accuracy is always saved as -1.
     */
    private boolean enabledFresh1;
    private EditText tagInput1;
    private EditText weightInput1;

    /**
     * Formats 2 to 5 share one shape: a tag, a money accuracy and a weight accuracy.
     */
    private boolean enabledFresh2;
    private EditText tagInput2;
    private EditText moneyInput2;
    private EditText weightInput2;

    private boolean enabledFresh3;
    private EditText tagInput3;
    private EditText moneyInput3;
    private EditText weightInput3;

    private boolean enabledFresh4;
    private EditText tagInput4;
    private EditText moneyInput4;
    private EditText weightInput4;

    private boolean enabledFresh5;
    private EditText tagInput5;
    private EditText moneyInput5;
    private EditText weightInput5;

    // 自定义条码
    private boolean enabledFresh6;
    private EditText tagInput6;
    private EditText moneyInput6;
    private EditText weightInput6;
    /**
     * Digit-layout inputs used only by format 6. On save they are packed into
     * FreshCode.OtherFreshCode through parseLength, so an empty field becomes 0.
     */
    private EditText otherLengthInput;
    private EditText otherBarcodeLengthInput;
    private EditText otherWeightStartInput;
    private EditText otherWeightLengthInput;
    private EditText otherUnitPriceStartInput;
    private EditText otherUnitPriceLengthInput;
    private EditText otherMoneyStartInput;
    private EditText otherMoneyLengthInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before bindToggleListeners and loadSettings, because both dereference
        // the fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fresh_setting);
        setTopBarTitle("条码设置");
        setSubmitText("保存");
        bindViews();
        bindToggleListeners();
        loadSettings();
    }

    private void loadSettings() {
        // Nothing is restored when the stored string is empty or missing. Every flag then stays
        // false, and no panel is made visible here.
        String freshSetting = BaseApplication.getInstance().getSettings().getString("SP_FRESH_SETTING");
        if (!TextUtils.isEmpty(freshSetting)) {
            List<FreshCode> freshCodes = JSON.parseArray(freshSetting, FreshCode.class);
            // Entries are matched by id, not by position, so the order of the stored array does
            // not matter. An id outside 0 to 6 falls through the switch and is ignored, and a
            // missing id leaves that format as it was.
            for (FreshCode freshCode : freshCodes) {
                switch (freshCode.getId()) {
                    case 0:
                        enabledFresh0 = freshCode.isChoose();
                        // Only the on state is pushed to the view, together with making the
                        // matching panel visible. A stored false leaves the toggle and panel
                        // untouched, while the flag is still set from the stored value.
                        if (enabledFresh0) {
                            toggleFresh0.setToggleOn();
                            findViewById(R.id.ll_setting0).setVisibility(View.VISIBLE);
                        }
                        tagInput0.setText(freshCode.getTag());
                        // formatAccuracy turns the -1 stored for an empty field back into empty
                        // text, so an untouched field reloads as blank rather than as -1.
                        moneyInput0.setText(formatAccuracy(freshCode.getMoneyAccuracy()));
                        break;
                    case 1:
                        enabledFresh1 = freshCode.isChoose();
                        if (enabledFresh1) {
                            toggleFresh1.setToggleOn();
                            findViewById(R.id.ll_setting1).setVisibility(View.VISIBLE);
                        }
                        tagInput1.setText(freshCode.getTag());
                        weightInput1.setText(formatAccuracy(freshCode.getWeightAccuracy()));
                        break;
                    case 2:
                        enabledFresh2 = freshCode.isChoose();
                        if (enabledFresh2) {
                            toggleFresh2.setToggleOn();
                            findViewById(R.id.ll_setting2).setVisibility(View.VISIBLE);
                        }
                        tagInput2.setText(freshCode.getTag());
                        moneyInput2.setText(formatAccuracy(freshCode.getMoneyAccuracy()));
                        weightInput2.setText(formatAccuracy(freshCode.getWeightAccuracy()));
                        break;
                    case 3:
                        enabledFresh3 = freshCode.isChoose();
                        if (enabledFresh3) {
                            toggleFresh3.setToggleOn();
                            findViewById(R.id.ll_setting3).setVisibility(View.VISIBLE);
                        }
                        tagInput3.setText(freshCode.getTag());
                        moneyInput3.setText(formatAccuracy(freshCode.getMoneyAccuracy()));
                        weightInput3.setText(formatAccuracy(freshCode.getWeightAccuracy()));
                        break;
                    case 4:
                        enabledFresh4 = freshCode.isChoose();
                        if (enabledFresh4) {
                            toggleFresh4.setToggleOn();
                            findViewById(R.id.ll_setting4).setVisibility(View.VISIBLE);
                        }
                        tagInput4.setText(freshCode.getTag());
                        moneyInput4.setText(formatAccuracy(freshCode.getMoneyAccuracy()));
                        weightInput4.setText(formatAccuracy(freshCode.getWeightAccuracy()));
                        break;
                    case 5:
                        enabledFresh5 = freshCode.isChoose();
                        if (enabledFresh5) {
                            toggleFresh5.setToggleOn();
                            findViewById(R.id.ll_setting5).setVisibility(View.VISIBLE);
                        }
                        tagInput5.setText(freshCode.getTag());
                        moneyInput5.setText(formatAccuracy(freshCode.getMoneyAccuracy()));
                        weightInput5.setText(formatAccuracy(freshCode.getWeightAccuracy()));
                        break;
                    case 6:
                        enabledFresh6 = freshCode.isChoose();
                        if (enabledFresh6) {
                            toggleFresh6.setToggleOn();
                            findViewById(R.id.ll_setting6).setVisibility(View.VISIBLE);
                        }
                        tagInput6.setText(freshCode.getTag());
                        moneyInput6.setText(formatAccuracy(freshCode.getMoneyAccuracy()));
                        weightInput6.setText(formatAccuracy(freshCode.getWeightAccuracy()));
                        // Layout values come back through String.valueOf. A length saved as 0 from
                        // an empty field therefore reloads as the text 0, not as blank.
                        if (freshCode.getOtherFreshCode() != null) {
                            otherLengthInput.setText(String.valueOf(freshCode.getOtherFreshCode().getLength()));
                            otherBarcodeLengthInput.setText(String.valueOf(freshCode.getOtherFreshCode().getBarcodeLength()));
                            otherWeightStartInput.setText(String.valueOf(freshCode.getOtherFreshCode().getWeightStart()));
                            otherWeightLengthInput.setText(String.valueOf(freshCode.getOtherFreshCode().getWeightLength()));
                            otherUnitPriceStartInput.setText(String.valueOf(freshCode.getOtherFreshCode().getUnitPriceStart()));
                            otherUnitPriceLengthInput.setText(String.valueOf(freshCode.getOtherFreshCode().getUnitPriceLength()));
                            otherMoneyStartInput.setText(String.valueOf(freshCode.getOtherFreshCode().getMoneyStart()));
                            otherMoneyLengthInput.setText(String.valueOf(freshCode.getOtherFreshCode().getMoneyLength()));
                        }
                        break;
                }
            }
        }
    }

    /**
     * 获取控件
     */
    private void bindViews() {
        toggleFresh0 = findViewById(R.id.tb_fresh_0);
        toggleFresh1 = findViewById(R.id.tb_fresh_1);
        toggleFresh2 = findViewById(R.id.tb_fresh_2);
        toggleFresh3 = findViewById(R.id.tb_fresh_3);
        toggleFresh4 = findViewById(R.id.tb_fresh_4);
        toggleFresh5 = findViewById(R.id.tb_fresh_5);
        toggleFresh6 = findViewById(R.id.tb_fresh_6);

        tagInput0 = findViewById(R.id.et_fresh0_tag);
        tagInput1 = findViewById(R.id.et_fresh1_tag);
        tagInput2 = findViewById(R.id.et_fresh2_tag);
        tagInput3 = findViewById(R.id.et_fresh3_tag);
        tagInput4 = findViewById(R.id.et_fresh4_tag);
        tagInput5 = findViewById(R.id.et_fresh5_tag);
        tagInput6 = findViewById(R.id.et_fresh6_tag);

        // No money input is bound for format 1 and no weight input for format 0, matching the
        // values each of those formats saves.
        moneyInput0 = findViewById(R.id.et_fresh0_money);
        moneyInput2 = findViewById(R.id.et_fresh2_money);
        moneyInput3 = findViewById(R.id.et_fresh3_money);
        moneyInput4 = findViewById(R.id.et_fresh4_money);
        moneyInput5 = findViewById(R.id.et_fresh5_money);
        moneyInput6 = findViewById(R.id.et_fresh6_money);

        weightInput1 = findViewById(R.id.et_fresh1_weight);
        weightInput2 = findViewById(R.id.et_fresh2_weight);
        weightInput3 = findViewById(R.id.et_fresh3_weight);
        weightInput4 = findViewById(R.id.et_fresh4_weight);
        weightInput5 = findViewById(R.id.et_fresh5_weight);
        weightInput6 = findViewById(R.id.et_fresh6_weight);

        otherLengthInput = findViewById(R.id.et_fresh6_length);
        otherBarcodeLengthInput = findViewById(R.id.et_fresh6_barcode_length);
        otherWeightStartInput = findViewById(R.id.et_fresh6_weight_start);
        otherWeightLengthInput = findViewById(R.id.et_fresh6_weight_length);
        otherUnitPriceStartInput = findViewById(R.id.et_fresh6_unitPrice_start);
        otherUnitPriceLengthInput = findViewById(R.id.et_fresh6_unitPrice_length);
        otherMoneyStartInput = findViewById(R.id.et_fresh6_money_start);
        otherMoneyLengthInput = findViewById(R.id.et_fresh6_money_length);
    }

    /**
     * 开关切换时显示或隐藏对应的设置面板
     */
    private void bindToggleListeners() {
        // Each listener keeps its enabled flag in step with the toggle. It shows the panel when on
        // and hides it with GONE when off, so the panel takes no layout space. Toggles 1 to 6
        // follow the same pattern.
        toggleFresh0.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                enabledFresh0 = on;
                if (enabledFresh0) {
                    findViewById(R.id.ll_setting0).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_setting0).setVisibility(View.GONE);
                }
            }
        });
        toggleFresh1.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                enabledFresh1 = on;
                if (enabledFresh1) {
                    findViewById(R.id.ll_setting1).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_setting1).setVisibility(View.GONE);
                }
            }
        });
        toggleFresh2.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                enabledFresh2 = on;
                if (enabledFresh2) {
                    findViewById(R.id.ll_setting2).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_setting2).setVisibility(View.GONE);
                }
            }
        });
        toggleFresh3.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                enabledFresh3 = on;
                if (enabledFresh3) {
                    findViewById(R.id.ll_setting3).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_setting3).setVisibility(View.GONE);
                }
            }
        });
        toggleFresh4.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                enabledFresh4 = on;
                if (enabledFresh4) {
                    findViewById(R.id.ll_setting4).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_setting4).setVisibility(View.GONE);
                }
            }
        });
        toggleFresh5.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                enabledFresh5 = on;
                if (enabledFresh5) {
                    findViewById(R.id.ll_setting5).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_setting5).setVisibility(View.GONE);
                }
            }
        });
        toggleFresh6.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                enabledFresh6 = on;
                if (enabledFresh6) {
                    findViewById(R.id.ll_setting6).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_setting6).setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 保存设置
     */
    @Override
    protected void submitAction() {
        // All seven formats are collected whether enabled or not, so the saved array always holds
        // ids 0 to 6. Disabled formats also keep their tag and accuracy text for the next load.
        super.submitAction();
        List<FreshCode> freshCodes = new ArrayList<>();
        freshCodes.add(new FreshCode(0, enabledFresh0, tagInput0.getText().toString(), parseAccuracy(moneyInput0.getText().toString()), -1));
        freshCodes.add(new FreshCode(1, enabledFresh1, tagInput1.getText().toString(), -1, parseAccuracy(weightInput1.getText().toString())));
        freshCodes.add(new FreshCode(2, enabledFresh2, tagInput2.getText().toString(), parseAccuracy(moneyInput2.getText().toString()), parseAccuracy(weightInput2.getText().toString())));
        freshCodes.add(new FreshCode(3, enabledFresh3, tagInput3.getText().toString(), parseAccuracy(moneyInput3.getText().toString()), parseAccuracy(weightInput3.getText().toString())));
        freshCodes.add(new FreshCode(4, enabledFresh4, tagInput4.getText().toString(), parseAccuracy(moneyInput4.getText().toString()), parseAccuracy(weightInput4.getText().toString())));
        freshCodes.add(new FreshCode(5, enabledFresh5, tagInput5.getText().toString(), parseAccuracy(moneyInput5.getText().toString()), parseAccuracy(weightInput5.getText().toString())));
        // Format 6 is the only entry built with the extra OtherFreshCode argument. Its eight
        // layout numbers are taken as entered, with empty fields becoming 0.
        freshCodes.add(new FreshCode(6, enabledFresh6, tagInput6.getText().toString(), parseAccuracy(moneyInput6.getText().toString()), parseAccuracy(weightInput6.getText().toString()), new FreshCode.OtherFreshCode(
                parseLength(otherLengthInput.getText().toString()),
                parseLength(otherBarcodeLengthInput.getText().toString()),
                parseLength(otherWeightStartInput.getText().toString()),
                parseLength(otherWeightLengthInput.getText().toString()),
                parseLength(otherUnitPriceStartInput.getText().toString()),
                parseLength(otherUnitPriceLengthInput.getText().toString()),
                parseLength(otherMoneyStartInput.getText().toString()),
                parseLength(otherMoneyLengthInput.getText().toString()))
        ));
        // 校验
        if (enabledFresh0 && enabledFresh1 && tagInput0.getText().toString().equals(tagInput1.getText().toString())) {
            // Formats 0 and 1 are compared only with each other, since hasDuplicateTag skips them.
            // When both are on with the same tag text, for example 20 in each, this message is
            // shown and nothing is saved.
            showToast("条码长度相同时，条码标识不可相同");
        } else if (hasDuplicateTag(freshCodes)) {
            // hasDuplicateTag covers formats 2 to 5. The checks run in this order, so a duplicate
            // tag is reported before any empty field is.
            showToast("条码长度相同时，条码标识不可相同");
        } else if (hasEmptyTagOrAccuracy(freshCodes)) {
            // Reached only when no duplicate was found. Any enabled format with an empty tag or an
            // empty required accuracy blocks the save.
            showToast("条码标识和精度不可为空");
        } else {
        // The format 6 checks run only when it is enabled and after the shared checks pass. Each
        // failure returns before the write, leaving the stored settings as they were.
        if (enabledFresh6) {
            if (TextUtils.isEmpty(otherLengthInput.getText().toString())) {
                showToast("条码总长不可为空");
                return;
            } else if (TextUtils.isEmpty(otherBarcodeLengthInput.getText().toString())) {
                showToast("货号长度不可为空");
                return;
            } else if (parseLength(otherLengthInput.getText().toString()) == 13 || parseLength(otherLengthInput.getText().toString()) == 18) {
                showToast("条码总长为13或18位时，请直接选用以上选项");
                return;
            }
        }
            // 保存
        BaseApplication.getInstance().getSettings().putString("SP_FRESH_SETTING", JSON.toJSONString(freshCodes));
        showToast("保存成功");
        finishWithAnimation();
        }
    }

    /**
     * 校验重复性
     */
    private boolean hasDuplicateTag(List<FreshCode> freshCodes) {
        // Only enabled formats with ids 2 to 5 take part, because ids 0, 1 and 6 are skipped in
        // both loops. Each pair is visited twice, once in each order, and the first equal pair
        // returns true. For example, formats 2 and 4 both on with tag 28 give true, but with
        // format 4 off the result is false. Tags are compared as exact text, so 28 and 028 differ.
        for (FreshCode freshCode : freshCodes) {
            if (freshCode.getId() == 0 || freshCode.getId() == 1 || freshCode.getId() == 6) {
                continue;
            }
            if (!freshCode.isChoose()) {
                continue;
            }
            for (FreshCode freshCode2 : freshCodes) {
                if (freshCode2.getId() == 0 || freshCode2.getId() == 1 || freshCode2.getId() == 6) {
                    continue;
                }
                if (!freshCode2.isChoose()) {
                    continue;
                }
                // Skips comparing an entry with itself, which would otherwise always match and
                // return true.
                if (freshCode.getId() == freshCode2.getId()) {
                    continue;
                }
                if (freshCode.getTag().equals(freshCode2.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 校验是否有为空的标识或精度
     */
    private boolean hasEmptyTagOrAccuracy(List<FreshCode> freshCodes) {
        // Disabled formats are skipped entirely, so their empty fields never block a save.
        for (FreshCode freshCode : freshCodes) {
            if (!freshCode.isChoose()) {
                continue;
            }
            if (TextUtils.isEmpty(freshCode.getTag())) {
                return true;
            }
            // The -1 from parseAccuracy marks an empty accuracy field. Format 0 needs only its
            // money accuracy and format 1 only its weight accuracy, matching the fixed -1 each is
            // built with for the other. Every other id, including 6, needs both. For example,
            // format 3 on with money 2 and weight blank has weight -1, so the method returns true.
            if (freshCode.getId() == 0) {
                if (freshCode.getMoneyAccuracy() == -1) {
                    return true;
                }
            } else if (freshCode.getId() == 1) {
                if (freshCode.getWeightAccuracy() == -1) {
                    return true;
                }
            } else {
                if (freshCode.getMoneyAccuracy() == -1 || freshCode.getWeightAccuracy() == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 解析精度
     */
    private int parseAccuracy(String text) {
        // Empty text becomes -1 so that validation can tell a blank field apart from an entered 0.
        // formatAccuracy reverses this on load.
        return !TextUtils.isEmpty(text) ? Integer.valueOf(text) : -1;
    }

    /**
     * 格式化精度
     */
    private String formatAccuracy(int accuracy) {
        // This is the inverse of parseAccuracy: -1 shows as blank and any other value as its
        // decimal text. An entered 0 therefore survives a save and reload as 0.
        return accuracy == -1 ? "" : String.valueOf(accuracy);
    }

    /**
     * 解析长度
     */
    private int parseLength(String text) {
        // Unlike parseAccuracy, this returns 0 for empty text, not -1. The format 6 checks in
        // submitAction therefore test emptiness on the raw text rather than on this value.
        return !TextUtils.isEmpty(text) ? Integer.valueOf(text) : 0;
    }
}
