package com.jalnevel.sale.ui;

import static com.jalnevel.sale.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.dao.BranchDao;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.tianmei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Connecting, syncing and logging in against the ERP stand-in (MariaDB, database erp, user erp/erp). */
@RunWith(RobolectricTestRunner.class)
public class ErpJobsTest {

    @Before
    public void sdCard() {
        TestSession.sdCard();
    }

    @After
    public void close() {
        TestSession.closeAll();
    }

    @Test
    public void connectListsTheDatabasesWithoutTheSystemOnes() throws Exception {
        SQLConnectActivity setup = TestSession.connect("3306");
        assertEquals("连接成功", ((TextView) setup.findViewById(R.id.tv_connect)).getText().toString());
        // Called directly with null in place of the clicked view; the database list it offers
        // appears in the latest dialog.
        setup.onGetDB(null);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        // A single entry, erp, means the listing leaves out the server's system databases.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("erp", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void loadSqlIsOfferedOnAMySqlConnection() throws Exception {
        SQLConnectActivity setup = TestSession.connect("3306");
        setup.onSetupSQL(null);
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        // A MySQL connection offers exactly two choices in the setup dialog.
        assertEquals(2, choices.getAdapter().getCount());
    }

    @Test
    public void aWrongPortFailsToConnect() throws Exception {
        SQLConnectActivity setup = TestSession.connect("3307");
        // Nothing answers on 3307, so the status label reads 连接失败.
        assertEquals("连接失败", ((TextView) setup.findViewById(R.id.tv_connect)).getText().toString());
    }

    @Test
    public void saveSyncsTheMasterDataAndOpensTheLogin() throws Exception {
        Intent next = TestSession.connectAndSync();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        DaoSession db = BaseApplication.getInstance().getDaoSession();
        for (int i = 1; i <= 10; i++) {
            // The "%02d" pads i to two digits, so i = 1 gives 6901234567001 and i = 10 gives
            // 6901234567010; each barcode must match exactly one row and doubles as the failure
            // message.
            String barcode = String.format("69012345670%02d", i);
            assertEquals(barcode, 1, db.getGoodsDao().queryBuilder().where(GoodsDao.Properties.Barcode.eq(barcode)).count());
        }
        // unique() gives the single branch numbered 02, whose name must come from the sync.
        assertEquals("东门分店", db.getBranchDao().queryBuilder().where(BranchDao.Properties.Branch_no.eq("02")).unique().getBranch_name());
        // The sync also records the database type, which must be MySQL after connecting on 3306.
        assertEquals("MySQL", BaseApplication.getInstance().getSqlType());
    }

    @Test
    public void aSeededUserLogsInThroughTheServerAndAWrongPasswordIsRefused() throws Exception {
        final LoginActivity login = TestSession.open(LoginActivity.class, TestSession.connectAndSync());
        // The test waits until the login screen has its connection before typing and pressing
        // login.
        waitFor(() -> login.connection != null);

        ((EditText) login.findViewById(R.id.et_username)).setText("1001");
        ((EditText) login.findViewById(R.id.et_password)).setText("999");
        login.findViewById(R.id.btn_log).performClick();
        // Password 999 is wrong for user 1001: the refusal toast appears and no next screen is
        // started.
        waitFor(() -> "用户ID不存在或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.et_password)).setText("123");
        login.findViewById(R.id.btn_log).performClick();
        // peek leaves the started intent queued, so the get on the next line can still read it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After a successful login the user info holds store 01 for user 1001.
        assertEquals("01", BaseApplication.getInstance().getUserInfo().getStoreid());
    }
}
