package com.jalnevel.sale.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private HttpStandIn server;
    private File uploads;

    @Before
    public void startServer() throws Exception {
        uploads = Files.createTempDirectory("uploads").toFile();
        server = TestSession.webServer(uploads);
        new File(AppConfig.saleDirPath).mkdirs(); // made by SplashActivity
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
    }

    @After
    public void stopServer() {
        TestSession.stop(server);
    }

    @Test
    public void aCrashIsLoggedAndTheLogUploaded() throws Exception {
        // each test has a new Application, but the handler is a process singleton: install it anew,
        // as BaseApplication does when the process starts
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CrashHandler.install(RuntimeEnvironment.getApplication());
        // The default handler is called directly on the test thread rather than by throwing, so
        // the test keeps running; the screen it starts through the Application is then read back
        // with getNextStartedActivity.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
        Intent crash = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CrashLogActivity screen = Robolectric.buildActivity(CrashLogActivity.class, crash).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.crash_log_tv_info)).getText().toString();
        assertTrue(shown.contains("测试崩溃"));

        File log = new File(AppConfig.saleDirPath + "/log/log.txt");
        // Polls for up to 30 s until log.txt begins with the marker, which is how the test knows
        // the upload ended. The file must exist once polling starts, since reading a missing file
        // throws out of waitFor.
        TestSession.waitFor(() -> new String(Files.readAllBytes(log.toPath()), "UTF-8").startsWith("****//****"));
        // the stand-in has the log as written; the app marked its log.txt as sent
        File[] received = uploads.listFiles();
        // Exactly one file must arrive; a second one would mean the log was sent twice.
        assertEquals(1, received.length);
        assertEquals(shown, new String(Files.readAllBytes(received[0].toPath()), "UTF-8"));
    }
}
