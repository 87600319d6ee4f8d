/*
 * Wraps a native network inspector behind a handle that the constructor creates and
 * quitAndGetReport releases. Measurements run on a thread of their own (CPU frequency) or on a
 * cached thread pool (pings) and pass the handle to native code; failures are reported through
 * transferUIDisplayInfo, which posts to the pool and calls an InspectorCallback held only by weak
 * reference. driveNICSpeedMonitor and obtainNICSpeed expose NicSpeedMonitor samples and are marked
 * @Keep, having no caller in this class. Public methods are synchronized, so none of them
 * interleave with quit.
 */
package com.wellara.inkenetinspector;

import android.support.annotation.Keep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class InkeNetInspector {
  /**
   * Zero after quitAndGetReport; pingHost checks for that.
   */
  private long nativeInstance;  //instance handle get from create instance function
  protected WeakReference<InspectorCallback> pipelineRef = null;
  protected WeakReference<Object> userDataRef = null;
  private NicSpeedMonitor nicSpeedModule;
  private ExecutorService executor;

  public InkeNetInspector() throws Exception {
    nicSpeedModule = new NicSpeedMonitor();
    executor = Executors.newCachedThreadPool();

    nativeInstance = createNativeInstance();

    // A handle at or below 1000000 counts as a failed create and the constructor throws.
    if (executor == null || nativeInstance <= 1000000) {
      throw new Exception("create instance failed");
    }
  }

  synchronized public InkeInspectorCode setCallback(InspectorCallback pipeline, Object userData) {
    // Only weak references are held, so the caller must keep the callback and user data alive;
    // once they are collected, info is dropped without notice.
    pipelineRef = new WeakReference<>(pipeline);
    userDataRef = new WeakReference<>(userData);
    return InkeInspectorCode.OK;
  }

  synchronized public InkeInspectorCode startCpuFreqCheck() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // On Android a lower value means higher priority, so -2 runs this thread above the default
        // of 0.
        android.os.Process.setThreadPriority(-2);

        InkeInspectorCode iic = calculateCpuFreq(nativeInstance);
        if (iic != InkeInspectorCode.OK) {
          transferUIDisplayInfo("CPU frequency: N/A", InkeInspectorType.CpuFreq, true);
        }
      }
    });
    thread.start();
    return InkeInspectorCode.OK;
  }

  synchronized public InkeInspectorCode pingAll(ArrayList<String> hosts, int count, int interval) {
    int allCode = 0;
    for (String host : hosts) {
      InkeInspectorCode code = pingHost(host, count, interval);
      // OK has ordinal 0, so the sum stays 0 only when every host was queued; three hosts with one
      // refused sum to 1 and give Error. The codes say whether each ping was queued, not how it
      // went, and an empty list gives OK.
      allCode += code.ordinal();
    }
    return allCode == 0 ? InkeInspectorCode.OK : InkeInspectorCode.Error;
  }

  synchronized public InkeInspectorCode startHttpDownload(String url, int maxSpeed, int maxDataSize, int maxDuration) {
    return httpDownload(nativeInstance, url, maxSpeed, maxDataSize, maxDuration);
  }

  synchronized public InkeInspectorCode beginNicSpeedMonitor() {
    return startNICSpeedMonitor(nativeInstance);
  }

  synchronized public InkeInspectorCode endNicSpeedMonitor() {
    return stopNICSpeedMonitor(nativeInstance);
  }

  /**
   * The report is read before the handle is released. A zero handle makes pingHost queue nothing
   * afterwards. The executor gets 365 ms to drain before being forced; the handle is released on
   * a thread of its own once the executor's tasks have ended. Once it is null,
   * transferUIDisplayInfo drops all info, so the object cannot be reused.
   */
  synchronized public String quitAndGetReport() {
    String ret = quitWithResult(nativeInstance);

    executor.shutdown();
    try {
      if (!executor.awaitTermination(365, TimeUnit.MILLISECONDS)) {
        executor.shutdownNow();
      }
    } catch (InterruptedException e) {
      executor.shutdownNow();
    }
    // Copied to locals because both fields are cleared below before the release thread runs.
    final ExecutorService local = executor;
    final long instance = nativeInstance;
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (!local.isTerminated()) {
          try {
            local.awaitTermination(365, TimeUnit.MILLISECONDS);
          } catch (InterruptedException ignored) {
          }
        }
        releaseNativeInstance(instance);
      }
    }).start();
    nativeInstance = 0;
    executor = null;
    return ret;
  }

  private InkeInspectorCode pingHost(String host, int count, int interval) {
    InkeInspectorCode rc = InkeInspectorCode.Error;

    // After quit the handle is 0 and the executor null, so nothing is queued and Error is
    // returned.
    if (nativeInstance != 0 && executor != null) {
      //create Task, save host name in
      class PingTask implements Runnable {
        private String host = "";
        private int count = 4;
        private int interval = 1000;

        public PingTask(String inHost, int inCount, int inInterval)  {
          host = inHost;
          count = inCount;
          interval = inInterval;
        }

        @Override
        public void run() {
          // Reads the handle field when the task runs, not when it was queued.
          InkeInspectorCode iic = ping(nativeInstance, host, count, interval);
          if (iic != InkeInspectorCode.OK) {
            transferUIDisplayInfo("ping " + this.host + " result: N/A", InkeInspectorType.Ping, true);
          }
        }
      }
      executor.execute(new PingTask(host, count, interval));
      rc = InkeInspectorCode.OK;
    }

    return rc;
  }

  @Keep
  private void transferUIDisplayInfo(String text, InkeInspectorType type, boolean complete) {
    // Copied to a local so that quit clearing the field cannot null it between the check and
    // execute.
    ExecutorService localExecutor = executor;
    if (localExecutor != null && pipelineRef != null) {

      class UiDisplayTask implements Runnable {
        private String text = "";
        private InkeInspectorType type = InkeInspectorType.MaxValue;
        private boolean complete = false;

        public UiDisplayTask(String inText, InkeInspectorType inType, boolean inComplete)  {
          text = inText;
          type = inType;
          complete = inComplete;
        }

        @Override
        public void run() {
          // The weak references are resolved when the task runs, so a callback collected in the
          // meantime receives nothing.
          InspectorCallback pl = null;
          Object ud = null;
          if (pipelineRef != null) {
            pl = pipelineRef.get();
          }
          if (userDataRef != null) {
            ud = userDataRef.get();
          }
          if (pl != null) {
            pl.onInfo(text, type, complete, InkeNetInspector.this, ud);
          }
        }
      }
      try {
        localExecutor.execute(new UiDisplayTask(text, type, complete));
      } catch (RejectedExecutionException e) {
        // The executor is shutting down; the info is dropped.
      }
    }
  }

  @Keep
  private int driveNICSpeedMonitor() {
    NicSpeedMonitor local = nicSpeedModule;
    return local != null ? local.sampleSpeed() : -1;
  }

  @Keep
  private String obtainNICSpeed() {
    // Fields are Wi-Fi upload, Wi-Fi download, mobile upload, mobile download, separated by '|'.
    String strRet = "0|0|0|0";
    NicSpeedMonitor local = nicSpeedModule;
    if (local != null) {
      NicSpeedMonitor.SpeedInfo si = local.getSpeedInfo();
      strRet = String.format("%d|%d|%d|%d",
              si.wifiUploadKbps, si.wifiDownloadKbps, si.mobileUploadKbps, si.mobileDownloadKbps);
    }

    return strRet;
  }

  private native long createNativeInstance();
  private native void releaseNativeInstance(long instance);

  private native InkeInspectorCode startNICSpeedMonitor(long instance);
  private native InkeInspectorCode stopNICSpeedMonitor(long instance);
  private native String quitWithResult(long instance);

  private native InkeInspectorCode calculateCpuFreq(long instance);
  private native InkeInspectorCode ping(long instance, String host, int count, int interval);
  private native InkeInspectorCode traceRoute(long instance, String host);
  private native InkeInspectorCode httpDownload(long instance, String url, int maxSpeed, int maxDataSize, int maxDuration);
  private native InkeInspectorCode httpUpload(long instance, String url, int maxSpeed, int maxDataSize, int maxDuration);

  static {
    // Loaded when the class initializes, before any native method can run; a missing library
    // throws UnsatisfiedLinkError on first use of the class.
    System.loadLibrary("fdk-aac");
    System.loadLibrary("Kronos");
    System.loadLibrary("InkeNetInspector");
  }

  public interface InspectorCallback {
    void onInfo(String info, InkeInspectorType type, boolean done, InkeNetInspector handle, Object userData);
  }

  public static native void setLibraryEnable(boolean t);

  public enum InkeInspectorCode {
    /**
     * pingAll depends on OK staying the first constant, with ordinal 0.
     */
    OK,
    Error,
    LibraryDisabled,
    InstanceReferenceInvalid,
    MaxValue      //ensure this must be the tail
  }

  //indicate what's currently UI is displaying for
  public enum InkeInspectorType {
    CpuFreq,
    Ping,
    TraceRoute,
    HttpUpload,
    HttpDownload,
    NICSpeed,
    MaxValue        //ensure this must be the tail
  }
}
