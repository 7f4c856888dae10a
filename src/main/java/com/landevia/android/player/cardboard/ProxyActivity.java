package com.landevia.android.player.cardboard;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.unity.GoogleUnityActivity;
import com.landevia.zion.shared.JSON;
import com.landevia.zion.shared.ScaleListener;
import com.landevia.zion.shared.Utility;

/**
 * <p>An extension of the GoogleUnityActivity that feeds touch events to a scale gesture detector.
 */
public class ProxyActivity extends GoogleUnityActivity {
    private ScaleGestureDetector sgd = null;

    /**
     * <p>Initialize the scale gesture detector on resume if it does not exist yet and the
     * local config's "hideVRModeButton" flag (default true) allows it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        JSON localConfig = Utility.getLocalConfig();

        // The detector is built at most once; later resumes keep whatever exists.
        if (sgd == null) {
            boolean isEnabled = true;
            // A missing config or missing key leaves the detector enabled.
            if(localConfig != null && localConfig.get("hideVRModeButton") != null) {
                // Note that the detector is created when "hideVRModeButton" is true.
                isEnabled = localConfig.getBoolean("hideVRModeButton", true);
            }

            if(isEnabled) {
                sgd = new ScaleGestureDetector(this, new ScaleListener());
            }
        }
    }

    /**
     * <p>Pass onTouchEvent events to the scale gesture detector if it is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sgd != null) {
            sgd.onTouchEvent(ev);
        }

        // Always reports the touch as unhandled, even after the detector has seen it.
        return false;
    }
}
