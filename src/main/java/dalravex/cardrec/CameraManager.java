package dalravex.cardrec;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take preview-sized images, which are used for
 * both preview and decoding.
 */
final class CameraManager {

  private static final String TAG = CameraManager.class.getSimpleName();

  /**
   * An unparseable SDK string is treated as 10000, meaning newer than any real level.
   */
  static final int SDK_VERSION;

  static {
    int sdkInt;
    try {
      sdkInt = Integer.parseInt(Build.VERSION.SDK);
    } catch (NumberFormatException nfe) {
      // Just to be safe
      sdkInt = 10000;
    }
    SDK_VERSION = sdkInt;
  }

  private static CameraManager instance;
  private final CameraConfigManager configManager;
  private final boolean useOneShotPreview;
  private final PreviewFrameCallback previewCallback;
  private final AutoFocusListener autoFocusCallback;
  private final PictureTakenCallback pictureCallback;
  private boolean parametersSet;

  private Camera camera;
  private boolean previewing;

  /**
   * Must run before getInstance(), which returns null until then. Later calls keep the first
   * context.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new CameraManager(context);
    }
  }

  public static CameraManager getInstance() {
    return instance;
  }


  private CameraManager(Context context) {

    configManager = new CameraConfigManager(context);
    // The same parse has no fallback here, so a non-numeric SDK string throws.
    useOneShotPreview = Integer.parseInt(Build.VERSION.SDK) > 3;
    previewCallback = new PreviewFrameCallback(configManager, useOneShotPreview);
    autoFocusCallback = new AutoFocusListener();
    pictureCallback = new PictureTakenCallback();
  }

  /**
   * Opens the camera driver and initializes the hardware parameters.
   *
   * @param holder The surface object which the camera will draw preview frames into.
   * @throws IOException Indicates the camera driver failed to open.
   */
  public void openDriver(SurfaceHolder holder) throws IOException {
    // Does nothing if a camera is already open. initFromCamera runs only on the first open after
    // closeDriver().
    if (camera == null) {
    try {
      camera = Camera.open();
      camera.setPreviewDisplay(holder);
    }catch(Exception e)
    {
      if (camera != null) {
        camera.release();
        camera = null;
      }
      throw new IOException();
    }

      // Camera.open() returns null on devices without a back-facing camera.
      if (camera == null) {
        throw new IOException();
      }

      if (!parametersSet) {
        parametersSet = true;
        configManager.initFromCamera(camera);
      }
      configManager.setCameraParameters(camera);
    }
  }

  /**
   * Closes the camera driver if still in use.
   */
  public void closeDriver() {
    // Reset so the next openDriver() reads the camera's capabilities again.
    parametersSet = false;
    if (camera != null) {

      camera.release();
      camera = null;
    }
  }

  public void turnOnTorch()
  {
	  if (camera != null) {
	      try {
	        Camera.Parameters parameters = camera.getParameters();
	        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	        camera.setParameters(parameters);
	      } catch (RuntimeException re) {
	        Log.w(TAG, "Could not set quadflash mode: " + re);
	      }
	    }
  }

  public void turnOffTorch()
  {
	  if (camera != null) {
	      try {
	        Camera.Parameters parameters = camera.getParameters();
	        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        camera.setParameters(parameters);
	      } catch (RuntimeException re) {
	        Log.w(TAG, "Could not set quadflash mode: " + re);
	      }
	    }
  }
  /**
   * Asks the camera hardware to begin drawing preview frames to the screen.
   */
  public void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public void stopPreview() {
   if (camera != null && previewing) {
   
    	// In repeating mode the callback is removed before stopping, so no frame arrives during
    	// shutdown.
    	if (!useOneShotPreview) {
    		camera.setPreviewCallback(null);
    	}
      camera.stopPreview();
   
      // Handlers are cleared, so any late frame or focus result is dropped instead of posted.
      previewCallback.setPreviewHandler(null, 0);
      autoFocusCallback.setAutoFocusHandler(null, 0);
      previewing = false;
    }
   
  }

  /**
   * Asks for a single preview frame to be delivered to the handler.
   *
   * @param handler The Handler to send the frame to.
   * @param message The message to deliver.
   */
  public void requestPreviewFrame(Handler handler, int message) {
    // Either way one frame is delivered per request; in repeating mode PreviewFrameCallback
    // unregisters itself after the first frame.
    if (camera != null && previewing) {
      previewCallback.setPreviewHandler(handler, message);
      
      if (useOneShotPreview) { 
    	  camera.setOneShotPreviewCallback(previewCallback);
      } else {
    	  camera.setPreviewCallback(previewCallback);
      }
    }
  }

  /**
   * Asks the camera hardware to perform an autofocus.
   *
   * @param handler The Handler to notify when the autofocus completes.
   * @param message The message to deliver.
   */

  public void requestAutoFocus(Handler handler, int message) {
    if (camera != null && previewing) {
      autoFocusCallback.setAutoFocusHandler(handler, message);
      
      // If autoFocus throws, no callback follows and the handler never receives the message.
      try {
      	//开始对焦
      	camera.autoFocus(autoFocusCallback);
      } catch (Exception ae) {
      }
    }
  }


  public Point getCameraResolution() {
    return configManager.getResolution();
  }

public void takePicture(CaptureActivity activity)
{
    // Capturing a picture stops the preview. Clearing the flag lets startPreview() restart it
    // later.
    pictureCallback.setActivity(activity);
    try{
	camera.takePicture(null, null, pictureCallback);
    previewing = false;
	// An all-zero quad, which drawQuad in ViewfinderView does not draw.
	double[] defaultRect = new double[8];
    activity.showQuad(defaultRect, true);
    }catch(Exception ex)
    {
    	Log.w(TAG, "Could not take picture: " + ex);
    }

}

public CameraConfigManager getConfigManager() {
	return configManager;
}

}
