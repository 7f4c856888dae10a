package com.landevia.android.player.cardboard;

import com.google.vr.platform.unity.UnityVrActivityListener;

import java.lang.reflect.Field;

public class CardboardActivityListener extends UnityVrActivityListener {
    /**
     * Sets the private vrModeEnabled field directly instead of calling the superclass,
     * falling back to the superclass implementation if the field cannot be set.
     */
    @Override
    public void setVRModeEnabled(boolean shouldEnableVrMode) {
        try {
            // Uses UnityVrActivityListener.class because getDeclaredField ignores inherited
            // fields.
            Field vrModeField = UnityVrActivityListener.class.getDeclaredField("vrModeEnabled");
            vrModeField.setAccessible(true);
            vrModeField.set(this, shouldEnableVrMode);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure, such as a missing field or denied access, falls back here.
            super.setVRModeEnabled(shouldEnableVrMode);
        }
    }
}
