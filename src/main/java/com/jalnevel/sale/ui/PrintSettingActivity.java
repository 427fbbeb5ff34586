/*
 * Loads print preferences from the app's PrefStore into the form, tracks checkbox, toggle and
 * label choices in boolean fields as the user changes them, and writes every setting back when the
 * submit action fires. initViews must run before setListeners, because the listeners attach to the
 * views it looks up. The saved flags are the boolean fields, not the widgets, so each field must
 * stay in step with its widget through its listener. Print width and connection type are instead
 * read from the radio buttons at save time.
 */
package com.jalnevel.sale.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;
import com.zcw.togglebutton.ToggleButton;

/**
 * 打印设置
 */
public class PrintSettingActivity extends BaseActivity {

	private EditText etPageHeader;
	private EditText etPageFooter;
	private EditText etWifiHost;
	private RadioButton rb58mm;
	private RadioButton rbPin;
	private RadioButton rb80mm;
	private TextView tvLanguage;
	/**
	 * Stored width code. On load, 107 checks the pin button, 44 checks the 80mm button, and any
	 * other value, including an unset one, checks the 58mm button.
	 */
	private int printWidth;// 打印宽度
	private CheckBox cbRemark;
	private CheckBox cbUnit;
	private CheckBox cbNumber;
	private CheckBox cbCode;
	/**
	 * These four flags mirror their checkboxes. They are loaded in initViews, updated by the
	 * listeners and written as-is in submitAction.
	 */
	private boolean remarkEnabled;
	private boolean unitEnabled;
	private boolean numberEnabled;
	private boolean codeEnabled;

