/*
 * Android service that keeps the app's network type current for the request layer and gives access
 * to the shared download and upload managers. Its receiver is registered in onCreate and removed
 * in onDestroy, and each connectivity broadcast in between refreshes AppConfig.connType and the
 * common request params. The static getters start the service when it is not among the running
 * services, then return cached singletons without waiting for it to start.
 */
package com.quavatro.cyvozo.network.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.network.upload.UploadManager;

import java.util.List;

/**
 * 耗时操作（上传下载）公用的service
 */
public class NetworkService extends Service {

    /**
     * Cached once per process; the service's lifecycle does not clear them.
     */
    private static DownloadManager downloadManager;
    private static UploadManager uploadManager;

    /**
     * While the service runs, each change of network updates the network that requests report.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged(context);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the current network before registering, so requests report it even if no
        // broadcast arrives.
        onNetworkChanged(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /**
     * The network found now (Network.detectNetworkType codes) becomes AppConfig.connType, and the
     * request layer's common params take it (conn) with the Wi-Fi ids (mtid, mtxid).
     */
    static void onNetworkChanged(Context context) {
        AppConfig.connType = Network.detectNetworkType(context);
        HttpParamsManager.getInstance().refreshNetwork();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * 获取下载管理器，服务未运行时先启动服务
     */
    public static DownloadManager getDownloadManager() {

        // startService is asynchronous, so the manager is returned before the service's onCreate
        // has run.
        Context context = OkHttpClientHolder.getContext();
        if (!isServiceRunning(context)) {
            context.startService(new Intent(context, NetworkService.class));
        }

        if (downloadManager == null) {
            downloadManager = DownloadManager.getInstance();
        }

        return downloadManager;
    }

    /**
     * 获取上传管理器，服务未运行时先启动服务
     */
    public static UploadManager getUploadManager() {

        Context context = OkHttpClientHolder.getContext();
        if (!isServiceRunning(context)) {
            context.startService(new Intent(context, NetworkService.class));
        }

        if (uploadManager == null) {
            uploadManager = UploadManager.getInstance();
        }

        return uploadManager;
    }


    /**
     * 用来判断服务是否运行.
     *
     * @param context 上下文
     * @return 服务是否开启
     */
    public static boolean isServiceRunning(Context context) {

        boolean isRunning = false;
        // Compares class names across all running services; Integer.MAX_VALUE puts no limit on how
        // many are listed.
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(NetworkService.class.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
