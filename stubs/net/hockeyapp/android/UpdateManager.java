package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for HockeyApp's update manager; the distribution service can't be reached here, so
 * no update is found. Calls are logged under the tag "HockeyApp".
 */
public class UpdateManager {
    public static void register(Activity activity, String appIdentifier, boolean isDialogRequired) {
        Log.i("HockeyApp", "UpdateManager.register " + appIdentifier + " dialog " + isDialogRequired);
    }

    public static void unregister() {
        Log.i("HockeyApp", "UpdateManager.unregister");
    }
}
