/*
 * Keeps one shared orientation value, written by an accelerometer listener between start and stop
 * and read from anywhere through getDirection.
 */
package sensetime.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the device's gravity while the camera runs, so that face detection knows which way the
 * picture stands: 0 = upright, 1 = turned left, 2 = upside down, 3 = turned right.
 */
public class Accelerometer {

    public static final int DEG0 = 0;
    public static final int DEG90 = 1;
    public static final int DEG180 = 2;
    public static final int DEG270 = 3;

    /**
     * The field is static and volatile, so every instance writes one value and readers on other
     * threads see the latest write; it begins as DEG90.
     */
    private static volatile int direction = DEG90;

    private final SensorManager sensorManager;
    private boolean hasStarted = false;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            // Readings where neither axis exceeds 3 leave the last direction in place, as when the
            // device lies flat. Otherwise the stronger axis decides, so x = -9.8, y = 0.5 gives
            // DEG180.
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                if (Math.abs(x) > Math.abs(y)) {
                    direction = x > 0 ? DEG0 : DEG180;
                } else {
                    direction = y > 0 ? DEG90 : DEG270;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        // hasStarted keeps the listener from being registered twice, or removed when it never was.
        if (hasStarted || sensorManager == null) {
            return;
        }
        hasStarted = true;
        // Each start resets the direction to DEG90 until the first clear reading arrives.
        direction = DEG90;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (!hasStarted || sensorManager == null) {
            return;
        }
        hasStarted = false;
        sensorManager.unregisterListener(listener);
    }

    public static int getDirection() {
        return direction;
    }
}
