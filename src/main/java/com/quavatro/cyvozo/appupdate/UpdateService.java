/*
 * Downloads an update APK named by its start intent, shows progress in a notification and over
 * EventBus, and checks the file's MD5 against the expected digest. It then either hands the result
 * to EventBus subscribers (pre-download mode) or launches the system installer. Download callbacks
 * become Handler messages with codes 1 to 4 (added, progress, success, error), so notification and
 * completion work runs on the handler's thread in arrival order. The handler is nulled after a
 * verified pre-download or in onDestroy, after which new callbacks are dropped.
 */
package com.quavatro.cyvozo.appupdate;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.appupdate.event.UpdateEvent;
import com.quavatro.cyvozo.appupdate.ui.InstallPackageActivity;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.DownloadListener2;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Description  下载更新的服务，该类下载成功， 则启动安装界面
 */
public class UpdateService extends Service {

  public static String TAG = UpdateService.class.getSimpleName();
  private UpdateModel updateModel;
  private NotificationManager notificationManager = null;
  private Notification.Builder notificationBuilder = null;
  private PendingIntent contentIntent = null;
  /**
   * 0 means no notification slot has been assigned yet; startDownload fills it once from the
   * clock, cast to int, so every later notify() in this service updates the same entry.
   */
  private int notificationId = 0;

  @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          initNotification();
          break;

        case 2: {
          updateDownloadProgress(msg);
        }
        break;

