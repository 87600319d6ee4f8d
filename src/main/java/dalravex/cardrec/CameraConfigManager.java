/*
 * Holds the screen size in landscape and the camera preview size chosen for it. initFromCamera
 * must run before setCameraParameters, which otherwise changes nothing, and before the getters,
 * which return null until then.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * The sizes the capture works with: the screen's, and the camera preview size nearest to it,
 * which it sets on the camera.
 */
final class CameraConfigManager {

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    CameraConfigManager(Context context) {
        this.context = context;
    }

    /** Reads the screen size and picks the preview size nearest to it (landscape). */
    @SuppressWarnings("deprecation")
    void initFromCamera(Camera camera) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The larger side goes first, so the screen reads as landscape whatever the current
        // rotation.
        screenResolution = new Point(Math.max(size.x, size.y), Math.min(size.x, size.y));
        cameraResolution = bestPreviewSize(camera.getParameters(), screenResolution);
    }

    @SuppressWarnings("deprecation")
    void setCameraParameters(Camera camera) {
        if (cameraResolution == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Returns the same point as getCameraResolution.
     */
    Point getResolution() {
        return cameraResolution;
    }

    @SuppressWarnings("deprecation")
    private static Point bestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // With no list of supported sizes, the camera's current preview size is kept.
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size current = parameters.getPreviewSize();
            return new Point(current.width, current.height);
        }
        Camera.Size best = sizes.get(0);
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            // Sizes are compared by pixel count alone, in long to avoid overflow. For a 1920 by
            // 1080 screen (2,073,600 pixels), 1280 by 720 is 1,152,000 off and 1920 by 1080 is 0
            // off, so the latter wins. On a tie the earlier size stays, since only a smaller
            // difference replaces it.
            long diff = Math.abs((long) s.width * s.height - (long) screen.x * screen.y);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return new Point(best.width, best.height);
    }
}
