package com.landevia.zion.shared;

import android.util.Log;
import android.view.ScaleGestureDetector;

/**
 * <h2>ScaleListener</h2>
 * <h3>extends ScaleGestureDetector.SimpleOnScaleGestureListener</h3>
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    static final String LOGTAG = "Unity";

    /**
     * The system calls this method when a scale gesture is complete.
     * @param detector reports movement between each OnScaleGestureListener (see docs)
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        try {
            // Only the end of the gesture is reported. onScale is not overridden, so the factor
            // accumulates over the whole gesture. A missing native library is logged instead of
            // thrown.
            nativeOnScaleGestureDetected(detector.getScaleFactor());
        } catch (UnsatisfiedLinkError e) {
            Log.e(LOGTAG, "nativeOnScaleGestureDetected", e);
        }
    }

    /**
     * Passes the scale factor of the finished gesture to native code.
     * @param scaleFactor scale factor reported by the detector
     */
    private native void nativeOnScaleGestureDetected(float scaleFactor);
}
