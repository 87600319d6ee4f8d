/*
 * Shows a live back-camera preview for capturing an ID card and hands JPEG captures to the caller.
 * Surface callbacks drive the camera's life: it is opened when the surface exists, restarted when
 * the surface changes and released when the surface is destroyed. The shared camera field is read
 * by startPreview, takePicture and focusOnPoint. Screen-size fields fix both the requested preview
 * size and the mapping of touch points into focus areas.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class IDCardCaptureView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * A successful focus is followed by cancelAutoFocus, which ends that focus cycle; a failed
     * focus is left as it is.
     */
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if ((success) && (camera != null)) {
                camera.cancelAutoFocus();
            }
        }
    };
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Both are the screen size in pixels, read once at construction, so a later rotation or resize
     * does not change them.
     */
    private int previewWidth;
    private int previewHeight;
    private final int touchAreaSize = 50;

    public IDCardCaptureView(Context context) {
        this(context, null);
    }

    public IDCardCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    /**
     * Registering this view as the holder callback is what makes the surface methods below open
     * and release the camera.
     */
    private void initSurface() {
        this.previewWidth = DensityUtils.getScreenSize(getContext()).x;
        this.previewHeight = DensityUtils.getScreenSize(getContext()).y;
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.camera = getCameraInstance();
        if (this.camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (this.camera != null) {
            this.camera.stopPreview();
            startPreview();
        } else {
            this.camera = getCameraInstance();
            if (this.camera != null) {
                startPreview();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (this.camera != null) {
            this.camera.cancelAutoFocus();
            this.camera.stopPreview();
            this.camera.release();
        }
    }

    /**
     * Opens the first back-facing camera that opens without error. A failed open shows a toast and
     * the search goes on to the next back camera. For example, with index 0 facing front and index
     * 1 facing back, index 1 is opened.
     */
    private Camera getCameraInstance() {
        Camera cam = null;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        cam = Camera.open(camIdx);
                        break;
                    } catch (RuntimeException e) {
                        Toast.makeText(getContext(), "摄像头打开失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // With no back camera opened, camera 0 is tried whatever way it faces; if that throws
            // as well, the outer catch shows the toast and null is returned.
            if (cam == null) {
                cam = Camera.open(0);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "摄像头打开失败！", Toast.LENGTH_SHORT).show();
        }
        return cam;
    }

    public void startPreview() {
        // All errors here are printed and swallowed, including a null camera, so a failure leaves
        // the preview not running with no signal to the caller.
        try {
            this.camera.setPreviewDisplay(this.surfaceHolder);
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setFocusMode("auto");
            // Portrait rotation means the sizes are swapped: a 1080x1920 screen requests
            // 1920x1080. An unsupported size is not requested, so the camera default is kept.
            parameters.setRotation(90);
            if (isSizeSupported(parameters.getSupportedPreviewSizes(), this.previewHeight, this.previewWidth)) {
                parameters.setPreviewSize(this.previewHeight, this.previewWidth);
            }
            if (isSizeSupported(parameters.getSupportedPictureSizes(), this.previewHeight, this.previewWidth)) {
                parameters.setPictureSize(this.previewHeight, this.previewWidth);
            }
            this.camera.setParameters(parameters);
            // The display turns 90 degrees for portrait, and setRotation above rotates the saved
            // JPEG to match.
            this.camera.setDisplayOrientation(90);
            this.camera.startPreview();
            // Focus starts as soon as the preview runs; autoFocus needs an active preview.
            this.camera.autoFocus(this.autoFocusCallback);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void takePicture(Camera.PictureCallback jpeg) {
        // Only the JPEG callback is passed, with no shutter or raw callbacks; nothing happens
        // while no camera is open.
        if (this.camera != null) {
            try {
                this.camera.takePicture(null, null, jpeg);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Returns true only when the focus area was applied. If the parameters cannot be read, it
     * returns false without focusing.
     */
    public boolean focusOnPoint(Point pos) {
        boolean focusResult = false;
        if (this.camera != null) {
            Camera.Parameters para = null;
            try {
                para = this.camera.getParameters();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return focusResult;
            }
            // A camera with no focus-area support just refocuses on the whole frame, and the
            // result is whether autoFocus could start.
            if (para.getMaxNumFocusAreas() <= 0) {
                focusResult = startAutoFocus();
            } else {
                List<Camera.Area> areas = new ArrayList<>();
                // This builds a box of up to 100x100 around the touch point, clamped to the
                // preview. For example, (30, 400) gives (0, 350, 80, 450). The box is then mapped
                // into the rotated -1000..1000 sensor space. Weight 100 is within
                // the Camera.Area range of 1 to 1000.
                int left = pos.x - 50;
                int top = pos.y - 50;
                int right = pos.x + 50;
                int bottom = pos.y + 50;

                if (left < 0) {
                    left = 0;
                }
                if (top < 0) {
                    top = 0;
                }
                if (right > this.previewWidth) {
                    right = this.previewWidth;
                }
                if (bottom > this.previewHeight) {
                    bottom = this.previewHeight;
                }
                areas.clear();
                // On a 1080x1920 screen the box (0, 350, 80, 450) maps to (-636, 852, -532, 1000).
                // Screen y becomes sensor x, and screen x is flipped into sensor y, because of the
                // 90-degree rotation.
                areas.add(new Camera.Area(new Rect(
                        top * 2000 / this.previewHeight - 1000,
                        1000 - right * 2000 / this.previewWidth,
                        bottom * 2000 / this.previewHeight - 1000,
                        1000 - left * 2000 / this.previewWidth), 100));
                para.setFocusAreas(areas);
                try {
                    this.camera.setParameters(para);
                    focusResult = true;
                } catch (Exception e) {
                    focusResult = false;
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Autofocus starts whether or not the new area was accepted, but its own
                    // result does not change the value returned.
                    startAutoFocus();
                }
            }
        }
        return focusResult;
    }

    /**
     * Needs an exact width and height match; a null list counts as unsupported.
     */
    private boolean isSizeSupported(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return false;
        }
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when autoFocus throws, for example with no preview running.
     */
    private boolean startAutoFocus() {
        boolean ret;
        try {
            this.camera.autoFocus(this.autoFocusCallback);
            ret = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            ret = false;
        }
        return ret;
    }
}
