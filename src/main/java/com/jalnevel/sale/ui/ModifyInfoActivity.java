/*
 * Shows the shop name passed in the "shopname" extra in an editable field. On submit it saves the
 * edited text to the app settings under "shopName" and returns it as an OK result under the same
 * extra. It also pushes the name to the main menu fragment, then closes.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.fragment.MainMenuListFragment;
import com.jalnevel.tianmei.R;

/**
 * 编辑资料界面
 *
 */
public class ModifyInfoActivity extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);

		setTopBarTitle("编辑店名");
		setSubmitText(getString(R.string.app_button_sure));

		editText = (EditText)findViewById(R.id.et_info);

		Bundle extras = getIntent().getExtras();
		editText.setText(extras.getString("shopname"));
	}

	@Override	
	public void onSubmit(View v) {
		String shopname = editText.getText().toString();
		//保存修改后的店名
		BaseApplication.getInstance().getSettings().putString("shopName", shopname);

		Intent intent = new Intent();
		intent.putExtra("shopname", shopname);
		setResult(RESULT_OK, intent);
		showToastRes(R.string.toast_save_success);

		//更新主菜单fragment的店名
		MainMenuListFragment fragment = BaseApplication.getInstance().getMainMenuFragment();
		// The main menu fragment may not exist, so it is updated only when the application holds
		// one; the saved setting records the name either way.
		if (fragment != null)
			fragment.setShopName(shopname);
		
		finishWithAnimation();
	}

}
