package com.melnodex.lib.util;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the app's open activities so they can be closed together, e.g. on logout or exit. Each
 * activity adds itself in onCreate; activities that have since finished or been destroyed are
 * dropped on the next add.
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activities = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity kept = it.next();
            if (kept.isFinishing() || kept.isDestroyed()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    /**
     * Finishes every kept activity of exactly that class.
     */
    public void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                activity.finish();
                it.remove();
            }
        }
    }

    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Finishes every activity, then ends the app's process.
     */
    public void exitApp(Context context) {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
