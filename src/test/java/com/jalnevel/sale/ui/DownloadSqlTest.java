package com.jalnevel.sale.ui;

import static com.jalnevel.sale.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.crypto.FileDecryptor;
import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.http.HttpStandIn;
import com.jalnevel.sale.task.LoadSqlTask;
import com.jalnevel.tianmei.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadSqlTest {
    private HttpStandIn server;

    @Before
    public void startServer() throws Exception {
        server = TestSession.webServer(Files.createTempDirectory("uploads").toFile());
        TestSession.sdCard();
        // Removing the target first means the decryption below reads what this download wrote;
        // delete just returns false when there is no file.
        new File(AppConfig.dbPath).delete();
    }

    @After
    public void stopServer() {
        // Runs after every test, failed ones included, so no test's server outlives it.
        TestSession.stop(server);
    }

    private static void click(ListView list, int position) {
        // Builds a new row view through the adapter and passes the position as both position and
        // id, so clicks work without depending on which children the ListView has laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static CharSequence text(ListView list, int position, int id) {
        // Reads the label from a freshly built row view, so it reflects the adapter's data at that
        // position right now.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText();
    }

    @Test
    public void choosingAServedScriptDownloadsItForSqlConnectToLoad() throws Exception {
        SQLConnectActivity sql = Robolectric.buildActivity(SQLConnectActivity.class,
                new Intent().putExtra("forget", true)).setup().get(); // as SplashActivity opens it first
        // what its menu item 下载对接文件并加载SQL starts once connected
        sql.startActivityForResult(new Intent(sql, DownloadSqlActivity.class).putExtra("flag", 1), 2001);
        // Robolectric records the start instead of launching it, so the same intent, with its flag
        // 1 extra, is taken from the shadow and launched by hand.
        Intent request = shadowOf(sql).getNextStartedActivityForResult().intent;
        DownloadSqlActivity download = Robolectric.buildActivity(DownloadSqlActivity.class, request).setup().get();
        final ListView list = download.findViewById(R.id.lv_data);
        // The listing arrives asynchronously and starts as a single root node, so the clicks wait
        // for that count of 1.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Clicking row 0 expands the root and clicking row 1 expands its child, which leaves the
        // script at row 2; the assertion reads the three labels as a path followed by the script's
        // remark.
        click(list, 0);
        click(list, 1);
        assertEquals("MySQL / erp / v_ZJJ.sql (示例ERP对接视图(MySQL))",
                text(list, 0, R.id.id_treenode_label) + " / " + text(list, 1, R.id.id_treenode_label) + " / "
                        + text(list, 2, R.id.id_treenode_label) + " " + text(list, 2, R.id.tv_remark));

        click(list, 2);
        // The screen finishes itself once the file is saved, so isFinishing marks the point where
        // its result can be read.
        waitFor(download::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        // the file is where LoadSqlTask reads it, in the format it decrypts
        FileDecryptor.decryptFile(download, AppConfig.dbPath, AppConfig.dbBackupPath);
        List<String> batches = LoadSqlTask.splitBatches(new File(AppConfig.dbBackupPath));
        // The download must produce 2 batches, the first defining the view v_ZJJ_Branch.
        assertEquals(2, batches.size());
        assertTrue(batches.get(0).startsWith("CREATE OR REPLACE VIEW v_ZJJ_Branch AS"));

        // Hands the download's result intent back to the connect screen under the original
        // request, as a return from that screen would.
        shadowOf(sql).receiveResult(request, Activity.RESULT_OK, shadowOf(download).getResultIntent());
        // LoadSqlTask found the file; with no database connected in this test it reports that
        waitFor(() -> ShadowToast.showedToast("数据库连接失败"));
    }

    @Test
    public void aListTheServerRefusesIsShownAsAFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // settings URL.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 500 with no body (length -1) and closes the exchange.
        refusing.createContext("/", exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
        refusing.start();
        BaseApplication.getInstance().getSettings().putString("SP_SERVER_URL", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        try {
            Robolectric.buildActivity(DownloadSqlActivity.class).setup();
            waitFor(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // stop(0) in finally releases the server at once even if the wait for the toast fails.
            refusing.stop(0);
        }
    }
}
