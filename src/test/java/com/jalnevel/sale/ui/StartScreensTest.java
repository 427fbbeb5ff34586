/*
 * Tests the start-up path: the splash screen on a device that is not on its list, the offline
 * trial reached from the database setup screen in forget mode, the trial login with right and
 * wrong passwords, and the super-setting password check. External storage is reported as mounted
 * before every test, and all opened screens are closed after each one.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.tianmei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void close() {
        // Closing every screen between tests keeps one test's activities from carrying into the
        // next.
        TestSession.closeAll();
    }

    @Test
    public void splashOnAnUnlistedDeviceShowsTheCriterionAndGoesNoFurther() {
        // Every permission the splash asks for is granted, so it gets past the permission step to
        // the device check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advancing the main looper by three seconds runs the splash's delayed work. After that
        // the criterion dialog must be showing, with no next screen started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.main_criterion), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The splash opened the database; the setup screen in "forget" mode offers the offline trial. */
    private LoginActivity trialLoginScreen() {
        TestSession.sdCard();
        Intent forget = new Intent(RuntimeEnvironment.getApplication(), SQLConnectActivity.class).putExtra("forget", true);
        SQLConnectActivity setup = TestSession.open(SQLConnectActivity.class, forget);
        // In forget mode, cancel leads to the login screen with the application in trial mode, and
        // both are checked below.
        setup.findViewById(R.id.btn_cancel).performClick();
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(BaseApplication.getInstance().isProbational());
        return TestSession.open(LoginActivity.class, next);
    }

    @Test
    public void offlineTrialLogsTheTrialUserIntoTheMainMenu() {
        LoginActivity login = trialLoginScreen();
        // In the trial, user 001 with password 123 is accepted.
        TestSession.logIn(login, "001", "123");

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("00", BaseApplication.getInstance().getUserInfo().getStoreid());
        // 记住密码 was left unchecked, so the password is not kept
        assertEquals("", BaseApplication.getInstance().getSettings().getString("SP_USER_INFO_PASSWORD"));
    }

    @Test
    public void trialRefusesAWrongPasswordAndTheServerSetup() {
        LoginActivity login = trialLoginScreen();
        TestSession.logIn(login, "001", "999");
        assertEquals("用户ID不存在或密码错误", ShadowToast.getTextOfLatestToast());

        // During a trial the server-setup button only shows a toast and starts nothing.
        login.findViewById(R.id.btn_sql).performClick();
        assertEquals("正在试用无法连接，请重启app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void supperSettingRefusesAWrongPassword() {
        SupperSettingActivity setting = Robolectric.setupActivity(SupperSettingActivity.class);
        ((EditText) setting.findViewById(R.id.et_password)).setText("123456");
        setting.onSure(null);

        assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave the choice section hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.ll_choose).getVisibility());
    }
}
