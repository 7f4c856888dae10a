package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics client; the analytics service can't be reached here. It
 * makes trackers whose hits are logged under the tag "GAv4".
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
