package com.quavatro.cyvozo.render;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import java.io.File;

import rx.c_2;

public class ResourceFileLoader {
    private static final ResourceFileLoader instance = new ResourceFileLoader();
    public static ResourceFileLoader getInstance() {
        return instance;
    }

    private ResourceFileLoader(){}

    /**
     * A file already in the cache is returned directly. Otherwise it is downloaded into the cache
     * and the local path is returned.
     */
    public c_2<File> getResourceFile(String url) {
        IKLog.debug("getResourceFile: " + url);
        final String localPath = getLocalPath(url);
        File f = new File(localPath);
        if (f.exists()) {
            return c_2.a(f);
        } else {
            IKLog.debug("getResourceFile - from net");
            return loadFromNet(url)
                    .e(rspDownloadInfo -> new File(localPath))
                    .b(rx.e.a_2.c())
                    .a(rx.a.b.a_2.a());
        }
    }

    public String getLocalPath(String url) {
        return getCacheDirectory() + fileNameOf(url);
    }

    private c_2<DownloadInfo> loadFromNet(String url) {
        IKLog.debug("loadFromNet: " + url);
        return c_2.a(url)
                .e(s -> buildDownloadParam(s))
                .d(param -> DownloadClient.download(param));
    }

    private static String fileNameOf(String url) {
        String cacheFileName = "";
        if (TextUtils.isEmpty(url)) {
            ;
        } else if (url.startsWith("http")) {
            int start = url.lastIndexOf("/");
            int end = url.lastIndexOf(".");
            if (end == -1) {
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

    private static String getCacheDirectory() {
        return ensureDirectory(CacheDirs.getEffectsDir());
    }

    /**
     * Returns the path whether or not the directory could be made.
     */
    private static String ensureDirectory(String path) {
        if (!createDirectory(path)) {

        }
        return path;
    }

    private static boolean createDirectory(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            boolean localResult = file.exists();
            if (localResult) {
                result = true;
            } else {
                // Makes up to five mkdirs attempts. Returns false if the path is empty or every
                // attempt fails.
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
