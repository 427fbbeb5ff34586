/*
 * Checks that the registration screen's activation request and its application request are both
 * refused by the local web server, and that no key file is written. Each test starts the server on
 * a new temporary uploads directory, grants phone-state permission and gives the Bluetooth adapter
 * an address, then stops the server afterwards.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.http.HttpStandIn;
import com.jalnevel.tianmei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RegistCodeTest {
    /**
     * Exact refusal text expected both in the result field and in the toast.
     */
    private static final String REFUSAL = "注册被拒绝：本服务器不发放注册码";
    private HttpStandIn server;

    @Before
    public void startServer() throws Exception {
        // A new temporary directory each time, so no test sees files left by another.
        server = TestSession.webServer(Files.createTempDirectory("uploads").toFile());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
    }

    @After
    public void stopServer() {
        TestSession.stop(server);
    }

    /**
     * findViewsWithText matches substrings and ignores case, so only views whose whole text equals
     * the label are clicked. This keeps the activate label from also pressing the longer apply
     * label that contains it. Every match is cast to TextView.
     */
    private static void press(RegistCodeActivity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
    }

    @Test
    public void activationAndApplicationAreRefusedAndNoKeyIsWritten() throws Exception {
        RegistCodeActivity screen = Robolectric.buildActivity(RegistCodeActivity.class).setup().get();
        TextView result = screen.findViewById(R.id.tv_resultinfo);

        press(screen, "激活");
        // The reply arrives asynchronously; a non-empty result field shows that it has come back.
        TestSession.waitFor(() -> result.getText().length() > 0);
        assertEquals(REFUSAL, result.getText().toString());
        assertEquals(REFUSAL, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConfig.keyFilePath).exists());

        ((EditText) screen.findViewById(R.id.et_name)).setText("东门超市");
        ((EditText) screen.findViewById(R.id.et_trade)).setText("零售");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800138000");
        press(screen, "申请激活");
        // The apply button first shows a confirmation dialog, and pressing its positive button
        // sends the request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> result.getText().length() > 0);
        assertEquals(REFUSAL, result.getText().toString());
        assertFalse(new File(AppConfig.keyFilePath).exists());
    }
}
