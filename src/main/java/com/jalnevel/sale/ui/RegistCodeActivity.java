/*
 * Activation screen that shows the device's machine code and talks to a registration server
 * through a Retrofit client built in onCreate from the stored server URL. onRegister asks for
 * confirmation and then calls submitRegister, which validates the form, fills a Register bean,
 * serialises it with fastjson, encodes it with CryptoUtil and posts it, showing the decoded reply.
 * onSend requests the activation code for the machine code; on a "success" reply,
 * handleActivationResult stores and verifies the key, then opens either the database connection
 * screen or the login screen. onCancel instead installs the bundled database and enters probation
 * mode. Both requests share progressDialog4, which each creates and the callbacks dismiss, so
 * handleActivationResult relies on onSend having assigned it first.
 */
package com.jalnevel.sale.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.app.AppManager;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.base.SdCardContext;
import com.jalnevel.sale.bean.Msg;
import com.jalnevel.sale.bean.Register;
import com.jalnevel.sale.http.RegisterSerivce;
import com.jalnevel.sale.util.ActivationUtil;
import com.jalnevel.sale.util.CryptoUtil;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.util.Validator;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 正式注册界面
 */
public class RegistCodeActivity extends BaseActivity {

    /**
     * Bound in onCreate and only read, trimmed, by submitRegister.
     */
    private EditText companyEdit;
    private EditText phoneEdit;
    private EditText tradeEdit;

    private EditText emailEdit;

    private EditText agentNameEdit;

    /**
     * Holds the permit month count; TimeCheckListener rewrites and locks it, and an empty value is
     * sent as zero.
     */
    private EditText monthNumEdit;
    /**
     * Cleared at the start of onRegister and handleActivationResult, then filled with decoded
     * server text or an error message.
     */
    private TextView resultText;
    //本机机器码
    private String machineCode;

    /**
     * Built once in onCreate; both requests create their RegisterSerivce proxy from it.
     */
    private Retrofit retrofit;

    /**
     * Non-cancelable dialog recreated by submitRegister and onSend; callbacks dismiss whichever
     * instance was assigned last.
     */
    private AlertDialog progressDialog4;

