package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker; the analytics service can't be reached here. Each hit
 * is logged under the tag "GAv4" with the tracker's id and the screen in force.
 */
public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", "send " + params.get("&t") + " tracker " + mTrackingId + " screen " + mScreenName);
    }
}
