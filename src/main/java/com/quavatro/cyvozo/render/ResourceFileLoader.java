/*
 * Resolves effect resource URLs to files in the effects cache directory, downloading a file the
 * first time it is needed. getResourceFile returns the cached file at once when it exists.
 * Otherwise it downloads into that same path on the io scheduler and emits the file on the main
 * thread. The file name is derived from the URL alone, so a given URL always maps to the same
 * local path.
 */
package com.quavatro.cyvozo.render;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResourceFileLoader {
    /**
     * Eager singleton; the private constructor prevents other instances.
     */
    private static final ResourceFileLoader instance = new ResourceFileLoader();
    public static ResourceFileLoader getInstance() {
        return instance;
    }

    private ResourceFileLoader(){}

    /**
     * A cached file is emitted synchronously on the subscriber's thread, and a downloaded one on
     * the main thread. The emitted File is built from the local path, not from the DownloadInfo.
     */
    public Observable<File> getResourceFile(String url) {
        IKLog.debug("getResourceFile: " + url);
        final String localPath = getLocalPath(url);
        File f = new File(localPath);
        if (f.exists()) {
            return Observable.just(f);
        } else {
            IKLog.debug("getResourceFile - from net");
            return loadFromNet(url)
                    .map(rspDownloadInfo -> new File(localPath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * The directory and file name are joined as they are, with no separator added.
     */
    public String getLocalPath(String url) {
        return getCacheDirectory() + fileNameOf(url);
    }

    private Observable<DownloadInfo> loadFromNet(String url) {
        IKLog.debug("loadFromNet: " + url);
        return Observable.just(url)
                .map(s -> buildDownloadParam(s))
                .flatMap(param -> DownloadClient.download(param));
    }

    private static String fileNameOf(String url) {
        String cacheFileName = "";
        if (TextUtils.isEmpty(url)) {
            ;
        } else if (url.startsWith("http")) {
            int start = url.lastIndexOf("/");
            int end = url.lastIndexOf(".");
            if (end == -1 || end < start) {
                end = url.length();
            }
            cacheFileName = url.substring(start + 1, end);
        } else {
            int end = url.lastIndexOf(".");
            if (end == -1) {
                end = url.length();
            }
            cacheFileName = url.substring(0, end);
        }

        return cacheFileName;
    }

    @NonNull
    private ReqDonwloadParam buildDownloadParam(String url) {
        ReqDonwloadParam param = new ReqDonwloadParam(url);
        param.folder = getCacheDirectory();
        param.fileName = fileNameOf(url);
        return param;
    }

    /**
     * Each call tries to create the directory, and the path is returned whether or not that
     * succeeds.
     */
    private static String getCacheDirectory() {
        return ensureDirectory(CacheDirs.getEffectsDir());
    }

    private static String ensureDirectory(String path) {
        if (!createDirectory(path)) {

        }
        return path;
    }

    /**
     * Returns true if the directory exists or mkdirs succeeds within five attempts; an empty path
     * returns false.
     */
    private static boolean createDirectory(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            boolean exists = file.exists();
            if (exists) {
                result = true;
            } else {
                int count = 1;
                while (true) {
                    if (file.mkdirs()) {
                        result = true;
                        break;
                    }
                    count++;
                    if (count > 5) {
                        break;
                    }
                }
            }
        }
        return result;
    }
}
