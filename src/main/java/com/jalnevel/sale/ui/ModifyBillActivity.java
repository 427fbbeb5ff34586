/*
 * Edits the scanned quantity of one TransferItem taken from AppConfig, and for some goods its
 * validity date, then sends the item back to the caller's handler and closes. In edit mode
 * (transferStatus 2), one button adds the input to the scanned quantity and another replaces it.
 * In any other mode, a single confirm button replaces the quantity, and the date field may show.
 * Cancel sends message 11012 with no item.
 */
package com.jalnevel.sale.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.tianmei.R;

import java.util.Date;

/**
 * 仓库单据商品数量修改 (modes 20 and up). The caller hands the item and its handler over through
 * AppConfig.selectedItem / handler / checkStatus / transferStatus (1 new, 2 edit); the edited item
 * goes back as message checkStatus, a cancel as 11012.
 */
public class ModifyBillActivity extends BaseActivity {

	private TransferItem item;
	private Handler parentHandler;
	private EditText countEdit;
	private EditText expirDateEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_goods_count_2);
		// The item is changed in place, so the handler gets back the same object the caller
		// stored.
		item = AppConfig.selectedItem;
		parentHandler = AppConfig.handler;
		setTopBarTitle(AppConfig.transferStatus == 2 ? "修改" : "新增");

		findViewById(R.id.linear).setVisibility(View.GONE);
		findViewById(R.id.btn_deletethis).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_goods_barcode)).setText(item.getBarCode());
		((TextView) findViewById(R.id.tv_goods_name)).setText(item.getName());
		((TextView) findViewById(R.id.tv_goods_id)).setText(item.getGoodsID());
		((TextView) findViewById(R.id.tv_goods_spec)).setText(item.getSpecification());
		((TextView) findViewById(R.id.tv_counter_no)).setText(item.getCounterNO());
		((TextView) findViewById(R.id.tv_count)).setText("" + item.getScanQty());
		// Modes 20, 22 and 24 give the order quantity the remaining-quantity label; all other
		// modes give it the due-quantity label.
		boolean receive = AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24;
		((TextView) findViewById(R.id.tv_stockqty_label)).setText(receive ? "剩余数量：" : "应发数量：");
		((TextView) findViewById(R.id.tv_stockqty)).setText("" + item.getOrderQty());
		countEdit = (EditText) findViewById(R.id.et_count);
		countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		expirDateEdit = (EditText) findViewById(R.id.et_expir_date);
		expirDateEdit.setText(item.getValidDate());
		// The date row shows only when needsDate holds, and save checks needsDate again before
		// reading the field.
		findViewById(R.id.ll_expir_date).setVisibility(needsDate() ? View.VISIBLE : View.GONE);
		Button addButton = (Button) findViewById(R.id.btn_add);
		Button coverButton = (Button) findViewById(R.id.btn_cover);
		// Outside edit mode the add button is hidden and the relabeled cover button replaces the
		// quantity.
		if (AppConfig.transferStatus != 2) {
			addButton.setVisibility(View.GONE);
			coverButton.setText("确定");
		}
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save(true);
			}
		});
		coverButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save(false);
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				parentHandler.sendEmptyMessage(11012);
				finish();
			}
		});
		countEdit.requestFocus();
	}

	/** Goods with propertyFlag 1 carry a validity date, entered on a new line. */
	private boolean needsDate() {
		// propertyFlag is a boxed value, so it is checked for null before the comparison; edit
		// mode never asks for a date.
		return item.getPropertyFlag() != null && item.getPropertyFlag() == 1 && AppConfig.transferStatus != 2;
	}

	private void save(boolean add) {
		String text = countEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			showToast("请输入数量");
			return;
		}
		if (needsDate()) {
			String input = expirDateEdit.getText().toString().trim();
			// Two formats are tried: first the normal DateUtils format, then the text with its
			// dashes removed as a compact date. The item stores whichever date parses, reformatted
			// by formatDate.
			Date date = DateUtils.isValidDate(input) ? DateUtils.parseDate(input) : null;
			if (date == null && DateUtils.isValidCompactDate(input.replace("-", ""))) {
				date = DateUtils.parseCompactDate(input.replace("-", ""));
			}
			if (date == null) {
				showToast("有效期格式不正确");
				return;
			}
			item.setValidDate(DateUtils.formatDate(date));
		}
		int count = Integer.parseInt(text);
		// With add, a scanned 3 and an input of 2 give 5; without add, the item holds 2.
		item.setScanQty(add ? item.getScanQty() + count : count);
		Message msg = Message.obtain();
		// The reply uses the code the caller put in AppConfig.checkStatus and carries the edited
		// item as obj.
		msg.what = AppConfig.checkStatus;
		msg.obj = item;
		parentHandler.sendMessage(msg);
		finish();
	}
}
