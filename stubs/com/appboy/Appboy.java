package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Appboy engagement SDK, whose service can't be reached here. It keeps the
 * current user and logs each call under the tag "Appboy".
 */
public class Appboy {
    private static final String TAG = "Appboy";
    private static Appboy sInstance;
    private String mUserId;

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public void changeUser(String userId) {
        mUserId = userId;
        Log.i(TAG, "changeUser " + userId);
    }

    public boolean openSession(Activity activity) {
        Log.i(TAG, "openSession " + activity.getLocalClassName() + " user " + mUserId);
        return true;
    }

    public boolean closeSession(Activity activity) {
        Log.i(TAG, "closeSession " + activity.getLocalClassName() + " user " + mUserId);
        return true;
    }
}
