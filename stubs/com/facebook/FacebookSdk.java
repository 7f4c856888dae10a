package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's entry point; Facebook's service can't be reached here. It
 * logs the initialisation under the tag "FacebookSdk".
 */
public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    public static synchronized void sdkInitialize(Context applicationContext) {
        Log.i(TAG, "sdkInitialize " + applicationContext.getPackageName());
    }
}
