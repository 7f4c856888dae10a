package com.google.vr.platform.unity;

/**
 * Stand-in for the VR plugin's activity listener, which switches the engine between VR and
 * flat rendering. Only the VR mode flag is kept here; nothing is rendered.
 */
public class UnityVrActivityListener {
    private boolean vrModeEnabled;

    public void setVRModeEnabled(boolean enabled) {
        vrModeEnabled = enabled;
    }
}
