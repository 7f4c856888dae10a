package com.landevia.zion.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the Google Analytics tracker in force: the default one, or a custom one given by the
 * local config.
 */
public final class AnalyticsTracker {

  private static Tracker sDefaultTracker;
  private static Tracker sTracker;

  private AnalyticsTracker() {
  }

  /**
   * The default tracker is made once and is put back in force on every call.
   */
  public static synchronized void initialize(Context context, String trackerId) {
    if (sDefaultTracker == null) {
      sDefaultTracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
    }
    sTracker = sDefaultTracker;
  }

  public static synchronized void setCustomTracker(Context context, String trackerId) {
    sTracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
  }

  public static synchronized Tracker getTracker() {
    return sTracker;
  }
}
