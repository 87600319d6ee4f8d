/*
 * Runs a background thread whose Looper serves a DecodeHandler for the activity; getHandler blocks
 * callers until run has created that handler and opened the latch.
 */
package dalravex.cardrec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

  private final CaptureActivity activity;
  private final CountDownLatch handlerReady;
  private Handler handler;

  DecodeThread(CaptureActivity quadActivity) {
    this.activity = quadActivity;
    handlerReady = new CountDownLatch(1);
  }

  Handler getHandler() {
    try {
      // If the waiting thread is interrupted, the wait ends early and the returned handler may
      // still be null.
      handlerReady.await();
    } catch (InterruptedException ie) {
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity);
    handlerReady.countDown();
    Looper.loop();
  }

}
