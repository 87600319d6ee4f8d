/*
 * Downloads an installation package from a URL on the IntentService worker thread, shows its
 * progress in a notification, and then hands the saved file to the system installer. start builds
 * an intent with an action and a URL extra. onStartCommand posts the notification before the base
 * class queues the intent, so notificationBuilder and notificationManager are set by the time
 * onHandleIntent runs downloadApk. downloadApk streams the body to a fixed file name and updates
 * progress in steps of ten. It removes the notification on an I/O failure, and on success calls
 * installApk, which picks a content or file URI by platform version.
 */
package com.quavatro.cyvozo.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.common.audio.NotificationIcon;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 采用IntentService下载apk，下载完成后安装
 */

public class DownloadService extends IntentService {

    private static final String TAG = DownloadService.class.getSimpleName();
    /** the package is written under the app's own files directory, where no other app can replace it */
    public static final String APK_NAME = "inke.apk";
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Computed once when the class loads, so every download in the process posts to and cancels
     * the same notification; the cast keeps only the low 32 bits of the millisecond time.
     */
    private static final int NOTIFICATION_ID = (int) System.currentTimeMillis();

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * The action and extra key set here must match the strings checked in onHandleIntent, or the
     * request is ignored.
     */
    public static void start(Context context, String downloadUrl) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("action.DOWNLOAD");
        intent.putExtra("extra.DOWNLOAD_URL", downloadUrl);
        context.startService(intent);
    }


    /**
     * Runs on the main thread for each start request, so each request reposts the notification at
     * 0 percent and replaces the shared builder and manager fields before the queued download uses
     * them.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        return super.onStartCommand(intent, flags, startId);

    }

    private void showNotification() {
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(NotificationIcon.getPushIcon())
                .setContentTitle("音泡")
                .setContentText("正在下载")
                .setProgress(100, 0, false)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the download action is handled; a null intent or any other action does nothing
        // further, and the notification posted in onStartCommand is left as it is.
        if (intent != null) {
            String action = intent.getAction();
            if ("action.DOWNLOAD".equals(action)) {
                final String url = intent.getStringExtra("extra.DOWNLOAD_URL");
                downloadApk(url);
            }
        }
    }
    private void downloadApk(String urlStr) {
        // Every download writes to the same file name, so a later download replaces the earlier
        // package.
        String apkPath = new File(getFilesDir(), APK_NAME).getPath();
        URL url;
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // getContentLength returns -1 when the server sends no length; then fcount / flen is
            // negative, ips never exceeds the previous value, and no intermediate progress is
            // posted.
            float flen = conn.getContentLength(), fcount = 0;
            // 构建输入流用来读取URL的内容
            in = conn.getInputStream();
            byte[] block = new byte[4096];
            int len = -1, progress = 0;

            out = new FileOutputStream(new File(apkPath));
            while ((len = in.read(block)) != -1) {
                out.write(block, 0, len);
                fcount += len;
                // Percentage of bytes received so far; for example 409600 of 4096000 bytes gives
                // 10, a new multiple of ten, so the notification is updated.
                int ips = (int) ((fcount / flen) * 100);
                // 只在进度到整十时更新，防止通知栏更新过于频繁
                if (ips % 10 == 0 && ips > progress) {
                    updateProgress(ips);
                }
                // progress holds the last computed percentage rather than the last one shown, so
                // each multiple of ten is posted only on the read that first reaches it.
                progress = ips;
            }
            // Closed here on success; the finally block also closes both streams quietly and
            // disconnects the connection on every path.
            out.flush();
            out.close();
            in.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            // Any IOException, including a malformed URL, removes the notification and returns
            // before the install step.
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when the read loop ends normally; posting 100 makes updateProgress cancel
        // the notification.
        updateProgress(100);
        installApk(getApplicationContext(), apkPath);
    }

    /**
     * Reposts the shared notification with the new percentage; at 100 it is posted and then
     * cancelled at once, so completion removes the notification instead of leaving a full bar.
     */
    private void updateProgress(int progress) {
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        if (progress == 100) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }



    /**
     * 安装apk
     */

    private void installApk(Context context, String fileName) {

        try {

            Intent intent = new Intent();

            // 执行动作

            intent.setAction(Intent.ACTION_VIEW);

            // 执行的数据类型

            Uri data;

            // From API 24 the file is shared through a FileProvider content URI whose authority is
            // the package name plus ".fileProvider", with read permission granted to the receiving
            // activity; that authority must match the app's declared provider.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(fileName));
            } else {
                // before 7.0 the installer reads the file itself, so it must be readable by others
                new File(fileName).setReadable(true, false);
                data = Uri.fromFile(new File(fileName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在service中启动activity必须加这个
            }
            // The package-archive MIME type makes the view intent resolve to the system package
            // installer.
            intent.setDataAndType(data, "application/vnd.android.package-archive");

            // Any exception here, such as a FileProvider authority that does not match, is caught
            // and only printed, so the download finishes without an install prompt.
            ActivityLauncher.launch(context, intent);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


}
