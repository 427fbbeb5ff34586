/*
 * Form that creates a customer or supplier and returns it as the "supcust" result extra. The
 * "type" extra decides both the title and the stored type, with "C" meaning customer. onCreate
 * starts a database connection, and the event handler stores it on success. onAddSure validates
 * the form into the shared supcust object and runs AddSupcustTask. The task's reply is parsed, and
 * on a success code the screen finishes with the object.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.AddSupcustTask;
import com.jalnevel.tianmei.R;

import org.greenrobot.eventbus.Subscribe;

public class SupcustAddActivity extends BaseActivity {

    private EditText noEdit, nameEdit, linkmanEdit, phoneEdit;
    /**
     * Shared between validateInput, which fills it, AddSupcustTask, which saves it, and the result
     * Intent returned to the caller.
     */
    private Supcust supcust = new Supcust();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supcust_add);
        EventBusHelper.register(this, eventListener);
        connectDatabase();

        // The "type" extra must be present: m.equals on a null value throws NullPointerException.
        // Any value other than "C" is treated as a supplier.
        String m = getIntent().getExtras().getString("type");
        if (m.equals("C")) {
            setTopBarTitle(getString(R.string.member_add_custom));
        } else {
            setTopBarTitle(getString(R.string.member_add_supply));
        }
        supcust.setType(m);
        noEdit = (EditText) findViewById(R.id.et_no);
        nameEdit = (EditText) findViewById(R.id.et_name);
        linkmanEdit = (EditText) findViewById(R.id.et_linkman);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
    }

    /**
     * Only the name is required and it is not trimmed, so a name of spaces passes. Empty optional
     * fields are stored as "".
     */
    private boolean validateInput() {
        String no = noEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String linkman = linkmanEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("名称不能为空");
            return false;
        } else {
            no = TextUtils.isEmpty(no) ? "" : no;
            linkman = TextUtils.isEmpty(linkman) ? "" : linkman;
            phone = TextUtils.isEmpty(phone) ? "" : phone;
            supcust.setSupcust_no(no);
            supcust.setSupcust_name(name);
            supcust.setSupcust_linkman(linkman);
            supcust.setSupcust_phone(phone);
            return true;
        }
    }

    public void onAddSure(View view) {
        if (validateInput()) {
            progressDialog.show();
            // Uses whatever connection the SQL_SUCCESS event stored; the progress dialog stays up
            // until an event dismisses it.
            new AddSupcustTask(dbConnection, supcust).execute();
        }
    }

    private EventSubscriber eventListener = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            if ("SQL_SUCCESS".equals(result.getCode())) {
                if (result.isSuccess()) {
                    dbConnection = result.getConn();
                } else {
                    dismissProgressDialog();
                    // The failure snackbar stays until the user taps retry, which reopens the
                    // progress dialog and reconnects.
                    Snackbar.make(findViewById(android.R.id.content), "数据库连接失败", Snackbar.LENGTH_INDEFINITE)
                            .setAction("重试", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressDialog.show();
                                    connectDatabase();
                                }
                            }).show();
                }
            }
            if ("SQL_ADD_SUPCUST".equals(result.getCode())) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // The reply must read "code,text" with at least one comma, since res[1] is
                    // read unconditionally. For "0,text", "text" is shown and the screen returns
                    // the new record.
                    String[] res = result.getMsg().split(",");
                    showToast(res[1]);
                    if (res[0].equals("0")) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("supcust", supcust);
                        setResult(Activity.RESULT_OK, mIntent);
                        finishWithAnimation();
                    } else {
                        // A non-zero code shows a second toast with the whole raw message after
                        // the text part.
                        String msg = result.getMsg();
                        showToast("新建失败," + msg);
                    }
                } else {
                    showToast("新建失败");
                }
            }
        }

        @Subscribe
        public void onEvent(String errmsg) {
            dismissProgressDialog();
            showToast(errmsg);
        }
    };

}
