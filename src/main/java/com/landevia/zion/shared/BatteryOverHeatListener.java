/*
 * Turns battery-change broadcasts into a native overheat notice: only a health of
 * BATTERY_HEALTH_OVERHEAT triggers the call, and an intent without the health extra reads as
 * unknown and is ignored.
 */
package com.landevia.zion.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

/**
 * <h2>BatteryOverHeatListener</h2>
 * Receives ACTION_BATTERY_CHANGED while ZionActivity is resumed and tells native code when the
 * battery overheats.
 */
public class BatteryOverHeatListener extends BroadcastReceiver {

    static final String LOGTAG = "Unity";

    @Override
    public void onReceive(Context context, Intent intent) {
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            try {
                // Without the native library this call throws; logging the error under the
                // method's name keeps the receiver alive and lets tests count the call.
                nativeOnBatteryOverHeat();
            } catch (UnsatisfiedLinkError e) {
                Log.e(LOGTAG, "nativeOnBatteryOverHeat", e);
            }
        }
    }

    private static native void nativeOnBatteryOverHeat();
}
