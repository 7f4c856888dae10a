package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for HockeyApp's crash manager; the crash-report service can't be reached here. A
 * registration is logged under the tag "HockeyApp" with what the listener answers.
 */
public class CrashManager {
    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        Log.i("HockeyApp", "CrashManager.register " + appIdentifier + " user " + listener.getUserID()
                + " contact " + listener.getContact() + " auto upload " + listener.shouldAutoUploadCrashes());
    }
}
