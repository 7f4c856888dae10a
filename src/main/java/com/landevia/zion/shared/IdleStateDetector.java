/*
 * Decides from accelerometer readings that the device lies still. resume resets the state and
 * registers for events, and each event measures how far the three axes moved since the previous
 * reading. Once that distance has stayed at or under the threshold for the whole duration, onIdle
 * is posted once to the handler's thread. Movement over the threshold restarts the clock and
 * allows a later report, and pause stops the events.
 */
package com.landevia.zion.shared;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * <h2>IdleStateDetector</h2>
 * Listens to the accelerometer and reports the device idle once the movement between readings
 * has stayed under the threshold for the given duration. Movement over the threshold starts the
 * count again.
 */
public class IdleStateDetector implements SensorEventListener {

    public interface IdleStateListener {
        void onIdle();
    }

    private final SensorManager mSensorManager;
    private final Handler mHandler;
    private final float mThreshold;
    private final long mDurationNanos;

    private IdleStateListener mListener;
    private float[] mLastValues;
    private long mStillSince;
    private boolean mIdleReported;

    public IdleStateDetector(SensorManager sensorManager, Handler handler, float threshold, long durationMillis) {
        mSensorManager = sensorManager;
        mHandler = handler;
        mThreshold = threshold;
        // Sensor event timestamps are in nanoseconds.
        mDurationNanos = durationMillis * 1000000L;
    }

    public void resume(IdleStateListener listener) {
        mListener = listener;
        // A null baseline makes the first reading after resume only set the starting point and
        // start time, so a gap while paused never counts as stillness.
        mLastValues = null;
        mIdleReported = false;
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void pause() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A copy keeps the stored baseline apart from the event's own array.
        float[] values = event.values.clone();
        if (mLastValues == null) {
            mLastValues = values;
            mStillSince = event.timestamp;
            return;
        }

        float dx = values[0] - mLastValues[0];
        float dy = values[1] - mLastValues[1];
        float dz = values[2] - mLastValues[2];
        mLastValues = values;

        // Euclidean distance between readings: from (0, 0, 9.8) to (0.3, 0.4, 9.8) it is 0.5,
        // which with a threshold of 1.0 counts as still.
        if (Math.sqrt(dx * dx + dy * dy + dz * dz) > mThreshold) {
            mStillSince = event.timestamp;
            mIdleReported = false;
        } else if (!mIdleReported && event.timestamp - mStillSince >= mDurationNanos) {
            mIdleReported = true;
            // The listener is read when the report is posted, so a later resume with another
            // listener does not redirect this report.
            final IdleStateListener listener = mListener;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIdle();
                }
            });
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
