package com.landevia.zion.shared;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * <h2>ContextHolder</h2>
 * Holds the application context for the static helpers that native code calls, and the activity
 * that was last created or resumed, for the dialogs and intents that need one.
 */
public final class ContextHolder {

    private static Context sContext;
    private static Activity sCurrentActivity;

    private ContextHolder() {
    }

    /**
     * Called from ZionApplication.onCreate. An Application also reports its activities here.
     */
    public static void init(Context context) {
        sContext = context;
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sCurrentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sCurrentActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (sCurrentActivity == activity) {
                sCurrentActivity = null;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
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
    }
}
