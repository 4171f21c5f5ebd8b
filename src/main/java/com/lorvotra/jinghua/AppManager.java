/*
 * Keeps a process-wide stack of weak references to the activities that registered through
 * addActivity, reached through a lazily created singleton.
 */
package com.lorvotra.jinghua;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：记录打开的Activity。
 * Held weakly, so a finished activity can be collected although nothing removes it.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();

    private AppManager() {
    }

    /**
     * synchronized, so two threads calling at the same time still create only one instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /** 添加Activity到堆栈；同一个Activity只记一次 */
    public synchronized void addActivity(Activity activity) {
        // Each add first removes cleared, finishing and duplicate entries, so the new activity
        // ends up on top exactly once.
        Iterator<WeakReference<Activity>> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a == activity) {
                it.remove();
            }
        }
        activityStack.push(new WeakReference<Activity>(activity));
    }
}
