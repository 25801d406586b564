/*
 * Tracks the open activities in a static stack that is created on first use: addActivity first
 * removes entries that are null, finishing or destroyed and then pushes the new one, and
 * finishAllActivity finishes each live one and empties the stack.
 */
package com.zenrilin.qhny.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the open activities so that logout and exit can finish them all at once.
 */
public class AppManager {
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Pruning on every add stops dead activities from piling up, and iterator.remove prunes
        // without a ConcurrentModificationException.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity current = iterator.next();
            if (current == null || current.isFinishing() || current.isDestroyed()) {
                iterator.remove();
            }
        }
        activityStack.add(activity);
    }

    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing after the loop means a later addActivity starts from an empty stack.
        activityStack.clear();
    }
}
