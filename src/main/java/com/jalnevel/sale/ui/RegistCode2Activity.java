/*
 * A registration and upgrade screen that shows the device's machine code and sends two kinds of
 * requests to a server through Retrofit. onRegister and onRegister2 confirm with the user and then
 * call applyRegisterCode with istest 2 or 1. That call sends a Register bean as encrypted JSON and
 * shows the decrypted reply. onSend asks for an activation code for the machine code; on a
 * "success" reply, saveActivationCode writes it to the key file, verifies it, and opens SQL setup
 * or login. onCreate must first set retrofit and machineCode, and each request replaces
 * loadingDialog, which its callbacks later dismiss.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Msg;
import com.jalnevel.sale.bean.Register;
import com.jalnevel.sale.util.ActivationUtil;
import com.jalnevel.sale.util.CryptoUtil;
import com.jalnevel.sale.http.RegisterSerivce;
import com.jalnevel.tianmei.R;

import java.io.FileOutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RegistCode2Activity extends BaseActivity {

    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText tradeEdit;
    private EditText emailEdit;
    private EditText monthNumEdit;
    private EditText regTypeEdit;
    private EditText agentNameEdit;
    private LinearLayout registerTimeLayout;
    private TextView resultText;
    private TextView infoText;
    private Button registerButton;
    /**
     * Created again by each applyRegisterCode or onSend call and made non-cancelable, so the user
     * cannot act until a callback dismisses it.
     */
    private AlertDialog loadingDialog;

    /**
     * Device id from ActivationUtil; it is sent as the machine code, regcode and weixin fields,
     * and is encrypted as the getCheckCode argument.
     */
    private String machineCode;

    /**
     * Built once in onCreate; every request in this class creates its RegisterSerivce from it.
     */
    private Retrofit retrofit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist_code2);

        TextView idText = (TextView) findViewById(R.id.tv_id);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        tradeEdit = (EditText) findViewById(R.id.et_trade);
        emailEdit = (EditText) findViewById(R.id.et_email);
        agentNameEdit = (EditText) findViewById(R.id.et_agentname);
        monthNumEdit = (EditText) findViewById(R.id.et_monthnum);
        regTypeEdit = (EditText) findViewById(R.id.et_regtype);
        infoText = (TextView) findViewById(R.id.tv_info);
        resultText = (TextView) findViewById(R.id.tv_resultinfo);
        registerTimeLayout = (LinearLayout) findViewById(R.id.ll_add_register_time);
        registerButton = (Button) findViewById(R.id.btn_register2);

        // With scanning disabled, the layout for adding registration time and the second register
        // button are hidden.
        if (!AppConfig.scanEnabled) {
            registerTimeLayout.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        }
        // 设置电话号码输入框的键盘类型
        phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        setTopBarTitle("注册升级");

        // Assigned here, before any request handler can run, because the requests read it.
        machineCode = ActivationUtil.getDeviceId(this);
        //设置机器码
        idText.setText(machineCode);
        // The base URL comes from the settings key SP_SERVER_URL, with a built-in default; the
        // Gson converter parses each response body into Msg.
        retrofit = new Retrofit.Builder()
                .baseUrl(BaseApplication.getInstance().getSettings().getStringOr("SP_SERVER_URL", "http://203.0.113.10:8080/invoice/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        String infoStr = "";
        // pageIndex 0 gives the trial message and 1 the registered message, each showing
        // retryCount as the days left; any other value leaves the info text empty.
        switch (AppConfig.pageIndex) {
            case 0:
                infoStr = "试用注册码还剩下" + AppConfig.retryCount + "天，可申请正式注册码。";
                break;

            case 1:
                infoStr = "注册码还剩下" + AppConfig.retryCount + "天，可延长期限或者申请终身注册码。";
                break;
        }
        infoText.setText(infoStr);
    }

    private void applyRegisterCode(final int istest) {
        loadingDialog = new AlertDialog.Builder(this)
                .setMessage("请勿操作，正在发送激活申请中...")
                .setCancelable(false)
                .create();

        // An empty field is treated as "0", so a request with istest 2 can be sent with no month
        // count.
        String monthNumStr = monthNumEdit.getText().toString().trim();
        if (null == monthNumStr || monthNumStr.length() == 0) {
            monthNumStr = "0";
        }
        // Only a month field that is empty or exactly "0" is rejected, and only for istest 1; for
        // example, "3" goes through and is sent as 3 months.
        if (1 == istest && monthNumStr.equals("0")) {
            showToast("请输入正确的注册时间");
        } else {
            Register register = new Register();
            register.setAgentname("obm");
            register.setMachinecode(machineCode);
            register.setAgentid(0);
            register.setSoft("tm");
            register.setModelno(AppConfig.getDeviceModel());
            // The soft type is AppConfig.pageSize, the same value that is sent as the type
            // argument below.
            register.setSofttype(AppConfig.pageSize);
            register.setRegcode(machineCode);
            register.setStatus(0);
            // 软件类型为4时：支持打印则注册状态为0，不支持打印则直接写入状态1
            if (AppConfig.pageSize == 4) {
                if (AppConfig.printEnabled)
                    register.setStatus(0);
                else
                    register.setStatus(1);
            }
            // currentDate drops milliseconds, so the registration date has second precision.
            register.setRegisdate(currentDate());
            register.setWeixin(machineCode);
            register.setModuleright("");
            // Integer.parseInt turns the trimmed text into the month count; istest 2 with an empty
            // field sends 0.
            register.setPermitmonthnum(Integer.parseInt(monthNumStr));
            register.setIstest(istest);

            // The bean is serialized with fastjson, passed through CryptoUtil.encode, and the
            // resulting bytes are wrapped in a String as the request body.
            String params = new String(CryptoUtil.encode(JSON.toJSONString(register)));

            loadingDialog.show();
            final String type = String.valueOf(AppConfig.pageSize);
            retrofit.create(RegisterSerivce.class)
                    .updateregmonthnum(type, params)
                    .enqueue(new Callback<Msg>() {
                        @Override
                        public void onResponse(Call<Msg> call, Response<Msg> response) {
                            try {
                                // A reply with a body has its data string decoded and shown both
                                // in resultText and as a toast; a reply without a body shows
                                // response.message instead.
                                if (null != response) {
                                    Msg msg = response.body();
                                    if (null != msg) {
                                        try {
                                            resultText.setText(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                                            showToast(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                                        } catch (Exception e) {
                                            resultText.setText("调用服务器出错:" + e.getMessage());
                                            showToast("调用服务器出错:" + e.getMessage());
                                        }
                                    } else {
                                        Log.e("ERRor", response.message());
                                        resultText.setText("申请失败：" + response.message());
                                        showToast("申请失败：" + response.message());
                                    }
                                }

                                // Dismissal comes after whichever result was shown.
                                loadingDialog.dismiss();
                            } catch (Exception ex) {
                                showToast("申请出错：" + ex.getMessage());
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<Msg> call, Throwable t) {
                            // Runs on network or conversion failure; the dialog is closed before
                            // the error toast.
                            loadingDialog.dismiss();
                            showToast("申请出错：" + t.getMessage());
                            t.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Asks for confirmation of a no-limit code and then sends istest 2; the month field is still
     * read, but it may be empty.
     */
    public void onRegister(View view) {
        resultText.setText("");
        new AlertDialog.Builder(this)
                .setTitle("请注意")
                .setMessage("请确认申请无期限注册码")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        applyRegisterCode(2);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The confirmation shows the month text as it is now; confirming sends istest 1, which
     * applyRegisterCode rejects when the count is empty or "0".
     */
    public void onRegister2(View view) {
        resultText.setText("");
        new AlertDialog.Builder(this)
                .setTitle("请注意")
                .setMessage("请确认增加注册" + monthNumEdit.getText() + "月(审核前不能修改注册月数)")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        applyRegisterCode(1);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Called from onSend with an already decoded code; that code is written as bytes to
     * AppConfig.keyFilePath before verification.
     */
    private void saveActivationCode(String activationCode) {
        resultText.setText("");
        String keyFilePath = AppConfig.keyFilePath;
        try {
            FileOutputStream fos = new FileOutputStream(keyFilePath);
            fos.write(activationCode.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SP_SQL_IP decides the next screen once verification succeeds.
        SharedPreferences preferences = getSharedPreferences(AppConfig.packageTag, MODE_PRIVATE);
        preferences.getBoolean("SP_FIRST_START", true);
        String sqlIp = preferences.getString("SP_SQL_IP", "");
        // Closes the dialog created in onSend; onSend's callback calls dismiss again after this
        // method returns.
        loadingDialog.dismiss();
        boolean verified;
        try {
            // The code is decoded once more before checkActivation; any exception counts as a
            // failed verification.
            verified = ActivationUtil.checkActivation(this, CryptoUtil.decodeToString(activationCode.getBytes()), false);
        } catch (Exception e) {
            e.printStackTrace();
            verified = false;
        }
        // On failure, the info text from onCreate is restored and the screen stays open.
        if (!verified) {
            resultText.setText("激活码验证失败");
            String infoStr = "";
            switch (AppConfig.pageIndex) {
                case 0:
                    infoStr = "试用注册码还剩下" + AppConfig.retryCount + "天，可申请正式注册码。";
                    break;

                case 1:
                    infoStr = "注册码还剩下" + AppConfig.retryCount + "天，可延长期限或者申请终身注册码。";
                    break;
            }
            infoText.setText(infoStr);
            return;
        }

        // Both branches start the next activity and then close this one with an animation.
        if (TextUtils.isEmpty(sqlIp)) {
            // 没设置过sql数据，则先启动SQLConnectActivity注册SQL数据
            Intent sqlIntent = new Intent(this, SQLConnectActivity.class);
            Bundle sqlBundle = new Bundle();
            // "forget" set to true is passed to SQLConnectActivity together with the request to
            // set up SQL.
            sqlBundle.putBoolean("forget", true);
            sqlIntent.putExtras(sqlBundle);
            startActivity(sqlIntent);
            finishWithAnimation();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finishWithAnimation();
        }
    }

    /**
     * 发送申请
     *
     * @param view 按钮
     */
    public void onSend(View view) {
        // A new non-cancelable dialog replaces any earlier one, and the callbacks below dismiss
        // it.
        loadingDialog = new AlertDialog.Builder(this)
                .setMessage("请勿操作，正在激活中...")
                .setCancelable(false)
                .create();
        loadingDialog.show();

        retrofit.create(RegisterSerivce.class)
                .getCheckCode(String.valueOf(AppConfig.pageSize), new String(CryptoUtil.encode(machineCode)))
                .enqueue(new Callback<Msg>() {
                    @Override
                    public void onResponse(Call<Msg> call, Response<Msg> response) {
                        try {
                            if (null != response) {
                                if (response.isSuccessful()) {
                                    Msg msg = response.body();
                                    // Only a msg of "success" leads to saving; any other msg has
                                    // its data decoded and shown to the user.
                                    if ("success".equals(msg.getMsg())) {
                                        saveActivationCode(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                                    } else {
                                        resultText.setText(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                                        showToast(CryptoUtil.decodeToString(((String) msg.getData()).getBytes()));
                                    }
                                } else {
                                    // A non-2xx HTTP status shows response.message in resultText
                                    // and as a toast.
                                    Log.e("ERROR", response.message());
                                    resultText.setText("获取激活信息失败：" + response.message());
                                    showToast("获取激活信息失败：" + response.message());
                                }
                                // Runs after every branch for a non-null response, including after
                                // saveActivationCode.
                                loadingDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<Msg> call, Throwable t) {
                        t.printStackTrace();
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Formats the current time with a seconds pattern and parses it back, which removes
     * milliseconds; for example, 10:15:30.742 becomes 10:15:30.000 on the same day.
     */
    public static Date currentDate() {
        Date nowDate = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //可以方便地修改日期格式
        String sdf2 = sdf1.format(nowDate);

        return sdf1.parse(sdf2, new ParsePosition(0));
    }
}
