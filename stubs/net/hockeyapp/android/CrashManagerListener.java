package net.hockeyapp.android;

/**
 * Stand-in for HockeyApp's crash manager listener: the app's answers to the crash manager.
 */
public abstract class CrashManagerListener {
    public boolean shouldAutoUploadCrashes() {
        return false;
    }

    public String getContact() {
        return null;
    }

    public String getUserID() {
        return null;
    }
}
