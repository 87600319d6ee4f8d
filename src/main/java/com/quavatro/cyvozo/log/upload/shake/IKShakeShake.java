/*
 * Wraps a ShakeDetector around the accelerometer. The constructor fetches the sensor and vibrator
 * services and builds a detector whose callback notifies the optional listener first and then
 * vibrates for 300 ms. start registers the detector only when a SensorManager was obtained, and
 * stop unregisters it.
 */
package com.quavatro.cyvozo.log.upload.shake;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class IKShakeShake {
    private SensorManager       sensorManager = null;
    private final Vibrator      vibrator;

    private OnShakeListener     listener      = null;
    private ShakeDetector       detector;

    /**
     * 实现该接口监听摇晃事件
     */
    public static interface OnShakeListener {

        public void onShake();
    }

    /**
     * 设置OnShakeListener
     */
    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public IKShakeShake(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The listener field is read each time a shake fires, so setOnShakeListener may be called
        // before or after start.
        detector = new ShakeDetector(new ShakeDetector.ShakeCallback() {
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
    }

    /**
     * 注册感应器
     */
    public void start() {
        if (sensorManager != null) {
            detector.register(sensorManager);
        }
    }

    /**
     * 注销感应器
     */
    public void stop() {
        detector.unregister();
    }

}
