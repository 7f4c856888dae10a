package com.landevia.zion.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * <h2>HeadsetStateListener</h2>
 * Receives ACTION_HEADSET_PLUG while ZionActivity is resumed and tells native code whether a
 * headset is plugged in.
 */
public class HeadsetStateListener extends BroadcastReceiver {

    static final String LOGTAG = "Unity";

    @Override
    public void onReceive(Context context, Intent intent) {
        // "state" is 1 when a headset is plugged in and 0 when it is unplugged.
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        try {
            nativeOnHeadsetStateChanged(plugged);
        } catch (UnsatisfiedLinkError e) {
            Log.e(LOGTAG, "nativeOnHeadsetStateChanged", e);
        }
    }

    private static native void nativeOnHeadsetStateChanged(boolean plugged);
}