    // 测试期，有期限，无期限
    private RadioButton testTimeRadio, noTimeRadio, hasTimeRadio;
    /**
     * Hidden in onCreate, so the user cannot switch the period here, yet submitRegister still
     * reads the three buttons' checked state.
     */
    private RadioGroup timeRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.activity_regist_code, null));

        TextView machineText = (TextView) findViewById(R.id.tv_id);
        companyEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        tradeEdit = (EditText) findViewById(R.id.et_trade);
        emailEdit = (EditText) findViewById(R.id.et_email);

        agentNameEdit = (EditText) findViewById(R.id.et_agentname);

        monthNumEdit = (EditText) findViewById(R.id.et_monthnum);

        testTimeRadio = (RadioButton) findViewById(R.id.rb_testtime);
        noTimeRadio = (RadioButton) findViewById(R.id.rb_notime);
        hasTimeRadio = (RadioButton) findViewById(R.id.rb_hastime);
        timeRadioGroup = (RadioGroup) findViewById(R.id.rbg_time);
        resultText = (TextView) findViewById(R.id.tv_resultinfo);

        phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        hideBackButton();
        setTopBarTitle("激活");

        // The same code is shown, sent as machine code, registration code and weixin field, and
        // encoded as the key for onSend's request.
        machineCode = ActivationUtil.getDeviceId(this);
        machineText.setText(machineCode);

        /*OKHttp Retrofit请求*/
        retrofit = new Retrofit.Builder().baseUrl(BaseApplication.getInstance().getSettings().getStringOr("SP_SERVER_URL", "http://203.0.113.1:8080/invoice/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();

        // The listener fires on any check change, including programmatic ones, even though the
        // group is hidden right after.
        timeRadioGroup.setOnCheckedChangeListener(new TimeCheckListener());
        timeRadioGroup.setVisibility(View.GONE);
    }

    private class TimeCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Test and unlimited periods both force "0" and disable editing; a fixed term defaults
            // to "12" and selects the text so typing replaces it.
            switch (checkedId) {
                case R.id.rb_testtime:// 测试期
                    monthNumEdit.setText("0");
                    monthNumEdit.setEnabled(false);
                    break;
                case R.id.rb_notime:// 无期限
                    monthNumEdit.setText("0");
                    monthNumEdit.setEnabled(false);
                    break;
                case R.id.rb_hastime:// 有期限
                    monthNumEdit.setText("12");
                    monthNumEdit.setEnabled(true);
                    monthNumEdit.selectAll();
                    break;
            }
        }
    }

    /**
     * 提交数据至我的服务器
     */
    private void submitRegister() {
        // Built before validation but shown only once every check passes; on a failed check it is
        // never displayed.
        progressDialog4 = new AlertDialog.Builder(this).setMessage("请勿操作，正在发送激活申请中...").setCancelable(false)
                .create();

        String name = companyEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String trade = tradeEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String agentName = agentNameEdit.getText().toString().trim();
        String monthNum = monthNumEdit.getText().toString().trim();

        // An empty field becomes "0" so Integer.parseInt later never gets an empty string; other
        // non-digit text reaches it unchanged and throws NumberFormatException.
        if (monthNum == null || monthNum.length() == 0) {
            monthNum = "0";
        }

        // Checks run in order and only the first failure is toasted. Email is optional: empty
        // passes, anything else must satisfy Validator.isEmail. A fixed term with "0" months is
        // rejected.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入公司名");
        } else if (TextUtils.isEmpty(trade)) {
            showToast("请输入行业类型");
        } else if (TextUtils.isEmpty(phone) || !Validator.isPhone(phone)) {
            showToast("请输入正确的手机号");
        } else if (!(TextUtils.isEmpty(email) || Validator.isEmail(email))) {
            showToast("请输入正确的邮箱地址");
        } else if (hasTimeRadio.isChecked() && monthNum.equals("0")) {
            showToast("请输入正确的期限时间");
        } else {
            Register register = new Register();

            if (TextUtils.isEmpty(agentName)) {
                register.setAgentname("examplesoft");
            }
            register.setcompanyname(name);
            register.setEmail(email);
            register.setMachinecode(machineCode);
            register.setAgentid(0);
            register.setPhone(phone);
            register.setSoft("tm");
            register.setModelno(AppConfig.getDeviceModel());
            register.setSofttype(AppConfig.mode);

            register.setRegcode(machineCode);
            register.setStatus(0);
            // Status stays 0 except in mode 4 with printing disabled, where it becomes 1.
            if (AppConfig.mode == 4) {
                if (AppConfig.printEnabled) {
                    register.setStatus(0);
                } else {
                    register.setStatus(1);
                }
            }
            register.setRegisdate(getCurrentDate());
            register.setWeixin(machineCode);
            register.setAgentname(agentName);
            register.setTrade(trade);
            register.setModuleright("");// 模块权限

            // Without scanning enabled the month count is dropped: an entry of "24" is sent as 0.
            monthNum = AppConfig.scanEnabled ? monthNum : "0";
            register.setPermitmonthnum(Integer.parseInt(monthNum));

            // Period code: test gives 0, fixed term 1, and unlimited or no checked button 2.
            if (testTimeRadio.isChecked()) {
                register.setIstest(0);
            } else if (hasTimeRadio.isChecked()) {
                register.setIstest(1);
            } else {
                register.setIstest(2);
            }

            // The JSON is logged, encoded to bytes by CryptoUtil and turned into a String; the
            // mode goes along as text, e.g. mode 4 is sent as "4".
            String post = JSON.toJSONString(register);
            Log.e("DATA", post);
            String base64Data = new String(CryptoUtil.encode(post));

            progressDialog4.show();
            String typeStr = String.valueOf(AppConfig.mode);
            retrofit.create(RegisterSerivce.class).register(typeStr, base64Data)
                    .enqueue(new Callback<Msg>() {
                        @Override
                        public void onResponse(Call<Msg> call, Response<Msg> response) {
                            try {
                                // The reply's data is a string decoded with CryptoUtil and shown
                                // both in resultText and as a toast; a null body shows the HTTP
                                // message instead.
                                if (response != null) {
                                    Msg msg = response.body();
                                    if (msg != null) {
                                        try {
                                            resultText.setText(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                                            showToast(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));

                                        } catch (Exception e) {
                                            resultText.setText("调用服务器出错:" + e.getMessage());
                                            showToast("调用服务器出错:" + e.getMessage());
                                        }

                                    } else {
                                        Log.e("ERRor", response.message());
                                        resultText.setText("注册失败：" + response.message());
                                        showToast("注册失败：" + response.message());
                                    }
                                }
                                progressDialog4.dismiss();
                            } catch (Exception e) {
                                showToast("注册出错：" + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<Msg> call, Throwable t) {
                            // Network or conversion failures close the dialog and toast the
                            // throwable's message.
                            progressDialog4.dismiss();
                            showToast("注册出错：" + t.getMessage());
                            t.printStackTrace();
                        }
                    });
        }
    }

    /**
     * 提交注册信息到服务器
     */
    public void onRegister(View view) {
        // Clears the last result, then submitRegister runs only when the user confirms; "取消" just
        // closes the dialog.
        resultText.setText("");

        new AlertDialog.Builder(this).setTitle("请注意")
                .setMessage("请确认所填信息无误，以免激活失败").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitRegister();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Receives the decoded server data, writes its bytes to AppConfig.keyFilePath with write
     * errors only printed, then decodes it again and verifies it with
     * ActivationUtil.checkActivation before choosing where to go next.
     */
    private void handleActivationResult(String key) {
        resultText.setText("");
        String fileName = AppConfig.keyFilePath;
        try {
            FileOutputStream fout = new FileOutputStream(fileName);
            byte[] bytes = key.getBytes();
            fout.write(bytes);
            fout.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences pref = getSharedPreferences(AppConfig.packageTag,
                MODE_PRIVATE);
        pref.getBoolean("SP_FIRST_START", true);
        String sqlIp = pref.getString("SP_SQL_IP", "");
        // Closes the dialog opened by onSend; onSend's callback dismisses it again after this
        // method returns.
        progressDialog4.dismiss();
        try {
            boolean b = ActivationUtil.checkActivation(this, CryptoUtil.decodeToString(key.getBytes()), false);
            if (!b) {
                resultText.setText("激活码验证失败");
            }

            // On failed verification the method always returns without navigating. Only when
            // retryCount is below zero is an upgrade dialog offered: confirming opens
            // RegistCode2Activity with type 0, the other button finishes and exits the app. A
            // pageIndex other than 0 or 1 leaves the prefix empty, so the text is just "马上升级？".
            if (!b) {
                if (AppConfig.retryCount < 0) {
                    String message = "";
                    switch (AppConfig.pageIndex) {
                        case 0:
                            message = "试用注册码还剩下" + AppConfig.retryCount + "天，可申请正式注册码。";
                            break;
                        case 1:
                            message = "注册码还剩下" + AppConfig.retryCount + "天，可延长期限或者申请终身注册码。";
                            break;
                    }

                    DialogHelper.showTwoButtonDialog(this, "注册升级",
                        message + "马上升级？", new DialogHelper.OkCallback() {

                            @Override
                            public void onSure() {
                                openRegistCode2(0);
                            }
                        }, new DialogHelper.OkCallback() {

                            @Override
                            public void onSure() {
                                finish();
                                AppManager.getInstance().exitApp(getApplicationContext(), false);
                            }
                        });
                }

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty stored SQL IP opens SQLConnectActivity with "forget" set to true; otherwise
        // LoginActivity opens. Both paths close this screen with animation.
        if (TextUtils.isEmpty(sqlIp)) {// 第一次打开
            Intent intent = new Intent(RegistCodeActivity.this,
                    SQLConnectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("forget", true);
            intent.putExtras(bundle);
            startActivity(intent);
            finishWithAnimation();
        } else {
            startActivity(new Intent(RegistCodeActivity.this,
                    LoginActivity.class));
            finishWithAnimation();
        }
    }

    /**
     * Finishes this screen before starting RegistCode2Activity with the "type" extra.
     */
    public void openRegistCode2(int type) {
        finish();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        startActivityWithAnimation(RegistCode2Activity.class, bundle);
    }

    /**
     * 从服务器获取激活码并激活
     */
    public void onSend(View view) {
        // A "success" message passes the decoded data to handleActivationResult; any other message
        // shows the decoded data; a non-2xx response shows the HTTP message. A null body throws,
        // which the catch only prints, and the dialog is dismissed in every case.
        progressDialog4 = new AlertDialog.Builder(this).setMessage("请勿操作，正在激活中...").setCancelable(false).create();
        progressDialog4.show();

        String typeStr = String.valueOf(AppConfig.mode);
        retrofit.create(RegisterSerivce.class).getCheckCode(typeStr, new String(CryptoUtil.encode(machineCode))).enqueue(new Callback<Msg>() {
            @Override
            public void onResponse(Call<Msg> call, Response<Msg> response) {
                try {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            Msg msg = response.body();
                            if ("success".equals(msg.getMsg())){
                                handleActivationResult(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                            } else {
                                resultText.setText(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                                showToast(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                            }
                        } else {
                            Log.e("ERROR", response.message());
                            resultText.setText("获取激活信息失败：" + response.message());
                            showToast("获取激活信息失败：" + response.message());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog4.dismiss();
            }

            @Override
            public void onFailure(Call<Msg> call, Throwable t) {
                // Failures are only printed; the user sees the dialog close with no message.
                t.printStackTrace();

                progressDialog4.dismiss();
            }
        });

    }

    /**
     * 取消
     */
    public void onCancel(View view) {
        // Overwrites the database file with the bundled sale.db asset, then stores default storage
        // number "00", its name and the probation flag, closes every activity and opens login. Any
        // I/O failure is printed and leaves the user on this screen with settings untouched, since
        // they are written only after the copy.
        PrefStore settings = BaseApplication.getInstance().getSettings();
        try {
            File sqliteFile = new SdCardContext(this).getDatabasePath(AppConfig.saleDbPath);
            InputStream is = getAssets().open("sale.db");
            FileOutputStream fos = new FileOutputStream(sqliteFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // read returns -1 at end of stream, and only byteCount bytes are written, so a final
            // partial chunk does not copy stale buffer bytes.
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            is.close();
            fos.close();

            settings.putString("SP_DEFAULT_STORAGE_NO", "00");
            settings.putString("SP_DEFAULT_STORAGE_NAME", "公司仓库");
            settings.putBoolean("SP_PROBATIONAL", true);

            AppManager.getInstance().finishAllActivities();
            startActivityWithAnimation(LoginActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得当前日期（精确到秒）
     */
    public static Date getCurrentDate() {
        // Formatting and reparsing drops the milliseconds, e.g. 12:30:45.678 becomes 12:30:45.000,
        // with the default time zone used both ways.
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sb = sf.format(d); // 格式化当前系统日期

        return sf.parse(sb, new ParsePosition(0));
    }
}
