/*
 * Runs app-wide setup and keeps track of which activities are open. onCreate initialises UIUtils
 * with the application context, then UrlManager, then registers lifecycle callbacks that add each
 * activity to a list when it is created and remove it when it is destroyed. exit() finishes every
 * activity still in that list, and show() passes a message on to UIUtils' toast. cUser is a static
 * slot shared by the whole process.
 */
package com.bradetro.caibian;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bradetro.caibian.bean.User;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
    /**
     * The logged-in user; null means logged out.
     */
    public static User cUser;
    /**
     * Holds activities that have been created and not yet destroyed, in creation order. It is
     * filled and emptied only by the lifecycle callbacks registered in onCreate.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // UIUtils is initialised first with this Application; show() below depends on it.
        UIUtils.init(this);
        UrlManager.init();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * A toast that may be shown from any thread.
     */
    public static void show(String msg) {
        UIUtils.showToast(msg);
    }

    /**
     * Closes every open screen; the process stays.
     */
    public void exit() {
        // Loops over a copy so that onActivityDestroyed, which removes entries from the live list,
        // cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
