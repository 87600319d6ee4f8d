/*
 * Downloads the update APK named by the model in its start intent, shows progress, verifies the
 * file, and then either installs it or hands it off. Download callbacks are posted as messages 1–4
 * (start, progress, finish, error) to a handler on the main thread, so handleMessage does all
 * notification and file work there. Mode 4 runs without notifications and announces a verified
 * file by posting a DownloadFinishedEvent for UpdateDialog; other modes show a progress
 * notification and open the installer directly. The model, notification objects and attempt
 * counter are fields filled by onStartCommand and showDownloadNotification before later messages
 * read them.
 */
package com.quavatro.cyvozo.business.main.update;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.helper.PushIconHelper;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.DownloadListener;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.util.Locale;

public class UpdateService extends Service implements Handler.Callback {

    public static String TAG = UpdateService.class.getSimpleName();

    private NotificationManager notificationManager = null;
    private Notification.Builder notificationBuilder = null;
    private PendingIntent contentIntent = null;
    private String downloadTitle;
    /**
     * Zero means not yet assigned; startDownload fills it once, so each notification of this
     * service instance updates the same entry.
     */
    private int notificationId = 0;

    private UpdateModel updateModel;
    /**
     * A negative value means the stored counter has not been read yet; recordUpdateAttempt loads
     * it on first use.
     */
    private int installAttemptCount = -1;

