package com.quavatro.cyvozo.mechanism.recorder;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake when at least about 75% of the samples in a sliding window, spanning at least
 * 0.25 s, exceed the acceleration threshold.
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    private final OnShakeListener listener;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Compared against the acceleration magnitude, in the sensor's m/s² units.
     */
    private int threshold = 13;

    private final ShakeWindow window = new ShakeWindow();

    public ShakeDetector(OnShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Registers only once. Repeated calls while registered change nothing. Returns false if the
     * device has no accelerometer.
     */
    public boolean start(SensorManager sensorManager) {
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                this.sensorManager = sensorManager;
                sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
        return accelerometer != null;
    }

    public void stop() {
        if (accelerometer != null) {
            // Old samples are discarded, so after a restart they cannot combine with new ones into
            // a false shake.
            window.clear();
            sensorManager.unregisterListener(this, accelerometer);

            sensorManager = null;
            accelerometer = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean accelerating = exceedsThreshold(event);

        // Store the new sample.
        long timestamp = event.timestamp;
        // event.timestamp is in nanoseconds, matching the window constants.
        window.add(timestamp, accelerating);

        // Check if we have a shake.
        if (window.isShake()) {
            // Shake detectd. Clear the buffer of samples to avoid re-triggering.
            window.clear();

            // Call listener.
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Don't care.
    }

    private boolean exceedsThreshold(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Squared magnitude against the squared threshold avoids a square root. For example, x=8,
        // y=8, z=5 gives 153, which is below 169, so the sample is not accelerating.
        double gforce = x * x + y * y + z * z;
        return (gforce > (threshold * threshold));
    }

    /**
     * Maintains a sliding window of accelerometer samples, which is analyzed to
     * determine whether the user performed a shake gesture.
     */
    static class ShakeWindow {
        /**
         * Samples older than this are trimmed, but trimBefore always keeps at least
         * MIN_WINDOW_MULTIPLE samples.
         */
        private static final long MIN_WINDOW_SIZE = 500_000_000; // 0.5s
        private static final long MIN_WINDOW_MULTIPLE = 4; // 4 samples

        // Pool of recycled samples.
        private final SamplePool pool = new SamplePool();

        // The head and tail of the sliding window.
        // Note: these are nodes in a linked queue
        // If head is non-null, then tail is not null
        private Sample head;
        private Sample tail;

        // Running tally of number of samples in the window.
        private int count;
        // Number of samples that are in accelerating state.
        private int accelerationCount;

        /**
         * Trims first, so the counts used by isShake describe only the recent window plus the new
         * sample.
         */
        void add(long timestamp, boolean accelerating) {
            // Purge samples that proceed window.
            trimBefore(timestamp - MIN_WINDOW_SIZE);

            // Add the sample to the tail.
            Sample added = pool.obtain();
            added.timestamp = timestamp;
            added.accelerating = accelerating;
            added.next = null;
            // Appends to the tail. head is set only when the window was empty.
            if (tail != null) {
                tail.next = added;
            }
            tail = added;
            if (head == null) {
                head = added;
            }
            count++;

            // Update running tally.
            if (accelerating) {
                accelerationCount++;
            }
        }

        /**
         * Returns every sample to the pool so later adds reuse them.
         */
        void clear() {
            while (head != null) {
                Sample removed = head;
                head = removed.next;
                pool.recycle(removed);
            }
            tail = null;
            count = 0;
            accelerationCount = 0;
        }

        /**
         * Purges samples with timestamp < {@code cutoff}.
         */
        void trimBefore(long cutoff) {
            /*
             * Remove sample from head of window while the earliest sample does not proceed
             * cutoff, and we have enough samples to represent the minimum window.
             */
            while (count >= MIN_WINDOW_MULTIPLE && head != null && cutoff - head.timestamp > 0) {
                Sample removed = head;
                if (removed.accelerating) {
                    accelerationCount--;
                }
                count--;
                head = removed.next;
                if (head == null) {
                    tail = null;
                }
                pool.recycle(removed);
            }
        }

        /**
         * With count 10 the required tally is 5 + 2 = 7. A single sample never qualifies, since
         * its span is 0.
         */
        boolean isShake() {
            // Needs a span of at least 0.25s.
            return (tail != null
                    && head != null
                    && (tail.timestamp - head.timestamp) >= (MIN_WINDOW_SIZE >> 1)
                    && accelerationCount >= (count >> 1) + (count >> 2)); // 75%
        }
    }

    /**
     * Acceleration sample.
     */
    static class Sample {
        // Time sample was recorded.
        long timestamp;

        // If acceleration > threshold.
        boolean accelerating;

        // Linked list (queue) pointers.
        Sample next;
    }

    /**
     * Pool of samples, to avoid continually allocating during sensor updates, which can cause
     * garbage collection.
     */
    static class SamplePool {
        private Sample head;

        /**
         * @return A new or recycled sample.
         */
        Sample obtain() {
            // Recycled samples keep stale fields, so add() overwrites all three.
            Sample acquired = head;
            if (acquired == null) {
                acquired = new Sample();
            } else {
                // Remove instance from pool.
                head = acquired.next;
            }
            return acquired;
        }

        /**
         * Returns a sample to the pool.
         */
        void recycle(Sample sample) {
            // The pool is an unbounded stack. It grows to the largest window ever held.
            sample.next = head;
            head = sample;
        }
    }
}
