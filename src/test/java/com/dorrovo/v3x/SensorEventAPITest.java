/*
 * Checks that accelerometer and gyroscope events sent through Robolectric's shadow sensor manager
 * land in the game's SensorEventAPI, and that drawing one frame clears its has-reading flags. The
 * API object is the activity's private mSensorAPI, which the test reads by reflection.
 * Accelerometer readings are kept as a float array and gyroscope readings as a double array. The
 * test's last step shows why the gyroscope's timestamps need double precision.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorEventAPITest {
    @Test
    public void readingsGoToTheEngineOnTheNextFrame() throws Exception {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Events sent later reach only the listeners already registered with the shadow manager,
        // and the sensors exist before the game starts.
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);
        QRevengeActivity activity = GameHost.launch();
        Field field = QRevengeActivity.class.getDeclaredField("mSensorAPI");
        field.setAccessible(true);
        // The test reads the live instance the activity uses, so the flags and arrays it checks
        // are the ones the engine sees.
        SensorEventAPI api = (SensorEventAPI) field.get(activity);

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, 9.8f}).setTimestamp(1000).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0.1f, 0.2f, 0.3f}).setTimestamp(2000).build());
        // The second gyroscope event overwrites the first event's values, so only the latest x, y
        // and z remain.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0.4f, 0.5f, 0.6f}).setTimestamp(18000).build());
        assertEquals(1, api.m_hasAccelerometer);
        assertEquals(1, api.m_hasGyroscope);
        // The layout is x, y, z, then 0, then the event timestamp.
        assertArrayEquals(new float[]{1f, 2f, 9.8f, 0f, 1000f}, api.m_ValueAccelerometer, 0f);
        // After the events at 2000 and 18000, slot 3 holds the previous timestamp and slot 4 the
        // latest. The expected values are float literals widened to double, so the tolerance can
        // be 0.
        assertArrayEquals(new double[]{0.4f, 0.5f, 0.6f, 2000f, 18000f}, api.m_ValueGyroscope, 0);

        // The flags go back to 0 only once a frame has been drawn.
        GameHost.drawFrames(1);
        assertEquals(0, api.m_hasAccelerometer);
        assertEquals(0, api.m_hasGyroscope);

        // Ten hours after boot, two events 16 ms apart are still 16 ms apart.
        long uptime = 36_000_000_000_000L;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0f, 0f, 0f}).setTimestamp(uptime).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0f, 0f, 0f}).setTimestamp(uptime + 16_000_000).build());
        // 36,000,000,000,000 ns is ten hours. Doubles hold such values exactly below 2^53, so the
        // difference is exactly 16,000,000. In a float, neighbouring values at this size are about
        // four million apart, and the difference would not come out exact.
        assertEquals(16_000_000, api.m_ValueGyroscope[4] - api.m_ValueGyroscope[3], 0);
    }
}
