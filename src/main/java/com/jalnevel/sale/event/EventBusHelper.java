package com.jalnevel.sale.event;

import android.support.v4.app.Fragment;

import com.jalnevel.sale.app.lifecycle.Component;
import com.jalnevel.sale.app.lifecycle.ComponentManager;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide event bus. Tasks post their results on it; a screen receives them through an
 * EventSubscriber that is registered while the screen is started, so a screen under another one
 * doesn't take that one's results (its database connection among them). Subscriber methods run on
 * the main thread, whichever thread posted.
 */
public class EventBusHelper {

    private static final SubscriberInfoIndex INDEX = new SubscriberInfoIndex() {
        @Override
        public SubscriberInfo getSubscriberInfo(final Class<?> type) {
            if (type == EventSubscriber.class || !EventSubscriber.class.isAssignableFrom(type)) {
                return null;
            }
            final List<SubscriberMethod> methods = new ArrayList<>();
            for (Method method : type.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && method.getParameterTypes().length == 1) {
                    // The subscribers are anonymous classes, which reflection may not call from
                    // the bus's package otherwise.
                    method.setAccessible(true);
                    methods.add(new SubscriberMethod(method, method.getParameterTypes()[0],
                            ThreadMode.MAIN, subscribe.priority(), subscribe.sticky()));
                }
            }
            return new SubscriberInfo() {
                @Override
                public Class<?> getSubscriberClass() {
                    return type;
                }

                @Override
                public SubscriberMethod[] getSubscriberMethods() {
                    return methods.toArray(new SubscriberMethod[methods.size()]);
                }

                @Override
                public SubscriberInfo getSuperSubscriberInfo() {
                    return null;
                }

                @Override
                public boolean shouldCheckSuperclass() {
                    return false;
                }
            };
        }
    };

    private static final EventBus BUS = EventBus.builder().addIndex(INDEX).build();

    public static EventBus getInstance() {
        return BUS;
    }

    /**
     * Registers subscriber now and whenever screen (an activity or fragment whose lifecycle
     * forwards to its components) starts again, and unregisters it when the screen stops.
     * Registering the same subscriber again does nothing.
     */
    public static void register(Object screen, final EventSubscriber subscriber) {
        if (BUS.isRegistered(subscriber)) {
            return;
        }
        BUS.register(subscriber);
        // A page that its screen creates after the screen's connection answer came takes that
        // answer when it first starts, alone, as the bus would have handed it to the page.
        final Result missed = screen instanceof Fragment && ((Fragment) screen).getActivity() instanceof BaseActivity
                ? ((BaseActivity) ((Fragment) screen).getActivity()).getConnectAnswer() : null;
        ComponentManager.attach(new Component() {
            private boolean started;

            @Override
            public void start() {
                if (!BUS.isRegistered(subscriber)) {
                    BUS.register(subscriber);
                }
                if (missed != null && !started) {
                    EventBus page = EventBus.builder().addIndex(INDEX).build();
                    page.register(subscriber);
                    page.post(missed);
                    page.unregister(subscriber);
                }
                started = true;
            }

            @Override
            public void stop() {
                exit();
            }

            @Override
            public void pause() {
            }

            @Override
            public void resume() {
            }

            @Override
            public void exit() {
                if (BUS.isRegistered(subscriber)) {
                    BUS.unregister(subscriber);
                }
            }
        }, screen);
    }
}
