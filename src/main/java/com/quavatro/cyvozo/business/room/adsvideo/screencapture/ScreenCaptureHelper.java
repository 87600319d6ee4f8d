/*
 * Captures the screen into a Bitmap through MediaProjection. requestScreenCapture, run from an
 * Activity, opens the system consent screen with request code 18. The Intent that comes back is
 * passed to captureScreen, which builds a new projection and a mirroring virtual display that
 * draws into a one-image ImageReader. It then waits half a second and copies the latest frame into
 * a Bitmap. The manager, projection, display, reader and last result intent are static, so every
 * caller shares them. Below Lollipop no capture path does anything.
 */
package com.quavatro.cyvozo.business.room.adsvideo.screencapture;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

import java.nio.ByteBuffer;

/**
 * Explain:captureScreen screen to bitmap
 */

public class ScreenCaptureHelper {

	/**
	 * Created on first use with maxImages 1 and reused for every later capture, so its width and
	 * height stay at the screen size read the first time.
	 */
	private static ImageReader imageReader;
	private static MediaProjectionManager projectionManager;
	private static MediaProjection mediaProjection;
	private static VirtualDisplay virtualDisplay;

	/**
	 * Last consent result given to captureScreen; createVirtualDisplay reads it to obtain each new
	 * projection.
	 */
	private static Intent resultIntent;

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static void requestScreenCapture(Context context) {
		// A non-Activity context or an older device is ignored silently, since
		// startActivityForResult needs an Activity.
		if (context instanceof Activity && isSupported()) {
			Activity activity = (Activity) context;

			projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			Intent captureIntent = projectionManager.createScreenCaptureIntent();
			// The result comes back through the Activity's onActivityResult under request code 18;
			// its data Intent is what captureScreen takes.
			activity.startActivityForResult(captureIntent, 18);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static Bitmap captureScreen(Context context,Intent mResultData) {

		// Stays null when the intent is null, no virtual display could be made, or no frame was
		// ready in time.
		Bitmap bmp = null;

		if (mResultData != null) {
			resultIntent = mResultData;
			VirtualDisplay virtualDisplay = createVirtualDisplay(context);

			if (virtualDisplay != null) {
				// give the virtual display time to render a frame
				try {
					// Blocks the calling thread for 500 ms.
					Thread.sleep(500);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

				// acquireLatestImage returns null when no frame has arrived yet, and imageToBitmap
				// turns that into a null result.
				Image image = imageReader.acquireLatestImage();
				bmp = imageToBitmap(image);
			}
		}

		return bmp;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private static ImageReader getImageReader(Context context) {
		if (imageReader == null) {
			int width = DensityUtils.getScreenWidth(context);
			int height = DensityUtils.getScreenHeight(context);
			int mPixelFormat = PixelFormat.RGBA_8888;
			int maxImages = 1;

			imageReader = ImageReader.newInstance(width, height, mPixelFormat, maxImages);
		}

		return imageReader;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private static VirtualDisplay createVirtualDisplay(Context context) {
		VirtualDisplay display = null;

		if (isSupported()) {
			MediaProjectionManager projectionManager = getProjectionManager(context);
			if (projectionManager != null && resultIntent != null) {
				// Every call releases the stored projection and display, then makes new ones.
				if (virtualDisplay != null) {
					virtualDisplay.release();
					virtualDisplay = null;
				}
				if (mediaProjection != null) {
					mediaProjection.stop();
					mediaProjection = null;
				}
				// The result code is fixed to RESULT_OK; only the stored intent changes between
				// calls.
				mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, resultIntent);

				if (mediaProjection != null) {

					if (imageReader == null) {
						imageReader = getImageReader(context);
					}

					if (imageReader != null) {
						// AUTO_MIRROR copies the default display's content onto the reader's
						// surface at the screen's width, height and density.
						virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
								DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context),
								DensityUtils.getDensityDpi(context), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
								imageReader.getSurface(), null, null);

						display = virtualDisplay;
					}
				}
			}
		}

		return display;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private static Bitmap imageToBitmap(Image image) {
		Bitmap bitmap = null;
		if (image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			final Image.Plane[] planes = image.getPlanes();
			if(planes!=null && planes.length>0){
				final ByteBuffer buffer = planes[0].getBuffer();
				int pixelStride = planes[0].getPixelStride();
				int rowStride = planes[0].getRowStride();
				// Rows can be padded past the visible width. For example, with width 1080,
				// pixelStride 4 and rowStride 4352, rowPadding is 4352 − 4320 = 32 bytes, or 8
				// pixels. The source bitmap is therefore 1088 wide so the buffer copies in row by
				// row, and the next step crops it back to 1080.
				int rowPadding = rowStride - pixelStride * width;
				Bitmap source = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
				source.copyPixelsFromBuffer(buffer);
				bitmap = Bitmap.createBitmap(source, 0, 0, width, height);
				// Closing frees the reader's single image slot, which a later acquireLatestImage
				// needs.
				image.close();
			}

		}

		return bitmap;
	}

	/**
	 * Returns null below Lollipop. Otherwise it returns the static manager, creating and storing
	 * it on the first call; requestScreenCapture also writes that field.
	 */
	private static MediaProjectionManager getProjectionManager(Context context) {
		MediaProjectionManager projectionManager = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return projectionManager;
		}
		if (ScreenCaptureHelper.projectionManager == null) {
			projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			ScreenCaptureHelper.projectionManager = projectionManager;
		} else {
			projectionManager = ScreenCaptureHelper.projectionManager;
		}
		return projectionManager;
	}

	private static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
