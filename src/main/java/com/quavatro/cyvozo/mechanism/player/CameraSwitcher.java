/*
 * Flips the camera of a VideoManager between facings, re-aims the preview to match the screen's
 * rotation and stores the new facing so it survives restarts. switchCamera runs the facing switch,
 * then applyDisplayOrientation, then the preference write and save, and only then the front-camera
 * steps. Both methods read the rotation from the activity's default display, so the activity must
 * not be null.
 */
package com.quavatro.cyvozo.mechanism.player;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import com.quavatro.cyvozo.mechanism.CameraUtils;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.meelivevideo.VideoManager;

public class CameraSwitcher {

	/**
	 * Does nothing when mediaManager is null. The facing is saved under the "camera_facing" key
	 * right after the switch, before any flash handling, so the stored value always matches the
	 * camera now in use.
	 */
	public static void switchCamera(Activity activity,
			VideoManager mediaManager) {
		if (mediaManager != null) {
			mediaManager.switchCameraFacing();
			applyDisplayOrientation(activity, mediaManager);
			PreferenceManager.getInstance().putInt("camera_facing",
					mediaManager.getCameraFacing());
			PreferenceManager.getInstance().save();
			// facing 1 is the front camera
			if (mediaManager.getCameraFacing() == 1) {
				if (CameraUtils.isFlashOn(mediaManager.getCamera())) {
					CameraUtils.turnOffFlash(mediaManager.getCamera());
				}

				// For landscape rotations the front camera's orientation is set again after the
				// flash step: 90 gives 0 degrees and 270 gives 180. Portrait rotations keep the
				// value set by applyDisplayOrientation.
				int mCurrentScreenDirect = activity.getWindowManager()
						.getDefaultDisplay().getRotation();
				switch (mCurrentScreenDirect) {
				case Surface.ROTATION_90:
					Camera camera = mediaManager.getCamera();
					if (camera != null) {
						camera.setDisplayOrientation(0);
					}
					break;
				case Surface.ROTATION_270:
					Camera camera2 = mediaManager.getCamera();
					if (camera2 != null) {
						camera2.setDisplayOrientation(180);
					}
					break;
				}

			}
		}
	}

	/**
	 * Maps the display rotation to the preview orientation as 0→90, 90→0, 180→270 and 270→180. For
	 * example, a phone held upright (ROTATION_0) gets 90 degrees. Each case is skipped when the
	 * manager or its camera is null.
	 */
	public static void applyDisplayOrientation(Activity activity,
			VideoManager mediaManager) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();

		switch (rotation) {
		case Surface.ROTATION_0: {
			if (mediaManager != null && mediaManager.getCamera() != null) {
				Camera camera = mediaManager.getCamera();
				camera.setDisplayOrientation(90);
			}
			break;
		}
		case Surface.ROTATION_90: {
			if (mediaManager != null && mediaManager.getCamera() != null) {
				Camera camera = mediaManager.getCamera();
				camera.setDisplayOrientation(0);
			}
			break;
		}
		case Surface.ROTATION_180: {
			if (mediaManager != null && mediaManager.getCamera() != null) {
				Camera camera = mediaManager.getCamera();
				camera.setDisplayOrientation(270);
			}
			break;
		}
		case Surface.ROTATION_270: {
			if (mediaManager != null && mediaManager.getCamera() != null) {
				Camera camera = mediaManager.getCamera();
				camera.setDisplayOrientation(180);
			}
			break;
		}
		}

	}

}
