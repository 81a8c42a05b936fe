/*
 * Feeds accelerometer and gyroscope readings to native code. The lifecycle callbacks register one
 * shared listener when the main activity (AppActivity.mSingleton) is created or resumed, and
 * unregister it when that activity pauses; other activities are ignored. The listener only stores
 * the newest reading and raises a flag. onUpdate, called from outside, then hands each flagged
 * reading to native code once, together with the current display rotation. Readings that arrive
 * between two onUpdate calls overwrite each other, so only the latest one is forwarded.
 */
package com.dorrovo.v3x;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;

public class SensorEventAPI implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "SensorEventAPI";

    // Nanoseconds to seconds
    private static final float NS2S = 1.0f / 1000000000.0f;

    /**
     * Layout of both arrays: [0..2] are the x, y, z values, [3] is the previous event timestamp
     * and [4] is the latest one, both in nanoseconds.
     */
    // Doubles, so that nanosecond timestamps of hours of uptime keep their precision.
    public double[] m_ValueGyroscope = new double[5];
    public float[] m_ValueAccelerometer = new float[5];

    /**
     * Set to 1 by the listener on a new reading and reset to 0 by onUpdate once the values are
     * sent, so a reading is forwarded at most once.
     */
    public int m_hasAccelerometer = 0;
    public int m_hasGyroscope = 0;

    private Context mContext;
    private SensorManager mSensorManager;
    /**
     * Kept at 0 or 1. resumeSensors stops at 1 and pauseSensors stops at 0, so
     * created-then-resumed registers the listener only once, and a later pause unregisters it
     * once.
     */
    private int mSensorInitCount;
    private int mRotation;

    public SensorEventAPI(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == AppActivity.mSingleton) {
            resumeSensors();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == AppActivity.mSingleton) {
            resumeSensors();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == AppActivity.mSingleton) {
            pauseSensors();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void pauseSensors() {
        if (mSensorInitCount == 0) {
            return;
        }

        mSensorInitCount = mSensorInitCount - 1;

        Logger.v(TAG, "pauseSensors");

        // Removes the listener from every sensor it was registered for, accelerometer and
        // gyroscope alike.
        mSensorManager.unregisterListener(mSensorListener);
    }

    private void resumeSensors() {
        if (mSensorInitCount == 1) {
            return;
        }

        Logger.v(TAG, "resumeSensors");

        mSensorInitCount = mSensorInitCount + 1;

        // Fetched on the first resume. pauseSensors uses it without a null check because it only
        // passes its guard after a resume has set it.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }

        // Either sensor may be absent on a device. A missing one is not registered, so its flag
        // never rises and onUpdate never sends its values.
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            Logger.v(TAG, "Sensor.TYPE_ACCELEROMETER");
            final int DELAY_BETWEEN_EVENT = SensorManager.SENSOR_DELAY_GAME;
            mSensorManager.registerListener(mSensorListener, accelerometer, DELAY_BETWEEN_EVENT);
        }

        Sensor gyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            Logger.v(TAG, "Sensor.TYPE_GYROSCOPE");
            final int DELAY_BETWEEN_EVENT = SensorManager.SENSOR_DELAY_GAME;
            mSensorManager.registerListener(mSensorListener,
                    gyroscope,
                    DELAY_BETWEEN_EVENT);
        }
    }

    /**
     * One listener serves both sensors; onSensorChanged tells them apart by sensor type.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                m_ValueAccelerometer[0] = event.values[0];
                m_ValueAccelerometer[1] = event.values[1];
                m_ValueAccelerometer[2] = event.values[2];
                // Shifts the previous timestamp into [3] before storing the new one in [4], so the
                // pair spans the two latest events of that sensor.
                m_ValueAccelerometer[3] = m_ValueAccelerometer[4];
                m_ValueAccelerometer[4] = event.timestamp;

                m_hasAccelerometer = 1;
            }
            else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                m_ValueGyroscope[0] = event.values[0];
                m_ValueGyroscope[1] = event.values[1];
                m_ValueGyroscope[2] = event.values[2];
                m_ValueGyroscope[3] = m_ValueGyroscope[4];
                m_ValueGyroscope[4] = event.timestamp;

                m_hasGyroscope = 1;
            }
            else {
                Logger.v(TAG, "onSensorChanged");
            }
        }
    };

    public void onUpdate() {
        // Rotation is read on every call, even when no reading is pending, and is passed with each
        // reading.
        mRotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (m_hasAccelerometer != 0) {
            m_hasAccelerometer = 0;
            AppActivity.native_onAccelerometerValues(mRotation, m_ValueAccelerometer[0], m_ValueAccelerometer[1],
                    m_ValueAccelerometer[2]);
        }

        // Example: timestamps of 1,000,000,000 and 1,020,000,000 ns give 20,000,000 × 1e-9 = 0.02
        // s. Before a second gyroscope event, [3] is still 0, so the interval equals the whole
        // first timestamp. The interval covers only the last two events, not the time since the
        // previous onUpdate.
        if (m_hasGyroscope != 0) {
            m_hasGyroscope = 0;
            // Last argument is the time between the two latest gyroscope events, in seconds
            AppActivity.native_onGyroscopeValues(mRotation, (float) m_ValueGyroscope[0], (float) m_ValueGyroscope[1], (float) m_ValueGyroscope[2],
                    (float) ((m_ValueGyroscope[4] - m_ValueGyroscope[3]) * NS2S));
        }
    }
}
