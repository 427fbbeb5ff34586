/*
 * Shows a two-page pager of transfer sheets, where the first page lists uploaded items awaiting
 * audit, and lets the user audit them with the submit button. When online and not probational, it
 * opens a database connection on creation; the connection arrives as a SQL_SUCCESS event and is
 * kept in dbConnection. onSubmit starts UploadTransferItemTask with the first page's items. A
 * later UPLOAD_TRANSFERITEM result marks the matching local TransferItem rows as verified on a
 * background thread.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnevel.sale.adapter.MainPagerAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.dao.TransferItemDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.TabStripStyler;
import com.jalnevel.sale.fragment.UploadedFragment;
import com.jalnevel.sale.fragment.VerifyFragment;
import com.jalnevel.sale.task.UploadTransferItemTask;
import com.jalnevel.sale.util.DepthPageTransformer;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.sale.widget.PagerSlidingTabStrip;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 单据查询页面
 */
public class SheetsActivity extends BaseActivity {

	private ViewPager viewPager = null;

	private UploadedFragment uploadedFragment = new UploadedFragment();

	private VerifyFragment verifyFragment = new VerifyFragment();

	/**
	 * Index of the selected page, updated by the page listener.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		setupPager();
		EventBusHelper.register(this, eventListener);
		if (NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()) {
			connectDatabase();
		}
	}

	private void setupPager() {
		ArrayList<Fragment> fragments = new ArrayList<>();
		String[] titles = { "已上传未审核", "" };
		setTopBarTitle(getString(R.string.main_btn_bills));
		// Set here for page 0 because the listener only reacts to later page changes.
		setSubmitText("审核");
		fragments.add(uploadedFragment);
		fragments.add(verifyFragment);
		final MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments,
				titles);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		// Added before the adapter, so every later page change updates the submit label.
		addPageListener();
		viewPager.setAdapter(adapter);
		// A limit of 2 keeps both fragments alive, so uploadedFragment keeps its lists while the
		// second page is showing.
		viewPager.setOffscreenPageLimit(2);
		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		tabs.setViewPager(viewPager);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		TabStripStyler.applyTabStripStyle(this, tabs, getResources()
				.getDisplayMetrics());
	}

	private void addPageListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Only the first page offers the audit label; every other page clears it.
				if (position == 0) {
					setSubmitText("审核");
				} else {
					setSubmitText("");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	private EventSubscriber eventListener = new EventSubscriber() {
		@Subscribe
		public void onEvent(Result data) {
			// On success, closes the progress dialog and keeps the connection that onSubmit passes
			// to the upload task. On failure, shows the base snackbar.
			if ("SQL_SUCCESS".equals(data.getCode())) {
				if (data.isSuccess()) {
					dismissProgressDialog();
					dbConnection = data.getConn();
				} else {
					showSnackbar(getCurrentFocus());
				}
			}
			if ("UPLOAD_TRANSFERITEM".equals(data.getCode())) {
				dismissProgressDialog();
				if (data.isSuccess()) {
					showToast("审核成功");
					// 处理本地相关的receiptNO
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs on its own thread. For each receipt number held by
							// uploadedFragment, it loads the Type 0 items with that number, flags
							// them verified and writes them back in one transaction. It then
							// clears the fragment's list so the same receipts are not processed
							// again.
							List<String> codes = uploadedFragment
									.getReceiptNos();
							if (codes != null && codes.size() > 0) {
								for (String code : codes) {
									List<TransferItem> items = daoSession
											.getTransferItemDao()
											.queryBuilder()
											.where(TransferItemDao.Properties.Type
													.eq(0),
													TransferItemDao.Properties.ReceiptNO
															.eq(code)).list();
									for (TransferItem item : items) {
										item.setIsVerify(true);
									}
									daoSession.getTransferItemDao()
											.insertOrReplaceInTx(items);
								}
								uploadedFragment.resetReceiptNos();
							}
						}
					}).start();
				} else {
					Snackbar.make(viewPager, data.getMsg(),
							Snackbar.LENGTH_LONG).show();
				}
			}
		}

		// Treats any posted String as a message: closes the progress dialog and shows the text as
		// a toast.
		@Subscribe
		public void onEvent(final String msg) {
			dismissProgressDialog();
			showToast(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the session's cached entities when one exists.
		if (daoSession != null) {
			daoSession.clear();
		}
		// A null token removes every pending callback and message for this handler.
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 上传到服务器
	 */
	@Override
	public void onSubmit(final View view) {
		final List<TransferItem> transferItems = uploadedFragment
				.getTransferItems();
		// Without a network, with no items, or while probational, the tap does nothing. The store
		// ID and receipt number sent to the task come from the first item only.
		if (NetworkUtils.isNetworkAvailable(this) && transferItems.size() > 0
				&& !BaseApplication.getInstance().isProbational()) {
			DialogHelper.showMessageDialog(this, "提示",
					"确定要进行拣货审核吗?",
					new DialogHelper.OkCallback() {
						@Override
						public void onSure() {
							new UploadTransferItemTask(dbConnection,
									transferItems.get(0).getStoreID(),
									transferItems.get(0).getReceiptNO(), null,
									transferItems, messageHandler, 1)
									.execute();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 2001) {
			data.getStringExtra("time");
			data.getStringExtra("type");
		}
	}
}
