/*
 * Covers DocumentNoFactory's daily bill numbers and the delivery of a task's result over the event
 * bus. A bill number is a prefix, the day, the machine number and a four-digit sequence kept per
 * kind. Event delivery must run on the main looper and stop once the subscribing component exits.
 */
package com.jalnevel.sale.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.app.lifecycle.ComponentManager;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.task.BrandLoadTask;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.PrefStore;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreEventTest {

    @Test
    public void aSecondBillTheSameDayGetsTheNextNumber() {
        PrefStore settings = BaseApplication.getInstance().getSettings();
        settings.putString("MACHINE_NO", "007"); // SettingActivity
        // The expected numbers use today's date as yyyyMMdd, so they hold on whatever day the test
        // runs.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());

        // With MACHINE_NO 007, today's first purchase bill is CG, then the day, then 007, then
        // 0001; the next call gives 0002.
        assertEquals("CG" + day + "0070001", DocumentNoFactory.createCgdNo());
        assertEquals("CG" + day + "0070002", DocumentNoFactory.createCgdNo());
        // Transfer bills keep their own sequence, so this one starts at 0001 although two purchase
        // bills were already numbered.
        assertEquals("DB" + day + "0070001", DocumentNoFactory.createDbdNo());
        // The last number was given out on an earlier day: the sequence starts again.
        settings.putString("SP_BILL_NO_PD", "20000101:41");
        // The stored value is a day and the last number. Because that day is not today, 41 is
        // dropped and PD starts at 0001.
        assertEquals("PD" + day + "0070001", DocumentNoFactory.createPddNo());
    }

    @Test
    public void aTasksResultReachesTheScreenOnTheMainThreadWhileTheScreenLives() throws Exception {
        TestSession.clearBus(); // a new process
        final List<String> received = new ArrayList<>();
        // What a BaseActivity forwards its lifecycle to.
        ComponentManager screen = new ComponentManager();
        // The subscriber is tied to screen, and screen's exitAll is what ends delivery below.
        EventBusHelper.register(screen, new EventSubscriber() {
            @Subscribe
            public void onEvent(Result result) {
                received.add(result.getCode() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
            }
        });

        // Without a connection the task posts a failed SQL_SUCCESS from its worker thread.
        BrandLoadTask task = new BrandLoadTask(null);
        task.execute();
        // get waits for the worker to finish, so the post has already been made before the main
        // looper is idled.
        task.get(10, TimeUnit.SECONDS);
        // The event was queued for the main thread; idling runs it there, which is why the entry
        // reads "on main".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[SQL_SUCCESS on main]", received.toString());

        screen.exitAll(); // the screen is destroyed
        EventBusHelper.getInstance().post(new Result());
        // The count stays at 1, showing that the subscriber was removed when exitAll ran.
        assertEquals(1, received.size());
    }
}
