package com.jalnevel.sale.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities: each BaseActivity adds itself when created and removes itself
 * when destroyed, so the whole app can be closed at once.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final Stack<Activity> activities = new Stack<Activity>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Stack<Activity> getActivities() {
        return activities;
    }

    /**
     * The activity added last, or null when none is open.
     */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.lastElement();
    }

    /**
     * The activity under the current one, or null.
     */
    public Activity previousActivity() {
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Finishes every activity; unless keepProcess is set, the process ends too.
     */
    public void exitApp(Context context, boolean keepProcess) {
        finishAllActivities();
        if (!keepProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
