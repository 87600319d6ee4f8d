/*
 * Checks the server for a newer bundle and installs it. checkForUpdate sends the client bridge
 * version and the local latest bundle version. It keeps a successful reply only if the reply's
 * bridge version matches, its bundle version is higher, and both url and md5 are present; it then
 * downloads the archive into the bundle cache folder under the md5 as its file name. Once the
 * download completes, the file's md5 is checked against the server's value on an io thread. The
 * archive is then unzipped into a temporary folder, and each top-level folder named like
 * name_digits_digits is moved into the bundle cache folder, where ReactBundleStore finds it.
 */
package com.quavatro.cyvozo.react.update;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.quavatro.cyvozo.base.utils.HashUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.shortvideo.helper.FileDigest;
import com.quavatro.cyvozo.common.functional.FluentIterable;
import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.mechanism.http.HttpResponseLogger;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.File;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReactBundleUpdater {

    /**
     * Eagerly created singleton; the class holds no mutable state.
     */
    private static final ReactBundleUpdater instance = new ReactBundleUpdater();

    private ReactBundleUpdater() { }

    public static ReactBundleUpdater getInstance() {
        return instance;
    }

    void checkForUpdate() {
        final int clientBridgeVersion = ReactBundleStore.getBridgeVersion();
        // The same two values feed both the request and the validator, so each reply is judged
        // against what was asked for.
        final int localLatestBundleVersion = ReactBundleStore.getLocalLatestBundleVersion();

        Logger.infoRecord(true, "[react update] 开始检查react native bundle 更新, local bridge version: %s, local bundle version: %s",
                clientBridgeVersion, localLatestBundleVersion);

        // Replies that fail to parse become null and are filtered out. Errors anywhere in the
        // chain go to reportError, and onNext does nothing because the download starts in
        // doOnNext.
        WebService.fetchRnUpdate(clientBridgeVersion, localLatestBundleVersion)
                  .doOnNext(HttpResponseLogger.forTag("React-Update"))
                  .map(createResponseParser())
                  .filter(IterableOps.<NetResponse>notNull())
                  .filter(createResponseValidator(clientBridgeVersion, localLatestBundleVersion))
                  .doOnNext(new Action1<NetResponse>() {
                      @Override
                      public void call(NetResponse bundleInfo) {
                          downloadBundle(bundleInfo.bundleInfo);
                      }
                  })
                  .subscribe(IterableOps.<NetResponse>noOp(), IterableOps.reportError("检查react bundle 更新"));
    }

    @NonNull
    private Func1<NetResponse, Boolean> createResponseValidator(final int clientBridgeVersion, final int localLatestBundleVersion) {
        return new Func1<NetResponse, Boolean>() {
            @Override
            public Boolean call(NetResponse response) {
                NetResponse.BundleInfo latestBundleInfo = response.bundleInfo;
                int serverConfigBridgeVersion = latestBundleInfo.bridgeVersion;
                if (serverConfigBridgeVersion != clientBridgeVersion) {
                    Logger.infoRecord(true, "[react update] " +
                                                      " bridge version 不一致，不能更新. server bridge version: %s, client bridge version: %s",
                            serverConfigBridgeVersion, clientBridgeVersion);
                    return false;
                }

                int serverLatestBundleVersion = latestBundleInfo.bundleVersion;
                // Example: with local version 5, a server version of 5 or 4 is rejected and 6 is
                // accepted. The local version is 1 when nothing valid is installed.
                if (serverLatestBundleVersion <= localLatestBundleVersion) {
                    Logger.infoRecord(true, "[react update] 本地最新bundle 版本要比服务器版本新 %s <= %s", 
                            serverLatestBundleVersion, localLatestBundleVersion);
                    return false;
                }

                if (TextUtils.isEmpty(latestBundleInfo.url) || TextUtils.isEmpty(latestBundleInfo.md5)) {
                    Logger.infoRecord(true, "[react update] url 或者 md5为空: %s", latestBundleInfo);
                    return false;
                }
                return true;
            }
        };
    }

    @NonNull
    private Func1<ObjectResponse<NetResponse>, NetResponse> createResponseParser() {
        return new Func1<ObjectResponse<NetResponse>, NetResponse>() {
            @Override
            public NetResponse call(ObjectResponse<NetResponse> response) {
                Logger.infoRecord(true, "[react update] response: %s", response.getRawResult());
                // A successful status that carries no data counts as a failure and yields null.
                boolean success = response.isSuccess() && response.getData() != null;
                NetResponse resp = null;
                if (success) {
                    resp = response.getData();
                } else {
                    Logger.infoRecord(true, "[react update] 检查更新失败, ", response.getRawResult());
                }
                return resp;
            }
        };
    }

    private void downloadBundle(final NetResponse.BundleInfo bundleInfo) {
        ReqDonwloadParam downloadParam = new ReqDonwloadParam(bundleInfo.url);
        downloadParam.folder = ReactBundleStore.getBundleCacheDir().getAbsolutePath();
        // The file lands directly in the bundle cache folder. An md5 hex string has no
        // underscores, so the store's name parser ignores this file.
        downloadParam.fileName = bundleInfo.md5;

        WebService.downloadFile(downloadParam)
                  .filter(new Func1<DownloadTask, Boolean>() {
                      @Override
                      public Boolean call(DownloadTask rspDownloadInfo) {
                          // Only tasks that report completion go on to verification and install.
                          return rspDownloadInfo != null && rspDownloadInfo.isCompleted();
                      }
                  })
                  .map(new Func1<DownloadTask, File>() {
                      @Override
                      public File call(DownloadTask rspDownloadInfo) {
                          return new File(rspDownloadInfo.getFilePath());
                      }
                  })
                  .observeOn(Schedulers.io())
                  .filter(new Func1<File, Boolean>() {
                      @Override
                      public Boolean call(File bundleFile) {
                          String downloadFileMd5 = FileDigest.computeMd5(bundleFile);
                          // A mismatch stops the chain here, so installBundle never runs for a
                          // download whose content differs from the server's md5.
                          if (!HashUtils.isEqual(downloadFileMd5, bundleInfo.md5)) {
                              Logger.warnRecord(true, "[react update] 更新文件校验失败", downloadFileMd5, bundleInfo.md5);
                              return false;
                          } else {
                              return true;
                          }
                      }
                  })
                  .doOnNext(new Action1<File>() {
                      @Override
                      public void call(File bundleFile) {
                          installBundle(bundleFile, bundleInfo);
                      }
                  })
                  .subscribe(IterableOps.<File>noOp(), IterableOps.reportError("下载react bundle"));
    }

    // Unzips the downloaded bundle and moves its bundle folders into the cache dir
    private void installBundle(File bundleFile, NetResponse.BundleInfo bundleInfo) {
        File tempUnzipDir = null;
        try {
            File bundleCacheDir = ReactBundleStore.getBundleCacheDir();
            if (!bundleCacheDir.exists()) {
                BundleFileUtils.makeDirs(bundleCacheDir);
            }

            // Unzipping into a separate folder means only folders that pass the name filter ever
            // reach the bundle cache.
            tempUnzipDir = createTempUnzipDir(bundleInfo);

            BundleFileUtils.unzip(bundleFile, tempUnzipDir);

            FluentIterable.from(tempUnzipDir.listFiles())
                          .filter(new Func1<File, Boolean>() {
                              @Override
                              public Boolean call(File file) {
                                  // "bundle_8_3" matches, while "bundle_8" and "bundle-8-3" do
                                  // not. Because \w includes the underscore, "my_app_8_3" also
                                  // matches, but the store parser later ignores it since splitting
                                  // on "_" gives four parts.
                                  return file.getName().matches("^\\w+_\\d+_\\d+$");
                              }
                          })
                          .forEach(new Action1<File>() {
                              @Override
                              public void call(File file) {
                                  // A failed move throws, which lands in the catch below and stops
                                  // moving the remaining folders. Folders moved before the failure
                                  // stay installed.
                                  if (!file.renameTo(new File(bundleCacheDir, file.getName()))) {
                                      throw new AndroidRuntimeException("重命名失败");
                                  }
                              }
                          });

            Logger.infoRecord(true, "[react update] 解压bundle完成");

        } catch (Throwable e) {
            e.printStackTrace();
            Logger.infoRecord(true, "[react update] 解压bundle失败: %s", e);
        } finally {
            // The archive and the temporary folder are removed whether or not the install
            // succeeded. If the failure came before the temporary folder was made, tempUnzipDir is
            // null and the NullPointerException from deleteRecursively is caught below.
            try {
                boolean success = BundleFileUtils.deleteFile(bundleFile);
                Logger.infoRecord(true, "[react update] 删除bundle文件", success);

                BundleFileUtils.deleteRecursively(tempUnzipDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static File createTempUnzipDir(NetResponse.BundleInfo bundleInfo) {
        // The folder sits under the app cache directory and is named by the md5. Each retry
        // appends "-1" to the previous path, giving abc-1, then abc-1-1, until a free name is
        // found.
        File tempUnzipDir = new File(ResourceUtils.getContext().getCacheDir(), bundleInfo.md5);
        int i = 1;
        while (tempUnzipDir.exists()) {
            tempUnzipDir = new File(tempUnzipDir.getAbsolutePath() + "-" + i);
        }
        if (!tempUnzipDir.exists()) {
            BundleFileUtils.makeDirs(tempUnzipDir);
        }
        return tempUnzipDir;
    }

    /**
     * Checks existence and size again on the latest bundle file and returns null when no usable
     * file is present.
     */
    public File getValidLocalBundleFile() {
        File latestBundleFile = ReactBundleStore.getLocalLatestBundleFile();
        return latestBundleFile != null
               && latestBundleFile.exists()
               && latestBundleFile.length() > 100 ? latestBundleFile : null;
    }
}
