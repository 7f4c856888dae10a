package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Google Analytics campaign receiver; the analytics service can't be reached
 * here. The install campaign is logged under the tag "GAv4".
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GAv4", "campaign " + intent.getStringExtra("referrer"));
    }
}
