package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the AdWords conversion tracking SDK; the ad service can't be reached here. Each
 * report is logged under the tag "AdWordsConversion".
 */
public class AdWordsConversionReporter {
    private static final String TAG = "AdWordsConversion";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i(TAG, "reportWithConversionId " + conversionId + " label " + label + " value " + value + " repeatable " + isRepeatable);
    }

    public static void registerReferrer(Context context, Uri uri) {
        Log.i(TAG, "registerReferrer " + uri);
    }
}
