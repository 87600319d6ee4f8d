/*
 * Turns a shake detected by ShakeDetector into a callback to the listener plus a 300 ms vibration.
 * The system sensor and vibrator services are fetched once in the constructor. start must be
 * called before stop, because the detector is only created in start.
 */
package com.quavatro.cyvozo.mechanism.recorder;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeShake {

    public interface ShakeListener {
        void onShake();
    }

    private SensorManager sensorManager = null;
    private ShakeDetector detector;
    private ShakeListener listener = null;
    private final Vibrator vibrator;

    public ShakeShake(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context
                .SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context
                .VIBRATOR_SERVICE);
    }

    public void setOnShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new detector. The listener field is read when a shake happens, so a
     * listener set after start still gets calls. With no sensor service, the detector is built but
     * never started.
     */
    public void start() {
        detector = new ShakeDetector(
                new ShakeDetector.OnShakeListener() {

                    @Override
                    public void onShake() {
                        if (listener != null) {
                            listener.onShake();
                        }
                        if (vibrator != null) {
                            vibrator.vibrate(300);
                        }
                    }
                });
        if (sensorManager != null) {
            detector.start(sensorManager);
        }
    }

    public void stop() {
        detector.stop();
    }
}
