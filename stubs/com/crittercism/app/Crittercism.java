package com.crittercism.app;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crittercism crash-report SDK, whose service can't be reached here. It logs
 * each call under the tag "Crittercism".
 */
public class Crittercism {
    private static final String TAG = "Crittercism";

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + context.getPackageName() + " app id " + appId);
    }

    public static void setUsername(String username) {
        Log.i(TAG, "setUsername " + username);
    }
}