        // Success first refreshes the notification with the final progress, then runs verification
        // and install; a success message whose obj is not a DownloadInfo is ignored and the
        // service keeps running.
        case 3:
          if (msg.obj instanceof DownloadInfo) {
            updateDownloadProgress(msg);
            DownloadInfo rspDownloadInfo = (DownloadInfo) msg.obj;
            onDownloadCompleted(rspDownloadInfo);
          }
          break;
        // Failure updates the notification only if initNotification built one, which pre-download
        // mode never does; the service stops either way.
        case 4:
          if (notificationBuilder != null && notificationManager != null) {
            IKLog.info(TAG + "_DOWNLOAD_FAIL");
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.download_apk_failure))
                .setContentIntent(contentIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());
            EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
          }
          stopSelf();
          break;
        default:
          stopSelf();
          break;
      }
    }
  };

  /**
   * Builds the notification only for a normal, not pre-download, update. In pre-download mode
   * notificationManager and notificationBuilder stay null, and every later notification step
   * checks for that and skips, so the download runs with no visible notice.
   */
  private void initNotification() {
    IKLog.info(TAG + "_initNotification");
    if (updateModel != null
        && updateModel.upgrade != null && !updateModel.isPreDown()) {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationBuilder = new Notification.Builder(this);
      Intent updateIntent = new Intent(this, MainActivity.class);
      contentIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

      Notification notification = notificationBuilder
          .setSmallIcon(R.drawable.ic_launcher)
          .setContentTitle(getResources().getString(R.string.app_name))
          .setContentText("0%")
          .setContentIntent(contentIntent)
          .setDefaults(8)
          .setSound(null).
              build();

      // From Android O a notification without a channel is not shown, so the channel is created,
      // its id set on the builder and the notification rebuilt to carry it before being posted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createNotificationChannel(getApplicationContext(), "YinPaoNotify");
        notificationBuilder.setChannelId("YinPaoNotify");
        notification = notificationBuilder.build();
        notificationManager.getNotificationChannel("YinPaoNotify").setSound(null, null);
      }

      notificationManager.notify(notificationId, notification);
      EventBus.getDefault().post(new DownloadProgressEvent(1, 0));
    }
  }

  /**
   * Creates a minimum-importance, silent channel that is public on the lock screen; it returns
   * quietly without creating anything when context, id or the NotificationManager is missing.
   */
  @RequiresApi(api = Build.VERSION_CODES.O) public static void createNotificationChannel(
      Context context, String id) {
    if (context == null || TextUtils.isEmpty(id)) {
      IKLog.info(TAG + "_createChannel_context = null");
      return;
    }
    final NotificationManager manager =
        (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

    if (manager == null) {
      IKLog.info(TAG + "_createChannel_manager = null");
      return;
    }
    String name = "音泡推送服务";
    NotificationChannel notificationChannel =
        new NotificationChannel(id, name, NotificationManager.IMPORTANCE_MIN);
    notificationChannel.setSound(null, null);
    notificationChannel.setDescription("音泡推送服务, 请勿关闭, 以防通知栏服务不正常");
    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    manager.createNotificationChannel(notificationChannel);
  }

  /**
   * Treats getProgress() as a fraction of 1: 0.4567 gives the text "45.67%" and, through the int
   * cast, 45 in the progress event. Nothing happens until initNotification has run, so
   * pre-download mode posts no progress events.
   */
  private void updateDownloadProgress(Message msg) {
    if (notificationBuilder != null && notificationManager != null
        && msg != null && msg.obj instanceof DownloadInfo) {
      DownloadInfo rspDownloadInfo = (DownloadInfo) msg.obj;
      String progress =
          String.format("%.2f", rspDownloadInfo.getProgress() * 100) + "%";
      notificationBuilder.setContentTitle(getResources().getString(R.string.download_doing))
          .setContentText(progress).setContentIntent(contentIntent);
      notificationManager.notify(notificationId, notificationBuilder.build());

      EventBus.getDefault().post(
          new DownloadProgressEvent(2,
              (int) (rspDownloadInfo.getProgress() * 100)));
    }
  }

  /**
   * Runs only with a non-empty target path and an upgrade description; if the file is gone it
   * returns without stopping the service. An empty digest, or one that differs from upgrade.md5
   * when compared ignoring case, marks the file as bad.
   */
  private void onDownloadCompleted(DownloadInfo rspDownloadInfo) {
    IKLog.info(TAG + "_downLoadCompleteHandle");
    String apkPath = rspDownloadInfo.getTargetPath();
    if (!StringUtils.isEmpty(apkPath) && updateModel != null && updateModel.upgrade != null) {
      File file = new File(apkPath);
      if (!file.exists()) {
        IKLog.info(TAG + "_file.exists()" + file.exists());
        return;
      }
      String fileMD5 = Md5Utils.md5OfFile(file);
      boolean isMD5Illegal = StringUtils.isEmpty(fileMD5) || (!updateModel.upgrade.md5
          .equalsIgnoreCase(fileMD5));
      // In pre-download mode a good file is announced through UpdateEvent, and the handler is
      // cleared first so queued or later callbacks cannot reach it; a bad file is deleted. Either
      // way no install starts here.
      if (updateModel.isPreDown()) {
        if (!isMD5Illegal) {
          if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
          }
          EventBus.getDefault().post(new UpdateEvent(updateModel, rspDownloadInfo));
          stopSelf();
        } else {
          CacheDirs.deleteByPath(rspDownloadInfo.getTargetPath());
          stopSelf();
        }
      } else {

        // For a normal update with a bad file and a live notification, the APK is deleted and a
        // failure notice and event 4 are posted; otherwise event 3 goes out and installApk runs.
        // stopSelf follows in both cases.
        if (isMD5Illegal && notificationBuilder != null && notificationManager != null) {
          IKLog.info(TAG + "_isMD5Illegal" + isMD5Illegal);
          Notification notification = notificationBuilder
              .setContentTitle(getResources().getString(R.string.app_name))
              .setContentText(getResources().getString(R.string.update_apk_failure))
              .setContentIntent(contentIntent)
              .build();
          CacheDirs.deleteByPath(rspDownloadInfo.getTargetPath());
          notificationManager.notify(notificationId, notification);
          EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
        } else {
          EventBus.getDefault().post(new DownloadProgressEvent(3, 0));
          installApk(apkPath);
        }
        stopSelf();
      }
    }
  }

  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  /**
   * UPDATE_INFO supplies the model, and each start command replaces the one later callbacks read;
   * its upgrade.url, when present, wins over the DOWNLOAD_URL extra. A new download starts unless
   * DownloadClient already reports this URL as DOWNLOADING, so repeated starts do not begin a
   * second transfer.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && intent.getExtras() != null) {
      updateModel = (UpdateModel) intent.getSerializableExtra("UPDATE_INFO");

      String mDownLoadUrl = intent.getStringExtra("DOWNLOAD_URL");
      if (updateModel != null
          && updateModel.upgrade != null && !StringUtils.isEmpty(updateModel.upgrade.url)) {
        mDownLoadUrl = updateModel.upgrade.url;
      }

      if (!TextUtils.isEmpty(mDownLoadUrl)) {
        DownloadInfo rspDownloadInfo = DownloadClient.getDownloadInfo(mDownLoadUrl);
        if (rspDownloadInfo == null || rspDownloadInfo.getState() != DownloadInfo.DOWNLOADING) {
          startDownload(mDownLoadUrl);
        }
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * 生成合适的文件名称
   *
   * @param downloadURl 文件的下载链接
   * @return 文件名称
   */
  private String buildFileName(String downloadURl) {
    // 默认文件名称
    String fileName = getResources().getResourceEntryName(R.string.app_name);
    // Builds the APK file name from the URL's last path segment, inserting the version with its
    // dots removed before the extension: ".../app-release.apk" with version "2.0.02" becomes
    // "app-release_2002.apk". Without a version the segment is used as is; an empty URL gives the
    // resource entry name plus ".apk", i.e. "app_name.apk".
    StringBuilder stringBuilder = new StringBuilder();
    try {
      if (StringUtils.isEmpty(downloadURl)) {
        stringBuilder.append(fileName);
        stringBuilder.append(".apk");
      } else {
        fileName = downloadURl.substring(downloadURl.lastIndexOf("/") + 1);
        if (updateModel != null && updateModel.upgrade != null && !StringUtils
            .isEmpty(updateModel.upgrade.version)) {
          // 文件名称
          String fileNamePreSuffix = fileName.substring(0, fileName.lastIndexOf(".")).trim();
          // 文件后缀类型
          String fileNameBackSuffix = fileName.substring(fileName.lastIndexOf(".")).trim();

          stringBuilder.append(fileNamePreSuffix);
          stringBuilder.append("_");
          String version = updateModel.upgrade.version;
          version = version.replace(".", "");
          stringBuilder.append(version);
          stringBuilder.append(fileNameBackSuffix);
        } else {
          stringBuilder.append(fileName);
        }
      }
    } catch (Exception e) {
      // Reached when a version is set and the segment has no '.', since substring(0, -1) throws.
      // fileName already holds the segment, so ".../download" yields "download.apk"; any partial
      // text is cleared first.
      if (stringBuilder.length() > 0) {
        stringBuilder.delete(0, stringBuilder.length());
      }
      stringBuilder.append(fileName);
      stringBuilder.append(".apk");
      e.printStackTrace();
    }

    String trueFileName = stringBuilder.toString().trim();
    trueFileName = trueFileName.replace(" ", "");
    return trueFileName;
  }

  private void startDownload(String downLoadUrl) {
    IKLog.info(TAG + "startDownLoad");
    ReqDonwloadParam param = buildDownloadParam(downLoadUrl);
    if (notificationId == 0) {
      notificationId = (int) System.currentTimeMillis();
    }
    // Callbacks with a null key or null DownloadInfo post no message.
    DownloadListener2 stateListener = new DownloadListener2() {

      @Override public void onTaskAdded(String taskKey) {
        if (taskKey != null) {
          sendDownloadMessage(1, null);
        }
      }

      @Override public void onProgress(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
          sendDownloadMessage(2, downloadInfo);
        }
      }

      @Override public void onSuccess(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
          sendDownloadMessage(3, downloadInfo);
        }
      }

      @Override public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
        if (downloadInfo != null) {
          sendDownloadMessage(4, downloadInfo);
        }
      }
    };

    DownloadClient.downloadWithListener(stateListener, param).subscribe(new DefaultSubscriber("UpdateService startDownLoad()"));
  }

  /**
   * Posting through the handler moves each callback's work onto the handler's thread in order,
   * whatever thread the download client calls from. Once handler is null, messages are dropped.
   */
  private void sendDownloadMessage(int msg, DownloadInfo downloadInfo) {
    if (UpdateService.this.handler != null) {
      Message message = UpdateService.this.handler.obtainMessage();
      message.obj = downloadInfo;
      message.what = msg;
      UpdateService.this.handler.sendMessage(message);
    }
  }

  /**
   * 构建下载参数
   *
   * @param downLoadUrl 下载路径
   */
  private ReqDonwloadParam buildDownloadParam(String downLoadUrl) {
    ReqDonwloadParam param = new ReqDonwloadParam(downLoadUrl);
    param.folder = CacheDirs.getApkDir();
    param.fileName = buildFileName(downLoadUrl);
    return param;
  }

  /**
   * Makes the parent and grandparent directories world-traversable (755) and the APK
   * world-readable (644), so another process, such as the package installer, can open the file by
   * path.
   */
  private void grantApkPermissions(String apkPath) throws IOException {
    File file = new File(apkPath);
    if (file.getParentFile() != null) {
      runChmod("chmod 755 " + file.getParentFile().getAbsolutePath());
      if (file.getParentFile().getParentFile() != null) {
        runChmod("chmod 755 " + file.getParentFile().getParentFile().getAbsolutePath());
      }
    }

    String cmd = "chmod 644 " + apkPath;
    runChmod(cmd);
  }

  /**
   * Waits for the chmod to finish and always destroys the process. An interrupt restores the
   * thread's interrupt flag, and an exec failure propagates as IOException.
   */
  public static void runChmod(String cmd) throws IOException {
    Process process = Runtime.getRuntime().exec(cmd);
    try {
      process.waitFor();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      process.destroy();
    }
  }

  /**
   * 7.0以上对文件操作进行了限制，对外部程序提供访问权限，要使用FileProvider进行授权访问
   *
   * @param apkPath apk文件路径
   */
  public void installApk(String apkPath) {
    IKLog.info(TAG + "_install" + apkPath);
    try {
      grantApkPermissions(apkPath);
      int version = Build.VERSION.SDK_INT;

      // From Android O installing needs the user's permission to install unknown apps. Without it
      // the path goes to InstallPackageActivity and the method returns before its own stopSelf,
      // leaving the stop to the caller.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager()
          .canRequestPackageInstalls()) {
        //8.0应用若无安装应用权限, 重新设置.
        InstallPackageActivity.start(this, apkPath, notificationId);
        return;
      }

      File file = new File(apkPath);
      Intent installIntent = new Intent(Intent.ACTION_VIEW);
      Uri uri;
      if (version >= Build.VERSION_CODES.N) {
        uri = FileProvider
            .getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", file);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        uri = Uri.fromFile(file);
      }

      installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
      installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // When a notification exists, its tap action is switched to the install intent so the
      // finished notice reopens the installer; the builder is non-null here because
      // initNotification sets it together with the manager.
      if (notificationManager != null && contentIntent != null) {
        contentIntent = PendingIntent.getActivity(this, 0, installIntent, 0);
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(getResources().getString(R.string.download_apk_finish));
        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(notificationId, notificationBuilder.build());
      }
      startActivity(installIntent);
    } catch (Exception e) {
      // Any failure here, including chmod or FileProvider errors, posts failure event 4; the
      // service still stops below.
      e.printStackTrace();
      EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
    }
    stopSelf();
  }
}
