/*
 * Forwards a single preview frame to the handler registered last. The frame goes out as a message
 * with the camera resolution in arg1 and arg2 and the raw bytes as its object. The handler is then
 * cleared, so every further frame needs a new setPreviewHandler call.
 */
package dalravex.cardrec;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Callback for the camera API
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {

  private static final String TAG = PreviewFrameCallback.class.getSimpleName();

  private final CameraConfigManager configManager;
  private final boolean useOneShot;
  private Handler previewHandler;
  private int previewMessage;

  PreviewFrameCallback(CameraConfigManager configManager, boolean useOneShotPreviewCallback) {
    this.configManager = configManager;
    useOneShot = useOneShotPreviewCallback;
  }

  
  void setPreviewHandler(Handler handler, int message) {
    
    this.previewHandler = handler;
    this.previewMessage = message;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
      
    Point cameraResolution = configManager.getCameraResolution();

    // With the repeating callback, the callback unregisters itself here, so each request yields at
    // most one frame.
    if (!useOneShot) {
        camera.setPreviewCallback(null);
    }

    if (previewHandler != null) {
        Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x,
                cameraResolution.y, data);
        message.sendToTarget();
      
        // Clearing the handler means a stray extra callback is only logged, not sent.
        previewHandler = null;
    } else {
        Log.d(TAG, "Got preview callback, but no handler for it");
    }
  }

}
