/*
 * Both torch helpers take a legacy Camera that may be null and return quietly on null. A
 * RuntimeException thrown while reading or writing the parameters makes the check answer false and
 * the switch do nothing. Neither helper keeps any state.
 */
package com.quavatro.cyvozo.mechanism;

import android.hardware.Camera;

import java.util.List;

/**
 * The camera's torch: whether it is lit, and switching it off.
 */
public final class CameraUtils {
    private CameraUtils() {
    }

    public static boolean isFlashOn(Camera camera) {
        if (camera == null) {
            return false;
        }
        try {
            // Only torch mode counts as lit, so auto or on (flash at capture time) give false.
            return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void turnOffFlash(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // Some cameras report no flash modes at all (null), so off is set only where it is
            // listed.
            if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // the camera was released meanwhile
        }
    }
}
