package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the AdWords install referrer receiver; the ad service can't be reached here. The
 * referrer is logged under the tag "AdWordsConversion".
 */
public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AdWordsConversion", "install referrer " + intent.getStringExtra("referrer"));
    }
}
