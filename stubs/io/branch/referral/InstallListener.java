package io.branch.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Branch SDK's install referrer receiver; the link server can't be reached
 * here. The referrer is logged under the tag "BranchSDK".
 */
public class InstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BranchSDK", "install referrer " + intent.getStringExtra("referrer"));
    }
}
