/*
 * Downloads and caches PK effect files under one cache folder, and exposes them as RxJava
 * Observables. A URL maps to a cache path by dropping the directory and extension, so every
 * lookup, download and existence check goes through the same name. loadResource stores the latest
 * PKResourceBean and prefetches on the io scheduler each URL whose file is missing;
 * getResourceFile returns a cached file or downloads it, and getEffectPath downloads a zip,
 * unpacks it into a directory and returns that directory's only entry. State is just the shared
 * resource bean.
 */
package com.quavatro.cyvozo.business.room.roompk.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.file.FileIO;
import com.quavatro.cyvozo.business.room.roompk.util.PkDebugHelper;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResourceBean;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.util.ZipUtils;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PkResourceManager {

    /**
     * Eager singleton created at class load; every caller shares the resource stored by
     * loadResource.
     */
    private static final PkResourceManager INSTANCE = new PkResourceManager();

    /**
     * Last bean passed to loadResource, including null; read back by getResource.
     */
    private PKResourceBean resource;

    private PkResourceManager() {
    }

    public PKResourceBean getResource() {
        return resource;
    }

    public static PkResourceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cache entry for an effect is a directory named after the URL; if it already holds
     * exactly one entry, that path is emitted at once and nothing is downloaded.
     */
    public Observable<String> getEffectPath(String url) {
        String folder = getCacheFolder();
        String fileName = getFileNameFromUrl(url);
        File file = new File(folder + fileName);
        final ReqDonwloadParam param = new ReqDonwloadParam(url);
        param.folder = folder;
        param.fileName = fileName;
        String bundleFile = findBundleFile(file);
        if (!TextUtils.isEmpty(bundleFile)) {
            PkDebugHelper.logDebug("getEffectPath 有缓存");
            return Observable.just(bundleFile);
        }
        PkDebugHelper.logDebug("getEffectPath 无缓存");
        // Download and unzip both run on the io scheduler; the emitted path is whatever
        // unzipBundle finds, which can be null.
        return DownloadManager2.download(param)
                .map(downloadTask -> unzipBundle(downloadTask))
                .subscribeOn(Schedulers.io());
    }

    @Nullable
    private String unzipBundle(DownloadTask downloadTask) {
        // 下载文件改名为zip后解压到同名目录
        File tmp = new File(downloadTask.getFilePath());
        // The zip and the bundle directory share the same base name, e.g. folder/blood.zip unpacks
        // into folder/blood.
        File zip = new File(downloadTask.getFolder() + downloadTask.getFileName() + ".zip");
        File bundle = new File(downloadTask.getFolder() + downloadTask.getFileName());
        try {
            // If the rename fails, nothing is unzipped and the lookup below sees whatever the
            // bundle directory already holds. On an IOException the partly unpacked bundle
            // directory is removed and null is returned.
            if (tmp.renameTo(zip)) {
                ZipUtils.unzip(zip.getAbsolutePath(), bundle.getAbsolutePath());
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            FileIO.deleteRecursively(bundle);
            return null;
        }

        return findBundleFile(bundle);
    }

    /**
     * 目录中只有一个文件时返回该文件路径
     */
    @Nullable
    private String findBundleFile(File file) {
        // Returns the sole entry only when the path is a directory with exactly one child; a plain
        // file (listFiles gives null), an empty directory or two entries all yield null.
        if (file.exists() && file.listFiles() != null && file.listFiles().length == 1) {
            return file.listFiles()[0].getAbsolutePath();
        }
        return null;
    }

    private static String getFileNameFromUrl(String url) {
        String fileName = "";
        if (TextUtils.isEmpty(url)) {
            return fileName;
        } else if (url.startsWith("http")) {
            //http开头
            int start = url.lastIndexOf("/");
            int end = url.lastIndexOf(".");
            // With no dot after the last slash, the name runs to the end of the URL.
            end = end == -1 || end < start ? url.length() : end;
            fileName = url.substring(start + 1, end);//+1去掉斜杠
        } else {
            int end = url.lastIndexOf(".");
            end = end == -1 ? url.length() : end;
            fileName = url.substring(0, end);
        }
        return fileName;
    }

    /**
     * The name is appended directly to this path, so the folder path is expected to end with a
     * separator.
     */
    private static String getCacheFolder() {
        return ensureFolder(StoragePaths.getPkResourceDir());
    }

    /**
     * Returns the path whether or not the folder could be created; a failure shows up later as
     * files that don't exist.
     */
    private static String ensureFolder(String path) {
        if (createDirectory(path)) {
            return path;
        }
        return path;
    }

    /**
     * An existing path returns true at once; otherwise mkdirs is tried up to five times, and an
     * empty path returns false.
     */
    private static boolean createDirectory(String path) {
        if (!TextUtils.isEmpty(path)) {
            int i = 1;
            File file = new File(path);
            boolean isExists = file.exists();
            if (isExists) {
                return true;
            }
            // 最多尝试创建5次
            do {
                if (file.mkdirs()) {
                    return true;
                }
                ++i;
            } while (i <= 5);
        }
        return false;
    }

    /**
     * A cached file is emitted immediately on the caller's thread; otherwise the download result
     * is mapped to the same path and delivered on the main thread, without checking that the file
     * now exists.
     */
    public Observable<File> getResourceFile(String url) {
        PkDebugHelper.logDebug("getResourceFile: " + url);
        String path = getResourcePath(url);
        File file = new File(path);
        if (file.exists()) {
            return Observable.just(file);
        } else {
            PkDebugHelper.logDebug("getResourceFile - from net");
            return loadFromNet(url).map(downloadTask -> new File(path)).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }
    public String getResourcePath(String url) {
        return getCacheFolder() + getFileNameFromUrl(url);
    }



    /**
     * The bean is stored before the null filter, so a null bean clears the stored resource and
     * starts no downloads. Each URL missing from the cache is downloaded on the io scheduler, and
     * the results are only logged.
     */
    public void loadResource(PKResourceBean data) {
        resource = data;
        PkDebugHelper.logDebug("loadResource" + data);
        // Through flatMap, one failed download ends the whole stream; the error handler only logs
        // its message.
        Observable.just(data)
                .filter(this::isNotNull)
                .observeOn(Schedulers.io())
                .flatMap(this::extractResourceUrls)
                .filter(this::needsDownload)
                .flatMap(this::loadFromNet)
                .subscribe(downloadTask -> PkDebugHelper.logDebug("download resource: " + downloadTask.getUrl())
                        , throwable -> PkDebugHelper.logDebug("download resource: " + throwable.getMessage()));
    }

    private Observable<DownloadTask> loadFromNet(String url) {
        PkDebugHelper.logDebug("loadFromNet: " + url);
        return Observable.just(url).map(this::createDownloadParam)
                .flatMap(DownloadManager2::download);
    }

    @NonNull
    private ReqDonwloadParam createDownloadParam(String url) {
        final ReqDonwloadParam param = new ReqDonwloadParam(url);
        param.folder = getCacheFolder();
        param.fileName = getFileNameFromUrl(url);
        return param;
    }

    /**
     * A null or empty URL maps to an empty name, so the checked path is the cache folder itself;
     * once that folder exists, no download is started for it.
     */
    private Boolean needsDownload(String url) {
        File file = new File(getCacheFolder() + getFileNameFromUrl(url));
        boolean exists = file.exists();
        PkDebugHelper.logDebug(url + " Existed: " + file.getName() + " :" + exists);
        return !exists;
    }

    private Boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * URLs are added without null checks, in the order first blood (home, away, video), countdown
     * (resource, video), then MVP, so up to six values are emitted.
     */
    private Observable<String> extractResourceUrls(PKResourceBean data) {
        List<String> list = new ArrayList<>();
        if (data.first_blood != null) {
            list.add(data.first_blood.home);
            list.add(data.first_blood.away);
            list.add(data.first_blood.video);
        }
        if (data.count_down != null) {
            list.add(data.count_down.resource);
            list.add(data.count_down.video);
        }
        if (data.mvp != null) {
            list.add(data.mvp.resource);
        }
        return Observable.from(list);
    }
}
