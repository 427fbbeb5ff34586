/*
 * Screen that shows the current user's name, shop name and registration time, with a collapsible
 * form for changing the password. onModifyPsw opens and closes the password panel. onSubmit
 * validates the fields through checkPasswordInput and, on success, stores the new password on the
 * user through the DAO and collapses the panel. Tapping the name row opens ModifyInfoActivity for
 * a result, and onActivityResult writes the returned shop name back into the field and the view.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.sale.util.ResourceHelper;
import com.jalnevel.tianmei.R;

public class AccountUserInfoActivity extends BaseActivity implements View.OnClickListener{
    private TextView shopNameView;
    private LinearLayout passwordLayout;

    private EditText userPwdEdit;
    private EditText newPwdEdit;
    private EditText oldPwdEdit;
    /**
     * Tracks whether the password panel is open; onModifyPsw and onSubmit keep it in step with the
     * panel visibility, the arrow icon and the submit text.
     */
    private boolean editingPassword = false;
    private ImageView directionArrow;

    private String shopName;

    /**
     * checkPasswordInput sets this as a side effect and onSubmit reads it, so it is only
     * meaningful right after a successful check.
     */
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_user_info);
        setTopBarTitle(getString(R.string.account_manage_user_info_title));

        TextView userNameView = (TextView) findViewById(R.id.tv_user_name);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        userPwdEdit = (EditText) findViewById(R.id.et_user_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_pwd_new);
        oldPwdEdit = (EditText) findViewById(R.id.et_pwd_old);
        directionArrow = (ImageView) findViewById(R.id.iv_direction);
        userNameView.setText(user.getUser_name());
        shopNameView = (TextView) findViewById(R.id.tv_name);
        TextView registTimeView = (TextView) findViewById(R.id.tv_time);

        PrefStore store = BaseApplication.getInstance().getSettings();
          // The shop name and registration time come from preferences, not from the user record.
          shopName = store.getString("shopName");
        shopNameView.setText(shopName);
        String registTime = store.getString("SP_REGIST_TIME");
        registTimeView.setText(registTime);
        // The name row is the only view registered with this listener, so onClick does not need to
        // check which view was tapped.
        findViewById(R.id.ll_name).setOnClickListener(this);
    }
    public void onRenew(View view) {
        startActivityWithAnimation(RegistCode2Activity.class);
    }
    public void onModifyPsw(View view) {
        if (editingPassword) {
            editingPassword = false;
            passwordLayout.setVisibility(View.GONE);
            directionArrow.setImageBitmap(ResourceHelper.getBitmap(R.mipmap.green_right_tw, this));
            setSubmitText("");
        } else {
            editingPassword = true;
            passwordLayout.setVisibility(View.VISIBLE);
            directionArrow.setImageBitmap(ResourceHelper.getBitmap(R.mipmap.green_bottom_tw, this));
            setSubmitText(getString(R.string.app_button_save));
        }
    }

    @Override
    public void onSubmit(View view) {
        if (checkPasswordInput()) {
            //保存--修改密码
            user.setUser_password(newPassword);
            daoSession.getUserDao().update(user);

            showToastRes(R.string.toast_modify_success);
            editingPassword = false;
            passwordLayout.setVisibility(View.GONE);
            directionArrow.setImageBitmap(ResourceHelper.getBitmap(R.mipmap.green_right_tw, this));
            setSubmitText("");
        }
    }

    /**
     * The checks run in order and the first failure shows its toast. The old password must match
     * the stored one unless none is stored, both new fields must be non-empty, and the two must be
     * equal. Example: a stored empty password accepts any old value, and new values x and x pass;
     * a stored abc with old abd fails the first check.
     */
    private boolean checkPasswordInput() {
        String userPwd = userPwdEdit.getText().toString();
        newPassword = newPwdEdit.getText().toString();
        String oldPwd = oldPwdEdit.getText().toString();

        if (!TextUtils.isEmpty(user.getUser_password()) && !user.getUser_password().equals(oldPwd)) {
            showToast(getString(R.string.toast_psw_error));
        } else if (userPwd.length() < 1 || newPassword.length() < 1) {
            showToast(getString(R.string.toast_reg_psw_less));
        } else if (!userPwd.equals(newPassword)) {
            showToast(getString(R.string.toast_reg_psw_same));
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("shopname", shopName);
        // Passes the current shop name under the key shopname; request code 2001 ties the reply to
        // onActivityResult.
        startActivityForResultWithAnimation(ModifyInfoActivity.class, bundle, 2001);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 2001 updates the shop name; a cancel keeps the old one.
        if (resultCode==RESULT_OK&&requestCode==2001){
            shopName = data.getStringExtra("shopname");
            shopNameView.setText(shopName);
        }
    }
}
