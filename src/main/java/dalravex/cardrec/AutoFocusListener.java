package dalravex.cardrec;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Tries to get auto focus to happen to the camera being used
 * for previewing.
 */
final class AutoFocusListener implements Camera.AutoFocusCallback {

  /**
   * Forwards each autofocus result once to the handler set for it.
   */
  private static final String TAG = AutoFocusListener.class.getSimpleName();

  private Handler handler;
  private int message;
  private boolean autoFocusing = false;

  public AutoFocusListener() {
  }

  void setAutoFocusHandler(Handler autoFocusHandler, int autoFocusMessage) {
    this.handler = autoFocusHandler;
    this.message = autoFocusMessage;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {

    // The handler is cleared after one delivery, so each requestAutoFocus() yields at most one
    // message. Its obj is the success flag as a Boolean.
    if (handler != null)
    {
    	Message item = handler.obtainMessage(message, success);
   	  	// Deliver the focus result after one second.
      	handler.sendMessageDelayed(item, 1000L);
      	handler = null;
    }

  }

}
