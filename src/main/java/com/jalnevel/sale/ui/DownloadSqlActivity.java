/*
 * Fetches a JSON list of downloadable files from the configured server, shows it as a three-level
 * tree, and downloads the file behind a tapped leaf. onCreate reads the "flag" extra, builds the
 * list adapter, creates a Retrofit client on the stored server URL and then requests the list.
 * Network callbacks report back through one handler by message code. Code 2 carries download
 * progress in arg1, code 4 carries an error text, and code 3 dismisses the dialog with a notice.
 * When progress reaches 100, the activity finishes, setting RESULT_OK first only when flag is
 * non-zero.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalnevel.sale.adapter.FileDownloadAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.FileBean;
import com.jalnevel.sale.http.FileDownloadService;
import com.jalnevel.sale.util.FileDownloader;
import com.jalnevel.sale.widget.tree.TreeNode;
import com.jalnevel.sale.widget.tree.TreeNodeClickListener;
import com.jalnevel.tianmei.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadSqlActivity extends BaseActivity {

    private Retrofit retrofit;

    private ListView listView;

    private FileDownloadAdapter treeAdapter;

    /**
     * Read from the launching intent. At 0, a finished download only shows a toast before
     * finishing; any other value sets RESULT_OK first.
     */
    private int flag = 0;

    /**
     * Accumulates every bean parsed from list responses and is what buildTree receives.
     */
    private List<FileBean> fileBeans = new ArrayList<>();

    /**
     * Given to the adapter at construction; buildTree later gives the adapter a separate list
     * through setNodes.
     */
    private List<TreeNode> nodes = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // A progress message finishes the activity only when arg1 is exactly 100;
                    // lower values just wait for the next message.
                    if (msg.arg1 == 100) {
                        progressDialog.dismiss();
                        if (flag == 0) {
                            Toast.makeText(DownloadSqlActivity.this, "下载成功,请加载SQL语句", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(DownloadSqlActivity.this, "", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                        }

                        finish();
                    }
                    break;

                case 3:
                    progressDialog.dismiss();
                    if (flag == 0) {
                        Toast.makeText(DownloadSqlActivity.this, "下载成功,请返回并执行SQL语句", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DownloadSqlActivity.this, "", Toast.LENGTH_LONG).show();
                    }
                    break;

                case 4:
                    progressDialog.dismiss();
                    Toast.makeText(DownloadSqlActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            // Calling super keeps normal Handler dispatch to callbacks and handleMessage after the
            // switch.
            super.dispatchMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTopBarTitle("对接文件下载");

        // initListView runs first, so treeAdapter exists before any list response can arrive.
        initListView();

        // The client must be built before downloadFileList, which uses it at once. Its base URL is
        // the saved server setting, with a built-in fallback.
        retrofit = new Retrofit.Builder()
                .baseUrl(BaseApplication.getInstance().getSettings().getStringOr("SP_SERVER_URL", "http://203.0.113.10:8080/invoice/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        downloadFileList();
    }

    private void initListView() {
        flag = getIntent().getIntExtra("flag", 0);
        listView = (ListView) findViewById(R.id.lv_data);
        treeAdapter = new FileDownloadAdapter(listView, this, nodes, 0, R.drawable.ic_keyboard_arrow_down_black_24dp,
                R.drawable.ic_keyboard_arrow_right_black_24dp);
        listView.setAdapter(treeAdapter);
        treeAdapter.setOnNodeClickListener(new TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, int position) {

                // Only leaves carry a FileBean as data, and taps on other nodes are ignored. A
                // leaf's DLF value is the name passed to downloadFile2.
                if (node.isLeaf()) {
                    FileBean fileBean = (FileBean) node.getData();
                    Log.e("Click", position + "," + fileBean.getName());
                    downloadFile2(fileBean.getDLF());
                }
            }
        });
    }

    /**
     * only get the FileList,Json format
     */
    private void downloadFileList() {
        progressDialog.setMessage("");
        progressDialog.show();

        // The request URL is the server setting plus a fixed list path, so the list comes from the
        // same server as the files.
        retrofit.create(FileDownloadService.class).downloadFile(BaseApplication.getInstance().getSettings().getStringOr("SP_SERVER_URL", "http://downloads.example/invoice/") + "weixin/download?softtype=3&filename=list.txt").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An HTTP error status has no body; it is reported as FileDownloader reports one.
                if (response.body() == null) {
                    onFailure(call, new IOException("下载出错"));
                    return;
                }
                try {
                    // The body is decoded as UTF-8 and parsed as a JSON array of FileBean. An
                    // IOException while reading is only printed, so the dialog stays open.
                    String result = new String(response.body().bytes(), "UTF-8");

                    List<FileBean> data = JSON.parseArray(result, FileBean.class);
                    // New beans are appended to fileBeans, and the whole accumulated list is
                    // rebuilt into the tree.
                    fileBeans.addAll(data);
                    progressDialog.dismiss();
                    buildTree(fileBeans);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            treeAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures, including the missing body above, become a code 4 message; the handler
                // closes the dialog and shows the text in a toast.
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * create tree node
     *
     * @param data
     */
    private void buildTree(List<FileBean> data) {
        // Collects each distinct non-empty first name in first-seen order. Beans with an empty
        // first name get no node at any level.
        List<String> fPathes = new ArrayList<>();
        for (FileBean fileBean : data) {
            if (!"".equals(fileBean.getFirstName())) {
                if (!fPathes.contains(fileBean.getFirstName())) {
                    fPathes.add(fileBean.getFirstName());
                }
            }
        }
        List<TreeNode> nodes = new ArrayList<>();

        for (final String fpath : fPathes) {
            // Each level refers to the one above by string: second-level nodes pass fpath + ":" as
            // their second argument, and leaves pass their second name. Example: beans (A, X, f1),
            // (A, Y, f2), (A, X, f3) give the nodes A:, X, Y, f1, f3, f2 in that order.
            TreeNode fNode = new TreeNode(fpath + ":", "0", fpath, "");
            nodes.add(fNode);
            List<String> dpathes = new ArrayList<>();
            for (FileBean fileBean : data) {
                if (fpath.equals(fileBean.getFirstName())) {
                    if (!dpathes.contains(fileBean.getSecondName())) {
                        dpathes.add(fileBean.getSecondName());
                        TreeNode dNode = new TreeNode(fileBean.getSecondName() + "", fpath + ":", fileBean.getSecondName(), "");
                        nodes.add(dNode);
                    }
                }
            }

            // Leaves are added grouped by second name, in the order those names first appeared,
            // not in plain list order.
            for (String spath : dpathes) {
                for (FileBean fileBean : data) {
                    if (fpath.equals(fileBean.getFirstName()) && spath.equals(fileBean.getSecondName())) {
                        TreeNode iNode = new TreeNode(fileBean.getName(), fileBean.getSecondName() + "", fileBean.getName(), fileBean);
                        nodes.add(iNode);
                    }
                }
            }
        }

        // The adapter receives this local list, which shadows the field of the same name.
        treeAdapter.setNodes(nodes);
    }

    private void downloadFile2(String fileName) {
        // mkdir creates only the last directory level, so the parent of saleDirPath must already
        // exist.
        File path = new File(AppConfig.saleDirPath);
        if (!path.exists()) {
            path.mkdir();
        }
        FileDownloadService service = retrofit.create(FileDownloadService.class);
        // The tapped file's name is appended to the same download path used for the list.
        String filePath = BaseApplication.getInstance().getSettings().getStringOr("SP_SERVER_URL", "http://downloads.example/invoice/") + "weixin/download?softtype=3&filename=" + fileName;
        progressDialog.setMessage("下载中，请勿关闭...");
        progressDialog.show();
        service.downloadFile(filePath).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The third argument is the last path segment of AppConfig.dbPath, not the chosen
                // file's name. The handler is passed as well, so the downloader can post to it
                // directly.
                FileDownloader.download(handler, response.body(), new File(AppConfig.dbPath).getName(), new FileDownloader.ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = progress;

                        // Each progress value is posted 50 ms later as a code 2 message; the
                        // handler finishes the activity when it sees 100.
                        handler.sendMessageDelayed(msg, 50);
                    }
                });

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request becomes a code 4 message whose text is shown after the dialog
                // is dismissed.
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

}
