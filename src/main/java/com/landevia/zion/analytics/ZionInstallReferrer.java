/*
 * Receives the install-referrer broadcast and logs the intent under the Unity tag. It then passes
 * the same context and intent in turn to the AdWords conversion, Google Analytics campaign and
 * Branch install receivers, each a fresh instance.
 */
package com.landevia.zion.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import io.branch.referral.InstallListener;

public final class ZionInstallReferrer extends BroadcastReceiver {

  private static final String LOGTAG = "Unity";

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(LOGTAG, "InstallReferrer: " + intent);
    // For Google Conversion Tracking
    new InstallReceiver().onReceive(context, intent);

    // For Google Analytics Campaign Tracking
    new CampaignTrackingReceiver().onReceive(context, intent);

    // For Branch Referral Tracking
    new InstallListener().onReceive(context, intent);
  }
}
