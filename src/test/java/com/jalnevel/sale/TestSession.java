package com.jalnevel.sale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.http.HttpStandIn;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.LoginActivity;
import com.jalnevel.sale.ui.MainActivity;
import com.jalnevel.sale.ui.SQLConnectActivity;
import com.jalnevel.sale.ui.UploadResultActivity;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Shared test state and steps: the session as the program stores it, its screens, the ERP stand-in. */
public final class TestSession {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private static final String VM = System.getProperty("java.vm.name");

    /**
     * The offline trial: the setup screen in "forget" mode (离线试用) copies sale.db over the database and marks
     * the trial; LoginActivity logs the trial user 001 / 123 in against sale.db's UserInfo table.
     */
    public static void trialLogin() {
        sdCard();
        Intent setup = new Intent(RuntimeEnvironment.getApplication(), SQLConnectActivity.class).putExtra("forget", true);
        open(SQLConnectActivity.class, setup).findViewById(R.id.btn_cancel).performClick();
        logIn(open(LoginActivity.class, null), "001", "123");
    }

    /** Types the user and password into the login screen and presses 登录. */
    public static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_log).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new process: the SD card, the folder and database SplashActivity makes, and an event bus without subscribers. */
    public static void sdCard() {
        OPENED.clear(); // screens of an earlier process
        clearBus();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(AppConfig.saleDirPath).mkdirs();
        BaseApplication.getInstance().initDatabase();
    }

    /** The first run's setup screen: type MySQL, the stand-in's address and account, then 测试连接. */
    public static SQLConnectActivity connect(String port) throws Exception {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), SQLConnectActivity.class).putExtra("forget", true);
        final SQLConnectActivity setup = open(SQLConnectActivity.class, first);
        setup.onGetType(null);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content)).performItemClick(2);
        String[] fields = {"127.0.0.1", port, "erp", "erp", "erp"};
        int[] ids = {R.id.et_ip, R.id.et_port, R.id.et_user, R.id.et_password, R.id.et_name};
        for (int i = 0; i < ids.length; i++) ((EditText) setup.findViewById(ids[i])).setText(fields[i]);
        setup.onConnect(null);
        waitFor(() -> ((TextView) setup.findViewById(R.id.tv_connect)).getText().toString().startsWith("连接"));
        return setup;
    }

    /** Connects, picks store 01 (总店), saves and syncs; returns the LoginActivity intent the sync ends in. */
    public static Intent connectAndSync() throws Exception {
        final SQLConnectActivity setup = connect("3306");
        setup.onGetStorage(null);
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        shadowOf(setup).getNextStartedActivity();
        pick(setup, R.id.lv_data, store -> "01".equals(((Branch) store).getBranch_no()));
        setup.onSave(null);
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        return shadowOf(setup).getNextStartedActivity();
    }

    /** A fresh install set up as a user does: setup (connectAndSync), then the login of user into the main menu. */
    public static void erpLogin(String user, String password) throws Exception {
        sdCard();
        final LoginActivity login = open(LoginActivity.class, connectAndSync());
        waitFor(() -> ReflectionHelpers.getField(login, "connection") != null);
        logIn(login, user, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Assert.assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        closeAll(); // the setup and login screens have finished
    }

    /** A test rule: the ERP session of user 1001 (erpLogin) before each test, its screens destroyed (closeAll) after it. */
    public static TestRule erpSession() {
        return erpSession("1001", "123");
    }

    public static TestRule erpSession(final String user, final String password) {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                erpLogin(user, password);
            }

            @Override
            protected void after() {
                closeAll();
            }
        };
    }

    /**
     * The process's event bus outlives Robolectric's per-test reset; a new process starts without subscribers, and
     * without the posts an earlier test left to the main thread, whose message went with that test's looper.
     */
    public static void clearBus() {
        for (String map : new String[] {"subscriptionsByEventType", "typesBySubscriber"}) {
            ((Map<?, ?>) ReflectionHelpers.getField(EventBusHelper.getInstance(), map)).clear();
        }
        Object main = ReflectionHelpers.getField(EventBusHelper.getInstance(), "mainThreadPoster");
        ReflectionHelpers.setField(main, "handlerActive", false);
        ReflectionHelpers.setField(ReflectionHelpers.getField(main, "queue"), "head", null);
        ReflectionHelpers.setField(ReflectionHelpers.getField(main, "queue"), "tail", null);
    }

    /** The web server's stand-in on this machine at SP_SERVER_URL; Retrofit posts to the main thread on a VM named Dalvik. */
    public static HttpStandIn webServer(File uploads) throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        HttpStandIn server = new HttpStandIn(0, new File("stubs/http/scripts"), uploads);
        BaseApplication.getInstance().getSettings().putString("SP_SERVER_URL", server.url());
        return server;
    }

    public static void stop(HttpStandIn server) {
        server.stop();
        System.setProperty("java.vm.name", VM);
    }

    /** Waits up to 30 s, letting the main looper and its clock run. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            Assert.assertTrue("timed out; last toast " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Creates, starts and resumes the screen; closeAll() destroys it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    /**
     * Opens the screen as open() does, but lets the answer to its connectDatabase come before it starts: its pages,
     * which its ViewPager creates once the screen is shown, come after the answer, as on a fast network.
     */
    public static <T extends BaseActivity> T openAnswered(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).create();
        OPENED.add(c);
        waitFor(() -> c.get().getConnectAnswer() != null);
        c.start().postCreate(null).resume().visible();
        return c.get();
    }

    /** Opens a tabbed screen and returns its page of the class, with its connection once there is a network. */
    public static <F extends Fragment> F tab(Class<? extends FragmentActivity> screen, Intent extras, Class<F> cls) throws Exception {
        F page = page(open(screen, extras), cls);
        if (NetworkUtils.isNetworkAvailable(page.getActivity())) connected(page);
        return page;
    }

    /** Types a code into the page's search field and presses search, as a scan does; waits until done. */
    public static void scan(Fragment page, String code, Callable<Boolean> done) throws Exception {
        ((EditText) page.getView().findViewById(R.id.et_text)).setText(code);
        page.getView().findViewById(R.id.btn_search).performClick();
        waitFor(done);
    }

    /** Waits until the screen, having saved its bill, opens the upload result; returns that screen's intent. */
    public static Intent uploaded(Activity screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            while ((next[0] = shadowOf(screen).getNextStartedActivity()) != null) {
                if (next[0].getComponent().getClassName().equals(UploadResultActivity.class.getName())) return true;
            }
            return false;
        });
        return next[0];
    }

    /** Waits until the screen or page holds the connection its SQL_SUCCESS event brings. */
    public static void connected(Object screen) throws Exception {
        waitFor(() -> ReflectionHelpers.getField(screen, "dbConnection") != null);
    }

    public static <F extends Fragment> F page(FragmentActivity screen, Class<F> cls) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == screen) return c;
        }
        throw new AssertionError("not opened: " + screen);
    }

    /** Opens the picker the host has just started for a result; the host stops under it, as on a terminal. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A picker(Activity host) throws Exception {
        Intent started = shadowOf(host).peekNextStartedActivityForResult().intent;
        controller(host).pause().stop();
        return open((Class<A>) Class.forName(started.getComponent().getClassName()), started);
    }

    /** The finished picker hands its result to the host, which comes back to the front; the picker is destroyed. */
    public static void back(Activity host, Activity picker) {
        ActivityController<?> c = controller(picker);
        c.pause();
        controller(host).restart();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller(host).resume();
        c.stop().destroy();
        OPENED.remove(c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a row of the list that passes wanted and taps it. */
    public static void tap(ListView list, Predicate<Object> wanted) throws Exception {
        final int[] at = {-1};
        waitFor(() -> {
            for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
                if (wanted.test(list.getAdapter().getItem(i))) at[0] = i;
            }
            return at[0] >= 0;
        });
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
    }

    /** Runs the picker the host has just started: taps its first row that passes wanted and hands the result back. */
    public static void pick(Activity host, int listId, Predicate<Object> wanted) throws Exception {
        Activity picker = picker(host);
        tap((ListView) picker.findViewById(listId), wanted);
        back(host, picker);
    }

    /** Destroys the screens opened here, so that they leave the event bus and close their connections. */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) OPENED.get(i).close();
        OPENED.clear();
    }

    public static Connection erp() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/erp?useUnicode=yes&characterEncoding=UTF8", "erp", "erp");
    }

    /** Runs the statement on the ERP; for a query, the first column of each row, joined by "|". */
    public static String sql(String sql, Object... args) throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection c = erp(); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            if (st.execute()) {
                try (ResultSet rs = st.getResultSet()) {
                    while (rs.next()) out.append(out.length() > 0 ? "|" : "").append(rs.getString(1));
                }
            }
        }
        return out.toString();
    }
}
