/*
 * Detects shakes from accelerometer events. Each event is classed as accelerating or not, and the
 * result goes into a time-ordered window. onSensorChanged appends every sample to ShakeWindow,
 * which drops samples older than half a second. When the window spans at least a quarter second
 * and about three quarters of its samples are accelerating, the window is cleared and the callback
 * fires. Samples are reused through a free-list pool, and register and unregister bound the
 * listener's lifetime.
 */
package com.quavatro.cyvozo.log.upload.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private final ShakeCallback callback;
    private SensorManager       sensorManager;
    private Sensor              sensor;
    /**
     * Compared against the squared vector length, so 13 m/s² becomes 169; standard gravity alone,
     * about 9.8 m/s², stays below it.
     */
    private int                 threshold = 13;                  // 比重力加速度大，才说明外力作用过
    private final ShakeWindow   window    = new ShakeWindow();

    public ShakeDetector(ShakeCallback callback) {
        this.callback = callback;
    }

    public boolean register(SensorManager manager) {
        // A non-null sensor marks the detector as registered, so a second call returns true
        // without registering again; false means the device has no default accelerometer.
        if (sensor == null) {
            sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager = manager;
                manager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_FASTEST);
            }

            return sensor != null;
        }

        return true;
    }

    public void unregister() {
        if (sensor != null) {
            // Clearing the window stops samples taken before unregistering from counting toward a
            // shake after a later register.
            window.clear();
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final boolean accelerating = isAccelerating(event);
        final long timestamp = event.timestamp;
        window.add(timestamp, accelerating);
        if (window.isShake()) {
            // Clearing after a shake means a continued shake cannot fire again until new samples
            // span 250 ms.
            window.clear();
            callback.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private boolean isAccelerating(SensorEvent event) {
        final float ax = event.values[0];
        final float ay = event.values[1];
        final float az = event.values[2];

        // The squared magnitude avoids a square root. For example, values (10, 8, 3) give 100 + 64
        // + 9 = 173 > 169, so the sample counts as accelerating. A device at rest reading about
        // (0, 0, 9.8) gives about 96.
        final double magnitude = ax * ax + ay * ay + az * az;

        return magnitude > threshold * threshold;
    }

    public interface ShakeCallback {

        public void onShake();
    }

    static class SamplePool {

        /**
         * Head of a singly linked free list threaded through Sample.next.
         */
        private Sample free;

        Sample obtain() {
            Sample sample = free;
            if (sample == null) {
                sample = new Sample();
            } else {
                free = sample.next;
            }
            return sample;
        }

        void recycle(Sample sample) {
            sample.next = free;
            free = sample;
        }

    }

    static class Sample {

        long    timestamp;

        boolean accelerating;

        Sample  next;

    }

    static class ShakeWindow {

        private final SamplePool pool              = new SamplePool();
        private Sample           head, tail;
        private int              size, accelerationCount;

        void add(long timestamp, boolean accelerating) {
            // SensorEvent timestamps are in nanoseconds, so 500000000 is half a second; eviction
            // runs before the new sample is linked in.
            evict(timestamp - 500000000);

            final Sample sample = pool.obtain();
            sample.timestamp = timestamp;
            sample.accelerating = accelerating;
            // A recycled sample still carries its old next link, so that link must be reset before
            // the sample becomes the tail.
            sample.next = null;
            if (tail != null) {
                tail.next = sample;
            }
            tail = sample;
            if (head == null) {
                head = tail;
            }
            size++;

            if (accelerating) {
                accelerationCount++;
            }
        }

        void clear() {
            while (head != null) {
                final Sample sample = head;
                head = sample.next;
                pool.recycle(sample);
            }
            tail = null;
            size = 0;
            accelerationCount = 0;
        }

        /**
         * 样本数不少于 4 个时，从最早的样本开始删除时间戳早于截止值的样本。
         *
         * @param cutoff 丢弃时间戳早于此值的样本。
         */
        void evict(long cutoff) {
            // The subtraction form orders timestamps correctly even if the long values wrap. The
            // size guard stops eviction at three samples, so after add the window holds at least
            // four; with only three samples, none is dropped however old they are.
            while (size >= 4 && head != null && cutoff - head.timestamp > 0) {
                final Sample removed = head;
                if (removed.accelerating) {
                    accelerationCount--;
                }
                size--;
                head = removed.next;
                if (head == null) {
                    tail = null;
                }
                pool.recycle(removed);
            }
        }

        boolean isShake() {
            // Needs a span of at least 250 ms and accelerationCount of at least size/2 + size/4 by
            // integer shifts. For example, 8 samples need 4 + 2 = 6 accelerating, and 5 samples
            // need 2 + 1 = 3.
            return tail != null && head != null && tail.timestamp
                    - head.timestamp >= 250000000
                    && accelerationCount >= (size >> 1) + (size >> 2);
        }
    }

}
