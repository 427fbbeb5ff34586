/*
 * Lists scanned bills in two tabs, a local list of entries not yet uploaded and a list read from
 * the database, and the top-bar submit button either uploads the local entries or opens a filter
 * screen, depending on the selected tab. onSubmit reads the local entries on a worker thread and
 * starts a ScanUploadTask with the database connection that the event subscriber stored after a
 * SQL_SUCCESS result. The task reports back through two channels: Result events on the event bus,
 * which end the upload and clear local records on success, and messages to the handler, which ask
 * the user whether to continue after a failed item. The uploadTask field is replaced on each
 * start, so the handler's callbacks act on whichever task was started last.
 */
package com.jalnevel.sale.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.event.TabStripStyler;
import com.jalnevel.sale.fragment.DataBaseBillsFragment;
import com.jalnevel.sale.fragment.LocalBillsFragment;
import com.jalnevel.sale.task.ScanUploadTask;
import com.jalnevel.sale.util.DepthPageTransformer;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.sale.widget.PagerSlidingTabStrip;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class BillsActivity extends BaseActivity {

    /**
     * Both fragments are created with the activity and kept as fields so the upload code and
     * onActivityResult can call them directly instead of looking them up.
     */
    private LocalBillsFragment localBillsFragment = new LocalBillsFragment();
    private DataBaseBillsFragment dataBaseBillsFragment = new DataBaseBillsFragment();
    private ViewPager viewPager = null;

    /**
     * Index of the selected tab, set by the page listener: 0 makes the submit button upload, 1
     * makes it open the filter screen; it starts at 0, matching the first page shown.
     */
    private int currentPage;
    /**
     * Most recently started upload; the handler's dialog callbacks set flags on this instance
     * before a new task replaces it.
     */
    private ScanUploadTask uploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        initViewPager();

        // eventSubscriber receives the Result events that set dbConnection and end an upload, plus
        // plain string messages.
        EventBusHelper.register(this, eventSubscriber);

        // The connection is attempted only with a network and a non-probational application;
        // onSubmit repeats the same two checks before uploading.
        if(NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()){
            connectDatabase();
        }
    }

    private void initViewPager() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        String[] titles;

        // Titles are matched to fragmentList by position, so the first labels the local tab and
        // the second the database tab.
        titles = new String[]{
                "未上传",
                "数据库单据"
        };
        setTopBarTitle(getString(R.string.main_btn_bills));
        setSubmitText(getString(R.string.app_button_upload));

        fragmentList.add(localBillsFragment);
        fragmentList.add(dataBaseBillsFragment);
        MainPagerAdapter billsPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // This listener is what keeps currentPage and the submit text in step with the selected
        // tab.
        setPageChangeListener();
        viewPager.setAdapter(billsPagerAdapter);
        // Keeps both pages' fragments from being destroyed while swiping between the two tabs.
        viewPager.setOffscreenPageLimit(2);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tabStrip.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        TabStripStyler.applyTabStripStyle(this, tabStrip, getResources().getDisplayMetrics());
    }

    private void setPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Page 0 labels the button for upload and any other page for the filter, mirroring
                // the branch in onSubmit.
                if (position == 0) {
                    setSubmitText("上传");
                } else {
                    setSubmitText(getString(R.string.list_filter));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(daoSession != null){
            daoSession.clear();
        }

        // Drops pending messages from an upload task so handleMessage does not open a dialog after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSubmit(View view) {
        // On the database tab the button opens the filter screen; 2001 is the request code matched
        // in onActivityResult.
        if(currentPage == 1){
            startActivityForResultWithAnimation(BillsFilterActivity.class, null, 2001);
            return;
        }
        //重新上传未上传的
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so every dialog and progress update in this block is
                // posted back with runOnUiThread.
                final List<ScanInfo> uploadList = localBillsFragment.queryAllScanInfos();
                // Uploading needs a network, at least one local entry and a non-probational
                // application; if any condition fails, the else branch only shows a failure toast.
                if(NetworkUtils.isNetworkAvailable(BillsActivity.this) && uploadList.size() > 0 && !BaseApplication.getInstance().isProbational()){
                    if(uploadList.size() > 0){//包含未上传成功的
                        // If any entry already has a result, the user chooses between sending
                        // everything again, which may duplicate rows, and sending only the rest,
                        // which sets skipUploaded on the task.
                        if(hasPartialUpload(uploadList)){
                            final AlertDialog.Builder builder = new AlertDialog.Builder(BillsActivity.this);
                            builder.setTitle("当前单据已部分上传")
                                    .setItems(new String[]{"重新上传(可能会造成重复上传)", "只上传未上传部分"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the index of the picked item: 0 for full
                                            // re-upload, 1 for uploading only the entries not yet
                                            // done.
                                            if(which == 0){
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.show();
                                                    }
                                                });
                                                uploadTask = new ScanUploadTask(dbConnection, uploadList, "", handler, 9);
                                                uploadTask.execute();
                                            }else{
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.show();
                                                    }
                                                });
                                                uploadTask = new ScanUploadTask(dbConnection, uploadList, "", handler, 9);
                                                uploadTask.setSkipUploaded(true);
                                                uploadTask.execute();
                                            }
                                        }
                                    }).setNegativeButton("取消", null);
                            // The builder is shown on the main thread because this code still runs
                            // on the worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    builder.show();
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.show();
                                }
                            });
                            // No entry has a result yet, so the whole list is uploaded without
                            // asking.
                            uploadTask = new ScanUploadTask(dbConnection, uploadList, "", handler, 9);
                            uploadTask.execute();
                        }

                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                             showToast("上传失败");
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 2001 reloads the database tab, using the time and type
        // extras as the query.
        if(resultCode == RESULT_OK && requestCode == 2001){
            String time = data.getStringExtra("time");
            String type = data.getStringExtra("type");
            dataBaseBillsFragment.queryBills(type, time);
        }
    }

    /**
     * Returns true at the first entry with a non-null result, which the caller treats as a partial
     * upload; an empty list returns false.
     */
    private boolean hasPartialUpload(List<ScanInfo> uploadList) {
        for(ScanInfo s : uploadList) {
            if (s.getResult() != null) {
                return true;
            }
        }
        return false;
    }

    private EventSubscriber eventSubscriber = new EventSubscriber(){
        @Subscribe
        public void onEvent(Result result){
            // SQL_SUCCESS reports the connection attempt: on success the new connection replaces
            // dbConnection for later uploads, on failure a snackbar is shown.
            if("SQL_SUCCESS".equals(result.getCode())){
                if(result.isSuccess()){
                    dismissProgressDialog();
                    dbConnection = result.getConn();
                }else{
                    showSnackbar(getCurrentFocus());
                }
            }

            // SQL_BILL reports the end of an upload; the progress dialog is closed on both
            // outcomes.
            if("SQL_BILL".equals(result.getCode())){
                dismissProgressDialog();
                if(result.isSuccess()){
                    showToast("上传成功");
                    // On success all local ScanInfo rows are deleted and the local tab reloads
                    // from the now empty table.
                    daoSession.getScanInfoDao().deleteAll();
                    localBillsFragment.reloadBills();
                }else{
                    // Falls back to the content view when nothing has focus, because a snackbar
                    // needs a view to attach to.
                    View anchor = getCurrentFocus() != null ? getCurrentFocus() : findViewById(android.R.id.content);
                    Snackbar.make(anchor, result.getMsg(), Snackbar.LENGTH_LONG).show();
                }
            }
        }

        // Plain string events end any running progress and show the text as a toast.
        @Subscribe
        public void onEvent(String msg){
            dismissProgressDialog();
            showToast(msg);
        }
    };

    /**
     * Receives messages from the upload tasks this activity passes it to; only what code 40 is
     * handled, carrying the ScanInfo whose upload failed, and other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 40:
                    final ScanInfo scanInfo = (ScanInfo)msg.obj;
                    String info = "商品" + scanInfo.getGoodsname() + "上传出错:" + scanInfo.getResult();
                    DialogHelper.showContinueDialog(getActivity(), info, new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            // Continue: flags are set on the current task, the failed entry is
                            // written back to the local table with its result, and a new task
                            // re-reads all local entries and uploads them with skipUploaded set.
                            uploadTask.setNotifyResult(false);
                            uploadTask.setSaveLocalOnly(true);
                            uploadTask.setAcked(true);
                            daoSession.getScanInfoDao().insertOrReplace(scanInfo);
                            progressDialog.show();

                            uploadTask = new ScanUploadTask(dbConnection, localBillsFragment.queryAllScanInfos(), "", handler, 9);
                            uploadTask.setSkipUploaded(true);
                            uploadTask.execute();
                        }
                    }, new DialogHelper.OkCallback() {
                        @Override
                        public void onSure() {
                            // Stop: the same three flags are set on the current task, no new task
                            // starts, and the progress dialog is closed.
                            uploadTask.setSaveLocalOnly(true);
                            uploadTask.setAcked(true);
                            uploadTask.setNotifyResult(false);
                            progressDialog.dismiss();
                        }
                    });
                    break;
            }
        }
    };
}
