/*
 * Runs a network diagnosis and streams its text to a DiagnoseContract view. start parses the JSON
 * config, writes device and network details, then launches ping and CPU tests on an
 * InkeNetInspector. Inspector callbacks pass through DiagnoseObservable, which buffers partial
 * lines per host or URL and notifies DiagnoseObserver when a test's final line arrives. HTTP
 * downloads start once every ping has ended. When pendingCount reaches zero, or a 10-second timer
 * fires first, trace routes run on a background executor and finishDiagnosis hands the inspector
 * report to the view. setView must come before start, and stop tears everything down.
 */
package com.quavatro.cyvozo.network.diagnose.presenter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.wellara.inkenetinspector.InkeNetInspector;
import com.quavatro.cyvozo.base.ui.mainthread.MainThreadHelper;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidUtils;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;
import com.quavatro.cyvozo.network.diagnose.contract.DiagnoseContract;
import com.quavatro.cyvozo.network.diagnose.inspect.NetInspectorHelper;
import com.quavatro.cyvozo.network.diagnose.util.NetworkUtils;
import com.netease.LDNetDiagnoService.LDNetTraceRoute;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkDiagnosePresenter implements DiagnoseContract.DiagnosePresenter {

  private DiagnoseObservable diagnoseObservable;
  private TraceRouteObservable traceRouteObservable;

  private InkeNetInspector inspector;

  /**
   * Counts pings whose final result has not arrived; the download stage starts when it reaches
   * zero.
   */
  private AtomicInteger pingCount;
  /**
   * Counts pings, the CPU test and downloads whose final result has not been delivered; reaching
   * zero starts the trace route.
   */
  private AtomicInteger pendingCount;

  private NetworkDiagnoseConfig config;
  private DiagnoseContract.DiagnoseView view;
  private ScheduledExecutorService scheduler;
  private Context context;

  @Override
  public void start(@NonNull String config) {
    // appendLog dereferences view directly, so setView must already have been called before this.
    context = AppContexts.getAppContext();

    this.config = SafeJsonUtils.fromJson(config, NetworkDiagnoseConfig.class);
    // logDeviceInfo runs even when the inspector could not be created, so the device header is
    // written before the error is reported.
    boolean initResult = initInspector();
    logDeviceInfo();
    if (!initResult) {
      view.onDiagnoseError("InkeNetInspector创建失败");
    } else {
      runDiagnosis();
    }
  }

  private boolean initInspector() {
    boolean result = true;
    // The library is enabled before construction; if the constructor throws, the presenter reports
    // an error instead of running tests.
    InkeNetInspector.setLibraryEnable(true);
    try {
      inspector = new InkeNetInspector();
    } catch (Exception e) {
      return false;
    }

    diagnoseObservable = new DiagnoseObservable();
    inspector.setCallback(new InkeNetInspector.InspectorCallback() {
      @Override
      public void onInfo(String s, InkeNetInspector.InkeInspectorType inkeInspectorType, boolean isFinal, InkeNetInspector netInspector, Object userData) {
        // Every inspector callback, from any test, is routed into the observable, which decides
        // what to buffer and what to show.
        diagnoseObservable.dispatch(s, inkeInspectorType, isFinal);
      }
    }, new Object());

    return result;
  }

  /**
   * Writes the time, device id, uid, build and app details, then the connection state, type, local
   * IP, gateway and DNS servers, all synchronously through appendLog.
   */
  private void logDeviceInfo() {
    appendLog("");
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String time = formatter.format(new Date());
    appendLog("" + time);
    appendLog("" + AndroidUtils.getDeviceId(context));
    appendLog("" + UserManager.getInstance().getUid());
    appendLog("" + Build.MANUFACTURER + "" + Build.BRAND + "" + Build.MODEL);
    appendLog("" + Build.VERSION.RELEASE);
    appendLog("" + AppConfig.appVersion);
    appendLog("" + AppConfig.appChannel);
    appendLog("" + AppConfig.appBuild);
    appendLog("" + AppConfig.appSource);
    appendLog("" + AppConfig.appFlavor);
    appendLog("");

    boolean isConnected = false;
    if (NetworkUtils.isNetworkConnected()) {
      appendLog("");
      isConnected = true;
    } else {
      appendLog("");
    }
    // 记录联网方式
    String connectType = NetworkUtils.getNetworkType(context);
    appendLog("" + connectType);
    // 记录客户端IP(内网)
    String gateway = null;
    if (isConnected) {
      String ip;

      // Only on WIFI is a gateway looked up; on other networks it stays null, so the gateway line
      // is skipped.
      if ("WIFI".equals(connectType)) {
        ip = NetworkUtils.getWifiIp(context);
        gateway = NetworkUtils.getWifiGateway(context);
      } else {
        ip = NetworkUtils.getLocalIp();
      }
      appendLog("" + ip);

    } else {
      appendLog("");
    }
    // 记录网关地址
    if (gateway != null) {
      appendLog("" + gateway);
    }

    // 记录本地DNS服务器
    if (isConnected) {
      // The DNS servers are read only when a connection exists.
      String dns1 = NetworkUtils.getDns("dns1");
      String dns2 = NetworkUtils.getDns("dns2");
      appendLog("" + dns1 + "" + dns2);
    } else {
      appendLog("");
    }
    appendLog("");
  }

  private void runDiagnosis() {
    // The observer registers itself with diagnoseObservable in its constructor, so no reference
    // needs to be kept.
    new DiagnoseObserver(diagnoseObservable);
    scheduler = Executors.newScheduledThreadPool(2);
    // 超时后输出未完成的检测结果，并开始路由跟踪
    scheduler.schedule(new Runnable() {
      @Override
      public void run() {
        // Zero means DiagnoseObserver already started the trace route, so the timeout does
        // nothing.
        if (pendingCount.get() == 0) {
          return;
        }
        // Detaching the observer first stops late final results from posting again or starting a
        // second trace route.
        diagnoseObservable.deleteObservers();
        if (diagnoseObservable != null) {
          for (Map.Entry<String, String> entry : diagnoseObservable.pingLogs.entrySet()) {
            postLog("" + entry.getKey() + "" + entry.getValue());
          }
          // The buffers are cleared after flushing so nothing is printed twice.
          diagnoseObservable.pingLogs.clear();
          if (!StringUtils.isEmpty(diagnoseObservable.nicLog.toString())) {
            postLog("网卡检测(完成超时)：" + diagnoseObservable.nicLog.toString());
          }
          if (!StringUtils.isEmpty(diagnoseObservable.cpuLog.toString())) {
            postLog("CPU检测(完成超时):" + diagnoseObservable.cpuLog.toString());
          }
          for (Map.Entry<String, String> entry : diagnoseObservable.downloadLogs.entrySet()) {
            postLog("" + entry.getKey() + "" + entry.getValue());
          }
          diagnoseObservable.downloadLogs.clear();
        }
        startTraceRoute();
      }
    }, 10, TimeUnit.SECONDS);

    // Tasks are counted before they are started, so a result that arrives early cannot push the
    // count to zero prematurely.
    pendingCount = new AtomicInteger(0);
    NetInspectorHelper.prepare(inspector);
    // Ping
    if (config.ping_list != null && config.ping_times > 0) {
      pingCount = new AtomicInteger(config.ping_list.size());
      pendingCount.addAndGet(config.ping_list.size());
      ArrayList<String> domains = new ArrayList<String>(config.ping_list);
      NetInspectorHelper.startPing(inspector, domains, config.ping_times, config.ping_interval);
    }
    // CPU
    if (config.cpu_freq == 1) {
      pendingCount.getAndIncrement();
      NetInspectorHelper.startCpuFreq(inspector);
    }
  }

  @Override
  public void setView(@NonNull DiagnoseContract.DiagnoseView view) {
    this.view = view;
  }

  /**
   * This calls the view directly on the calling thread and adds a newline. It is used only for the
   * synchronous header written inside start.
   */
  private void appendLog(String log) {
    view.appendResult(log + "\n");
  }

  /**
   * This hops to the main thread and re-checks view there, because stop may have cleared it in the
   * meantime; the log is then dropped.
   */
  private void postLog(final String log) {
    MainThreadHelper.post(new Runnable() {
      @Override
      public void run() {
        if (NetworkDiagnosePresenter.this.view != null) {
          NetworkDiagnosePresenter.this.view.appendResult(log);
        }
      }
    });
  }

  private void startTraceRoute() {
    // A fresh observable and observer are created on each call; TraceRouteListener publishes to
    // whichever observable was assigned last.
    traceRouteObservable = new TraceRouteObservable();
    new TraceRouteObserver(traceRouteObservable);
    ThreadUtils.executor.get().submit(new Runnable() {
      @Override
      public void run() {
        LDNetTraceRoute mDiagnose = LDNetTraceRoute.getInstance();
        mDiagnose.initListenter(new TraceRouteListener());
        mDiagnose.isCTrace = true;
        postLog("");
        final List<String> tracerouteList = config.trace_route_list;
        if (tracerouteList != null) {
          for (String host : tracerouteList) {
            // A null view means stop was called, so the loop ends without calling finishDiagnosis.
            if (view == null) {
              return;
            }
            postLog("" + host + "\n");
            mDiagnose.startTraceRoute(host);
          }
        }
        finishDiagnosis();
      }
    });
  }

  /**
   * The report is fetched and posted only while a view exists. inspector is then nulled so a later
   * stop does not quit it again. Observers are removed so stray callbacks stop posting.
   */
  private void finishDiagnosis() {
    if (inspector != null) {
      NetInspectorHelper.stop(inspector);
    }
    if (view != null && inspector != null) {
      final String result = inspector.quitAndGetReport();
      MainThreadHelper.post(new Runnable() {
        @Override
        public void run() {
          view.onDiagnoseFinished(result);
        }
      });
      inspector = null;
    }
    if (diagnoseObservable != null) {
      diagnoseObservable.deleteObservers();
    }
    if (traceRouteObservable != null) {
      traceRouteObservable.deleteObservers();
    }
  }

  @Override
  public void stop() {
    // Observers are removed first so callbacks that arrive during teardown are ignored.
    if (diagnoseObservable != null) {
      diagnoseObservable.deleteObservers();
    }
    if (traceRouteObservable != null) {
      traceRouteObservable.deleteObservers();
    }
    if (inspector != null) {
      NetInspectorHelper.stop(inspector);
    }
    if (inspector != null) {
      inspector.quitAndGetReport();
      inspector = null;
    }
    if (view != null) {
      // Clearing view makes pending postLog runnables and the trace route loop drop their output.
      view = null;
    }

    if (scheduler != null) {
      try {
        // shutdownNow cancels the 10-second timeout if it has not fired yet. Any exception from
        // shutdown is ignored.
        scheduler.shutdownNow();
        scheduler = null;
      } catch (Exception e) {
      }
    }
  }

  private class DiagnoseObservable extends Observable {
    // 存放下载内容
    final Map<String, String> downloadLogs = new HashMap<String, String>();
    // 存放ping内容
    final Map<String, String> pingLogs = new HashMap<String, String>();
    // 存放cpu内容
    final StringBuilder cpuLog = new StringBuilder();
    // 存放nic内容
    final StringBuilder nicLog = new StringBuilder();

    /**
     * Ping, CPU and download messages are handled, and the other known types are ignored. An
     * unknown type throws AssertionError on the callback thread.
     */
    void dispatch(String msg, InkeNetInspector.InkeInspectorType type, boolean isFinal) {
      switch (type) {
        case Ping:
          handlePing(msg, isFinal);
          break;
        case CpuFreq:
          handleCpu(msg, isFinal);
          break;
        case HttpDownload:
          handleDownload(msg, isFinal);
          break;
        case NICSpeed:
          break;
        case MaxValue:
          break;
        case HttpUpload:
          break;
        case TraceRoute:
          break;
        default:
          throw new AssertionError();
      }
    }

    /**
     * Non-final lines are appended to a buffer keyed by the host taken from the message. On the
     * final line, the buffered text is joined with it, the entry is removed and the observer is
     * notified.
     */
    private void handlePing(String msg, boolean isFinal) {
      String showMessage;
      if (isFinal) {
        String ip = msg.substring(msg.indexOf("ping ") + 4, msg.indexOf(""));
        showMessage = pingLogs.get(ip) + msg;
        showMessage += "" + ip + "";
        pingLogs.remove(ip);
        pingCount.getAndDecrement();
        if (pingCount.get() == 0) {
          // Downloads are added to pendingCount before notifyObservers, so this ping's decrement
          // cannot reach zero early. Example: with 2 pings, CPU on and 1 URL, pending starts at 3.
          // After CPU it is 2, after the first ping 1. The last ping adds 1 to make 2, then its
          // notify leaves 1, and the download's final result brings it to 0.
          List<NetworkDiagnoseConfig.HttpList> urls = NetworkDiagnosePresenter.this.config.http_download_list;
          if (!CollectionUtils.isEmpty(urls)) {
            for (NetworkDiagnoseConfig.HttpList httpList : urls) {
              pendingCount.getAndIncrement();
              NetInspectorHelper.startHttpDownload(inspector, httpList);
            }
          }
        }
        setChanged();
        notifyObservers(showMessage);
      } else {
        String ip = msg.substring(msg.indexOf("from ") + 4, msg.indexOf(""));
        if (StringUtils.isEmpty(pingLogs.get(ip))) {
          pingLogs.put(ip, msg + "\n");
        } else {
          String message = pingLogs.get(ip) + msg + "\n";
          pingLogs.put(ip, message);
        }
      }
    }

    /**
     * Non-final CPU lines accumulate with newlines. The final line completes the block, which is
     * sent as one message, and the builder is reset for reuse.
     */
    private void handleCpu(String msg, boolean isFinal) {
      if (isFinal) {
        cpuLog.append(msg);
        String showMessage = cpuLog.toString();
        showMessage += "";
        cpuLog.delete(0, cpuLog.length());
        setChanged();
        notifyObservers(showMessage);
      } else {
        cpuLog.append(msg).append("\n");
      }
    }

    /**
     * This uses the same buffer-then-flush scheme as pings, keyed by a path cut from the message.
     */
    private void handleDownload(String msg, boolean isFinal) {
      String downPath = msg.substring(msg.indexOf("") + 1,
              msg.indexOf(""));
      String showMessage;
      if (isFinal) {
        showMessage = downloadLogs.get(downPath) + msg;
        showMessage += "" + downPath + "";
        downloadLogs.remove(downPath);
        setChanged();
        notifyObservers(showMessage);
      } else {
        if (StringUtils.isEmpty(downloadLogs.get(downPath))) {
          downloadLogs.put(downPath, msg + "\n");
        } else {
          String message = downloadLogs.get(downPath) + msg + "\n";
          downloadLogs.put(downPath, message);
        }
      }
    }
  }

  private class DiagnoseObserver implements Observer {

    DiagnoseObserver(DiagnoseObservable diagnoseObservable) {
      diagnoseObservable.addObserver(this);
    }

    /**
     * notifyObservers calls this on the thread that delivered the inspector callback, hence
     * postLog. Each call completes one pending task.
     */
    @Override
    public void update(Observable observable, Object o) {
      postLog(o.toString());
      pendingCount.getAndDecrement();
      if (pendingCount.get() == 0) {
        startTraceRoute();
      }
    }
  }

  private class TraceRouteObservable extends Observable {
    void publish(String result) {
      setChanged();
      notifyObservers(result);
    }
  }

  private class TraceRouteObserver implements Observer {

    TraceRouteObserver(TraceRouteObservable traceRouteObservable) {
      traceRouteObservable.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
      postLog(o.toString());
    }
  }

  private class TraceRouteListener implements LDNetTraceRoute.LDNetTraceRouteListener {

    @Override
    public void OnNetTraceUpdated(String log) {
      if (log != null) {
        // Lines that match either checked marker get an extra line break before they are
        // published.
        if (log.contains("") || log.contains("")) {
          log += "\n";
        }
        traceRouteObservable.publish(log);
      }
    }

    @Override
    public void OnNetTraceFinished() {}
  }
}
