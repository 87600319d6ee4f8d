/*
 * Public entry point that turns download parameters into one stream of DownloadInfo items. It
 * creates each target folder first and hands each download to DownloadStarter, while cancel and
 * lookup go straight to the shared DownloadManager.
 */
package com.quavatro.cyvozo.network.download;

import android.util.Log;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import java.io.File;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DownloadClient {

    public static Observable<DownloadInfo> download(ReqDonwloadParam... downloadParam) {
        return downloadWithListener(null, downloadParam);
    }

    public static synchronized Observable<DownloadInfo> downloadWithListener(final DownloadListener2 listener, ReqDonwloadParam... downloadParam) {
        // concatMap keeps items in parameter order and subscribes to each download only after the
        // previous one completes. Any error ends the stream with a single null item instead of an
        // onError.
        return Observable
                .from(downloadParam)
                .doOnNext(new Action1<ReqDonwloadParam>() {
                    @Override
                    public void call(ReqDonwloadParam reqDonwloadParam) {
                        ensureFolder(reqDonwloadParam.folder);
                    }
                })
                .concatMap(new Func1<ReqDonwloadParam, Observable<DownloadInfo>>() {
                    @Override
                    public Observable<DownloadInfo> call(ReqDonwloadParam reqDonwloadParam) {
                        return DownloadStarter.create().download(reqDonwloadParam, listener);
                    }
                }).onErrorReturn(new Func1<Throwable, DownloadInfo>() {
                    @Override
                    public DownloadInfo call(Throwable throwable) {
                        Log.d("DownloadWorker", "call: throwable"  + throwable.toString());
                        return null;
                    }
                });
    }


    /**
     * Fetching the manager starts NetworkService if it is not running.
     */
    public static void cancel(String tag) {
        NetworkService.getDownloadManager().cancelDownload(tag);
    }

    public static DownloadInfo getDownloadInfo(String tag) {
        return NetworkService.getDownloadManager().findDownloadInfo(tag);
    }

    /**
     * Tries the project helper first and falls back to mkdirs only if the folder still does not
     * exist; neither result is checked.
     */
    private static String ensureFolder(String folder) {
        File f = new File(folder);

        if (!f.exists()) {
            DownloadFileUtils.createFolder(folder);
        }

        if (!f.exists()) {
            f.mkdirs();
        }

        return folder;
    }
}