	private RadioButton rbBluetooth;
	private RadioButton rbWifi;
	private EditText etWifiPort;
	/**
	 * On load, 0 selects Bluetooth and any other value selects Wi-Fi. Saving writes only 0 or 1.
	 */
	private int connectType;// 连接类型
	private PrefStore prefStore;// 配置文件操作工具类
    private ToggleButton tbBluePrint;
	private LinearLayout llWidthSet;
	private RadioButton rbLabelDefault;
	private RadioButton rbLabel38;
    /**
     * Mirrors the toggle and also decides whether llWidthSet is shown.
     */
    private boolean blueLabelEnabled;
	/**
	 * labelDefault and label38 are meant to be opposites. Their defaults of true and false select
	 * the default label on first run.
	 */
	private boolean labelDefault;
	private boolean label38;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
		setTopBarTitle(getString(R.string.setting_print_text));
		setSubmitText(getString(R.string.app_button_save));
		initViews();
		setListeners();
	}

	private void setListeners() {
		tvLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chosen item's display text becomes the language value that is saved, so
				// stored values are these labels rather than indexes.
				final String[] items = getResources().getStringArray(R.array.select_language_print);
				DialogHelper.showListDialog(getActivity(), getString(R.string.print_language_setting), items,
						new DialogHelper.ItemCallback() {
					@Override
					public void onItemSelect(int position) {
						tvLanguage.setText(items[position]);
					}
				});
			}
		});

		cbRemark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				remarkEnabled =isChecked;
			}
		});
		cbUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				unitEnabled =isChecked;
			}
		});
		cbNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				numberEnabled = isChecked;
			}
		});
		cbCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				codeEnabled =isChecked;
			}
		});
		tbBluePrint.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					llWidthSet.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the row's space in the layout, unlike GONE, so the rows
					// below it do not move when the toggle changes.
					llWidthSet.setVisibility(View.INVISIBLE);
				}
				blueLabelEnabled = on;
			}
		});
		rbLabelDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each radio listener sets both flags, so the pair stays opposite even if only
				// this button's change is reported.
				labelDefault = isChecked;
				label38 = !isChecked;
			}
		});
		rbLabel38.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				label38 = isChecked;
				labelDefault = !isChecked;

			}
		});
	}

	private void initViews() {
		etPageHeader= findViewById(R.id.et_page_header);
		etPageFooter= findViewById(R.id.et_page_footer);
		rb58mm= findViewById(R.id.rb_print_58mm);
		rbPin= findViewById(R.id.rb_print_pin);
		rb80mm= findViewById(R.id.rb_print_80mm);
		tvLanguage= findViewById(R.id.tv_language);
		cbRemark= findViewById(R.id.cb_print_remark);
		cbUnit= findViewById(R.id.cb_print_unit);
		rbBluetooth= findViewById(R.id.rb_bluetooth);
		rbWifi= findViewById(R.id.rb_wifi);
		etWifiHost= findViewById(R.id.et_wifi_host);
		etWifiPort= findViewById(R.id.et_wifi_port);
        tbBluePrint = findViewById(R.id.tb_blue_print);
		cbNumber= findViewById(R.id.cb_print_number);
		cbCode= findViewById(R.id.cb_print_code);
        llWidthSet = findViewById(R.id.ll_width_set);
        rbLabelDefault = findViewById(R.id.rb_print_label_default);
        rbLabel38 = findViewById(R.id.rb_print_label_38);

		// One PrefStore instance from the application is used both to read here and to write in
		// submitAction.
		prefStore = BaseApplication.getInstance().getSettings();
		String header = prefStore.getString("SP_PRINT_HEADER");
		String footer = prefStore.getString("SP_PRINT_FOOTER");
		// A missing language falls back to the app's Chinese string resource.
		String language = prefStore.getStringOr("PRINT_LANGUAGE", getString(R.string.chinese));
		remarkEnabled = prefStore.getBoolean("PRINT_REMARK", false);
		unitEnabled = prefStore.getBoolean("SP_PRINT_UNIT", false);
		numberEnabled = prefStore.getBoolean("TB_PRINT_NUMBER", false);
		codeEnabled = prefStore.getBoolean("SP_PRINT_CODE", false);
        blueLabelEnabled = prefStore.getBoolean("SP_LABEL_BLUE_PRINT", false);
        labelDefault = prefStore.getBoolean("PRINT_LABEL_DEFAULT", true);
        label38 = prefStore.getBoolean("PRINT_LABEL_38", false);

		//初始化打印开关
		if(remarkEnabled) {
			cbRemark.setChecked(true);
		}else {
			cbRemark.setChecked(false);
		}
		if(unitEnabled) {
			cbUnit.setChecked(true);
		}else {
			cbUnit.setChecked(false);
		}
		if(numberEnabled) {
			cbNumber.setChecked(true);
		}else {
			cbNumber.setChecked(false);
		}
		if(codeEnabled) {
			cbCode.setChecked(true);
		}else {
			cbCode.setChecked(false);
		}
        if (blueLabelEnabled) {
			tbBluePrint.setToggleOn();
			llWidthSet.setVisibility(View.VISIBLE);
        } else {
			tbBluePrint.setToggleOff();
        }
        rbLabelDefault.setChecked(labelDefault);
        rbLabel38.setChecked(label38);
		printWidth = prefStore.getInt("SP_PRINT_WIDTH");
		String type = prefStore.getString("SP_TYPE");
		etPageHeader.setText(header);
		etPageFooter.setText(footer);
		tvLanguage.setText(language);
		connectType = prefStore.getInt("SP_PRINT_CONNECT_TYPE", 0);
		// Example: a stored value of 1 or 2 checks the Wi-Fi button, and only 0 checks Bluetooth.
		if(connectType == 0) {
			rbBluetooth.setChecked(true);
		}else {
			rbWifi.setChecked(true);
		}
		String wifiIp= prefStore.getStringOr("SP_PRINT_WIFI_HOST", "");
		int wifiPort = prefStore.getInt("SP_PRINT_WIFI_PORT");
		etWifiHost.setText(wifiIp);
		// A stored port of -1 leaves the port field blank.
		if (wifiPort != -1) {
			etWifiPort.setText(String.valueOf(wifiPort));
		}
		// For type "7S", the pin, 80mm and both connection buttons are disabled, but the checks
		// below still apply. A stored width of 107 would therefore still check the disabled pin
		// button.
		if("7S".equals(type)) {
			rbPin.setEnabled(false);
			rb80mm.setEnabled(false);
			rbBluetooth.setEnabled(false);
			rbWifi.setEnabled(false);
		}

		// Example: a stored 44 checks rb80mm, and a stored 32 or 0 checks rb58mm.
		if (printWidth == 107) {
			rbPin.setChecked(true);
		} else {
			if (printWidth == 44) {
				rb80mm.setChecked(true);
			} else {
				rb58mm.setChecked(true);
			}
		}
	}
	@Override
	protected void submitAction() {
		super.submitAction();
		String header = etPageHeader.getText().toString();
		String footer = etPageFooter.getText().toString();
		String language = tvLanguage.getText().toString().trim();
		String wifiIp = etWifiHost.getText().toString();
		int wifiPort;
		// An empty port is saved as 0, so the next load shows "0". Text that is not a decimal int
		// shows a message and returns here, before any key is written.
		if (!TextUtils.isEmpty(etWifiPort.getText().toString())) {
			try {
				wifiPort = Integer.valueOf(etWifiPort.getText().toString());
			} catch (NumberFormatException e) {
				showToast("端口格式错误");
				return;
			}
		} else {
			wifiPort = 0;
		}
		//配置打印宽度
		if (rb58mm.isChecked()) {
			printWidth = 32;
		} else {
			if (rb80mm.isChecked()) {
				printWidth = 44;
			} else {
				printWidth = 107;
			}
		}
		//设置连接类型
		if (rbBluetooth.isChecked()) {
			connectType = 0;
		} else if (rbWifi.isChecked()) {
			connectType = 1;
		}
		//Wifi相关设置
		prefStore.putInt("SP_PRINT_WIDTH", printWidth);
		prefStore.putInt("SP_PRINT_CONNECT_TYPE", connectType);
		prefStore.putInt("SP_PRINT_WIFI_PORT", wifiPort);
		prefStore.putString("SP_PRINT_WIFI_HOST", wifiIp);
		//Print settings
		prefStore.putString("SP_PRINT_HEADER", header);
		prefStore.putString("SP_PRINT_FOOTER", footer);
		prefStore.putString("PRINT_LANGUAGE", language);
		prefStore.putBoolean("PRINT_REMARK",remarkEnabled);
		prefStore.putBoolean("SP_PRINT_UNIT",unitEnabled);
		prefStore.putBoolean("TB_PRINT_NUMBER",numberEnabled);
		prefStore.putBoolean("SP_PRINT_CODE",codeEnabled);
		prefStore.putBoolean("PRINT_LABEL_38",label38);
        prefStore.putBoolean("SP_LABEL_BLUE_PRINT",blueLabelEnabled);
        prefStore.putBoolean("PRINT_LABEL_DEFAULT",labelDefault);
        prefStore.putBoolean("PRINT_LABEL_38",label38);
		showToast("保存成功");
	}
}
