package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdWords automated usage reporting; the ad service can't be reached here.
 * Each call is logged under the tag "AdWordsConversion".
 */
public class AdWordsAutomatedUsageReporter {
    private static final String TAG = "AdWordsConversion";

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i(TAG, "enableAutomatedUsageReporting " + conversionId);
    }

    public static void disableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i(TAG, "disableAutomatedUsageReporting " + conversionId);
    }
}