    /**
     * Built with no explicit Looper, so it binds to the thread that constructs the service, the
     * main thread, where handleMessage then runs.
     */
    private final Handler handler = new Handler(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadTitle = getResources().getString(R.string.download_doing);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending download messages so none are handled after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // Written by UpdateDialog.startUpdateService; the "DOWNLOAD_URL" extra is only a
            // fallback when the model has no url.
            updateModel = (UpdateModel) intent.getSerializableExtra("UPDATE_INFO");
            String mDownLoadUrl = intent.getStringExtra("DOWNLOAD_URL");

            if (updateModel != null && updateModel.upgrade != null && !TextUtils.isEmpty(updateModel.upgrade.url)) {
                mDownLoadUrl = updateModel.upgrade.url;
            }

            // A task already downloading this URL is left alone, so repeated starts do not launch
            // a second download; a task in any other state, or no task at all, starts a fresh
            // download.
            DownloadTask rspDownloadInfo = DownloadManager2.getDownloadInfo(mDownLoadUrl);
            if (rspDownloadInfo != null) {
                if (rspDownloadInfo.getState() == DownloadInfo.DOWNLOADING) {
                    return super.onStartCommand(intent, flags, startId);
                } else {
                    startDownload(mDownLoadUrl);
                    return super.onStartCommand(intent, flags, startId);
                }
            }
            startDownload(mDownLoadUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(String downLoadUrl) {
        ReqDonwloadParam param = createDownloadParam(downLoadUrl);

        if (notificationId == 0) {
            // The millisecond clock cast to int becomes the id; a later download in the same
            // instance reuses it.
            notificationId = (int) System.currentTimeMillis();
        }

        // The callbacks only post messages, and all UI and file handling happens later in
        // handleMessage. A null task or key drops the callback.
        DownloadManager2.download(new DownloadListener() {
            @Override
            public void onStart(String taskKey) {
                if (taskKey != null) {
                    postMessage(1, null);
                }
            }

            @Override
            public void onProgress(DownloadTask rspDownloadInfo) {
                if (rspDownloadInfo != null) {
                    postMessage(2, rspDownloadInfo);
                }
            }

            @Override
            public void onFinish(DownloadTask rspDownloadInfo) {
                if (rspDownloadInfo != null) {
                    postMessage(3, rspDownloadInfo);
                }
            }

            @Override
            public void onError(DownloadTask rspDownloadInfo, String errorMsg, Exception ex) {
                if (rspDownloadInfo != null) {
                    postMessage(4, rspDownloadInfo);
                }
            }
        }, param).subscribe(new DefaultSubscriber("UpdateService startDownLoad()"));
    }

    private void postMessage(int msg, DownloadTask rspDownloadInfo) {
        // obtainMessage takes a Message from the platform pool instead of allocating a new one.
        Message message = handler.obtainMessage();
        message.obj = rspDownloadInfo;
        message.what = msg;
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showDownloadNotification();
                break;
            case 2:
                // Skipped in mode 4, where showDownloadNotification never creates the builder or
                // manager.
                if (notificationBuilder != null && notificationManager != null) {
                    if (msg.obj != null && msg.obj instanceof DownloadTask) {
                        DownloadTask rspDownloadInfo = (DownloadTask) msg.obj;
                        // Progress is treated as a fraction: 0.4567 becomes "45.67%", always with
                        // two decimals and a dot separator because of Locale.US.
                        String progress = String.format(Locale.US, "%.2f", rspDownloadInfo.getProgress() * 100) + "%";
                        if (TextUtils.isEmpty(downloadTitle)) {
                            downloadTitle = getResources().getString(R.string.download_doing);
                        }

                        notificationBuilder.setContentTitle(downloadTitle).setContentText(progress).setContentIntent(contentIntent);
                        notificationManager.notify(notificationId, notificationBuilder.getNotification());
                    }
                }
                if (updateModel != null && updateModel.upgrade != null && updateModel.upgrade.mode == 4) {
                    stopSelf();
                }

                break;
            case 3:
                if (msg.obj != null && msg.obj instanceof DownloadTask) {
                    DownloadTask rspDownloadInfo = (DownloadTask) msg.obj;
                    handleDownloadFinished(rspDownloadInfo);
                }
                break;
            case 4:
                if (notificationBuilder != null && notificationManager != null) {
                    notificationBuilder.setContentTitle(getResources().getString(R.string.inke_name))
                            .setContentText(getResources().getString(R.string.download_apk_fail)).setContentIntent(contentIntent);
                    Notification notification = notificationBuilder.getNotification();
                    notificationManager.notify(notificationId, notification);
                }
                // An error stops the service in every mode; the failure text only appears when a
                // notification exists.
                stopSelf();
                break;
            default:
                // Unknown message codes also stop the service.
                stopSelf();
                break;
        }
        return true;
    }

    /**
     * Checks the downloaded file against the server md5, ignoring case, before anything uses it.
     * Nothing happens when the path is empty, the file is missing or no model is held.
     */
    private void handleDownloadFinished(DownloadTask rspDownloadInfo) {
        String apkPath = rspDownloadInfo.getFilePath();

        boolean isMD5Illegal = true;
        if (!TextUtils.isEmpty(apkPath)) {
            File file = new File(apkPath);
            if (file.exists() && updateModel != null && updateModel.upgrade != null) {

                String fileMD5 = Md5Utils.md5OfFile(file);

                if (TextUtils.isEmpty(fileMD5) || !updateModel.upgrade.md5.equalsIgnoreCase(fileMD5)) {
                    isMD5Illegal = true;
                } else {
                    isMD5Illegal = false;
                }

                // Mode 4: pending progress messages are cleared first so none run after the
                // hand-off. A good file is then announced through EventBus and counted; a bad one
                // is deleted.
                if (updateModel.upgrade.mode == 4) {
                    if (!isMD5Illegal) {
                        handler.removeCallbacksAndMessages(null);

                        de.greenrobot.event.EventBus.getDefault().post(new DownloadFinishedEvent(updateModel, rspDownloadInfo));
                        // Counted when the prompt is handed off, so after three recorded attempts
                        // UpdateDialog no longer starts the service for this version.
                        recordUpdateAttempt();

                        stopSelf();
                    } else {
                        file.delete();
                        stopSelf();
                    }
                } else {
                    // In other modes a bad file only gets a failure notification and stays on
                    // disk.
                    if (isMD5Illegal) {
                        if (notificationBuilder != null && notificationManager != null) {
                            Notification notification = notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                                    .setContentText(getResources().getString(R.string.update_apk_fail)).setContentIntent(contentIntent).getNotification();
                            notificationManager.notify(notificationId, notification);
                        }
                    } else {
                        // Only mode 2 counts attempts here; mode 1 is never gated by the counter.
                        if (updateModel.upgrade.mode == 2) {
                            recordUpdateAttempt();
                        }
                        installApk(apkPath);
                    }
                    stopSelf();
                }
            }
        }
    }

    /**
     * Example: a stored value of 2 is read once, raised to 3 and written back; a second call in
     * the same instance writes 4 without rereading.
     */
    private void recordUpdateAttempt() {
        if (installAttemptCount < 0) {
            installAttemptCount = PreferenceManager.getInstance().getInt(updateModel.upgrade.version + "_time", 0);
        }
        installAttemptCount++;
        PreferenceManager.getInstance().putInt(updateModel.upgrade.version + "_time", installAttemptCount);
        PreferenceManager.getInstance().commit();
    }

    private void showDownloadNotification() {
        // Mode 4 stays silent; because notificationManager and notificationBuilder then stay null,
        // every later notification update is skipped too.
        if (updateModel != null && updateModel.upgrade != null && updateModel.upgrade.mode == 4) {
            return;
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        Intent updateIntent = new Intent(this, CyvozoLauncher.class);
        // Tapping the progress notification opens the launcher activity.
        contentIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

        Notification notification = notificationBuilder.setSmallIcon(PushIconHelper.getPushIcon())
                .setContentTitle(getResources().getString(R.string.inke_name))
                .setContentText("0%").setContentIntent(contentIntent).getNotification();

        notificationManager.notify(notificationId, notification);

    }

    /**
     * Loosens file permissions so the installer can read the APK, builds the install intent,
     * points an existing notification at it and starts the installer. Any exception is logged, and
     * the service stops either way.
     */
    public void installApk(String path) {
        try {
            File apkFile = new File(path);

            if (apkFile.getParentFile() != null) {
                com.quavatro.cyvozo.appupdate.UpdateService.runChmod("chmod 755 " + apkFile.getParentFile().getAbsolutePath());
                if (apkFile.getParentFile().getParentFile() != null) {
                    com.quavatro.cyvozo.appupdate.UpdateService.runChmod("chmod 755 " + apkFile.getParentFile().getParentFile().getAbsolutePath());
                }
            }
            String command = "chmod 644 " + path;
            com.quavatro.cyvozo.appupdate.UpdateService.runChmod(command);


            Intent intent = new Intent(Intent.ACTION_VIEW);

            final Uri uri;
            // Android N and later expect a FileProvider content URI plus a read grant for files
            // handed to another app; earlier versions take a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), "com.quavatro.cyvozo.fileProvider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Runs only when showDownloadNotification has run; the notification then shows a
            // finished message, and tapping it opens the installer.
            if (notificationManager != null && contentIntent != null) {
                contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setContentTitle(getResources().getString(R.string.inke_name));
                notificationBuilder.setContentText(getResources().getString(R.string.download_apk_finish));
                notificationBuilder.setContentIntent(contentIntent);

                Notification notification = notificationBuilder.getNotification();
                notificationManager.notify(notificationId, notification);
            }
            // The NEW_TASK flag set above is what allows starting an activity from a Service
            // context.
            startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        stopSelf();
    }

    /**
     * Takes the URL's last path segment and inserts the version, with dots removed, before the
     * extension: ".../app.apk" with version "4.2.1" gives "app_421.apk". An empty URL gives the
     * inke_name resource entry name plus ".apk".
     */
    private String buildFileName(String url) {
        String fileName = getResources().getResourceEntryName(R.string.inke_name);
        StringBuilder sb = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(url)) {
                fileName = url.substring(url.lastIndexOf("/") + 1);

                if (updateModel != null && updateModel.upgrade != null && !TextUtils.isEmpty(updateModel.upgrade.version)) {
                    // A segment without a dot makes lastIndexOf return -1, and substring throws;
                    // the catch then rebuilds the name as that segment plus ".apk", so "download"
                    // becomes "download.apk".
                    String fileNamePreSuffix = fileName.substring(0, fileName.lastIndexOf(".")).trim();
                    String fileNameBackSuffix = fileName.substring(fileName.lastIndexOf(".")).trim();
                    sb.append(fileNamePreSuffix).append("_").append(updateModel.upgrade.version.replace(".", "")).append(fileNameBackSuffix);
                } else {
                    sb.append(fileName);
                }
            } else {
                sb.append(fileName).append(".apk");
            }
        } catch (Exception e) {
            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
            sb.append(fileName).append(".apk");
            ThrowableExtension.printStackTrace(e);
        }
        // Spaces are removed as well as trimmed, so a URL segment containing spaces still yields a
        // name without them.
        return sb.toString().trim().replace(" ", "");
    }

    private ReqDonwloadParam createDownloadParam(String url) {
        ReqDonwloadParam param = new ReqDonwloadParam(url);
        // Files go to the shared download directory under the name built above, so versions whose
        // URLs carry an extension get distinct files.
        param.folder = StoragePaths.getDownloadDir();
        param.fileName = buildFileName(url);
        return param;
    }

}
