/*
 * Fetches an effect package and unpacks it into a per-effect directory under the temp dir.
 * downloadEffect derives a name from the effect url and skips the network when isEffectDownloaded
 * already accepts that directory. Otherwise it resolves a relative url against one of two domains
 * and runs a DownloadTask on the shared executor. On success, prepareEffectZip unzips on a
 * BackgroundTask and reports ready or failed to the same listener. getEffectPath rebuilds the same
 * directory path, so callers can find the effect once it is ready.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.quavatro.cyvozo.base.utils.io.FileUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.model.download.DownloadTask;
import com.quavatro.cyvozo.common.task.BackgroundTask;
import com.quavatro.cyvozo.common.zip.ZipUtils;
import com.quavatro.cyvozo.mechanism.helper.AssetCopyHelper;

import java.io.File;
import java.io.IOException;

/**
 * 下载特效文件并解压到指定目录的下载器
 */

public class EffectDownloader {

    /**
     * 特效下载监听事件
     */
    public interface EffectDownloadListener {
        void onDownloadStart(EffectEntity effectEntity);

        void onDownloadFailed(EffectEntity effectEntity);

        void onDownloadSuccess(EffectEntity effectEntity);

        void onEffectReady(EffectEntity effectEntity);
    }

    /**
     * 下载特效，EffectDownloadListener 回调顺序为
     * 1.onDownloadStart 2.onDownloadSuccess 或 onDownloadFailed 3.onEffectReady
     * 特效已存在时直接回调 onEffectReady
     */
    public static void downloadEffect(final EffectEntity effectEntity,
                                      final EffectDownloadListener listener) {
        final String id = effectEntity.id;
        //从下载地址截取文件名
        final String fileName = getFileNameFromUrl(effectEntity.url);
        // The effect directory is derived from the url. For a url ending in "/fx/glow.zip" the
        // name is "glow" and the path is tempDir + "glow". Both the existence check and the unzip
        // target use this path.
        final String finalEffectPath = VideoPaths.getTempDir() + fileName;

        // An already populated directory reports onEffectReady at once, with no onDownloadStart or
        // onDownloadSuccess beforehand.
        if (!isEffectDownloaded(finalEffectPath)) {

            final String effectUrl = effectEntity.url;
            String domainStr;
            // Type 2 effects use resourceDomain and every other type uses mediaDomain. The chosen
            // domain only matters when the url is relative.
            if (effectEntity.type == 2) {
                domainStr = RecordResourceManager.getInstance().resourceDomain;
            } else {
                domainStr = RecordResourceManager.getInstance().mediaDomain;
            }
            final String finalDomainStr = domainStr;

            // On success the listener sees onDownloadSuccess before unzipping starts. The unzip
            // can then still end in onDownloadFailed, so one download may report both success and
            // failure.
            DownloadTask downloadTask = new DownloadTask() {

                long startTime = 0;

                @Override
                public void onPreExecute() {
                    startTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onDownloadStart(effectEntity);
                    }
                }

                @Override
                public void onDownloaded(Boolean success, String effectId) {
                    super.onDownloaded(success, effectId);
                    if (success) {
                        if (listener != null) {
                            listener.onDownloadSuccess(effectEntity);
                        }
                        prepareEffectZip(effectEntity, fileName, finalEffectPath, effectId, listener);
                    } else {
                        if (listener != null) {
                            listener.onDownloadFailed(effectEntity);
                        }
                    }
                }
            };
            String finalEffectUrl = effectEntity.url;
            // startsWith("http") also matches https. Relative urls get the domain and a slash
            // prepended, so "fx/glow.zip" becomes domain + "/fx/glow.zip".
            if (!effectEntity.url.startsWith("http")) {
                finalEffectUrl = finalDomainStr + "/" + effectUrl;
            }
            // DownloadTask receives its arguments positionally: the resolved url, the zip file
            // name, the expected md5 and the effect id.
            downloadTask.executeOnExecutor(ConcurrentUtils.ExecutorHolder.get(),
                    new String[]{finalEffectUrl, fileName + ".zip", effectEntity.md5, effectEntity.id});
        } else if (listener != null) {
            listener.onEffectReady(effectEntity);
        }
    }

    /**
     * 从下载地址获取特效名称
     */
    private static String getFileNameFromUrl(String url) {

        // A null or empty url gives an empty name, so the effect path becomes the bare temp dir.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // For absolute urls the name is the text between the last slash and the last dot. A last
        // dot that sits before the last slash, as in a host name, is ignored: a url ending in
        // "/fx/glow" with no extension gives "glow".
        if (url.startsWith("http")) {
            int start = url.lastIndexOf("/");
            int end = url.lastIndexOf(".");
            if (end == -1 || end < start) {
                end = url.length();
            }
            return url.substring(start + 1, end);
        }
        // Relative urls keep any directory prefix, so "fx/glow.zip" gives "fx/glow" and the effect
        // path nests a subdirectory under the temp dir.
        int end = url.lastIndexOf(".");
        if (end == -1) {
            end = url.length();
        }
        return url.substring(0, end);
    }

    /**
     * Unzips fileName + ".zip" from the music dir into effectPath on a BackgroundTask. It then
     * reports onEffectReady, or onDownloadFailed if an IOException was caught.
     */
    private static void prepareEffectZip(final EffectEntity effectEntity, final String fileName, final String effectPath,
                                         final String effectId, final EffectDownloadListener listener) {
        new BackgroundTask() {

            // Carries the background outcome to onComplete. It stays false unless an IOException
            // is caught.
            private boolean failed;

            @Override
            protected void runInBackground() {
                try {
                    String savePath = effectPath;
                    if (savePath.lastIndexOf(".") != -1) {
                        savePath = savePath.substring(0, savePath.lastIndexOf("."));
                    }
                    String zipPath = VideoPaths.getMusicDir() + fileName + ".zip";
                    File file = new File(zipPath);
                    // When the zip exists, it is unzipped and a marker file is created in the
                    // effect directory. isEffectDownloaded accepts that marker even when the
                    // unpacked content is 200000 bytes or less.
                    if (file.exists()) {
                        ZipUtils.unzip(zipPath, effectPath);
                        // For effect path tempDir + "glow", the marker is tempDir +
                        // "glow/glow.finish".
                        String finishedDirStr = effectPath + File.separator + fileName + ".finish";
                        File finishedFile = new File(finishedDirStr);
                        if (!finishedFile.exists()) {
                            finishedFile.createNewFile();
                        }
                    } else {
                        // When the zip is absent it is copied from assets, then unzipped.
                        AssetCopyHelper.copyAsset(fileName + ".zip", zipPath);
                        // This branch writes no .finish marker, so isEffectDownloaded later
                        // recognises the directory only if its size exceeds 200000 bytes.
                        ZipUtils.unzip(zipPath, effectPath);
                    }
                } catch (IOException e) {
                    // IOException is logged and onComplete reports the download as failed.
                    e.printStackTrace();
                    failed = true;
                }
            }

            @Override
            protected void onComplete() {
                super.onComplete();
                // With a null listener the outcome is simply dropped.
                if (listener != null) {
                    if (failed) {
                        listener.onDownloadFailed(effectEntity);
                    } else {
                        listener.onEffectReady(effectEntity);
                    }
                }
            }
        }.execute();
    }

    /**
     * 获取本地特效路径
     *
     * @param effectEntity 特效文件
     * @return 返回特效文件的路径
     */
    public static String getEffectPath(EffectEntity effectEntity) {
        // Built from the name that getFileNameFromUrl extracts, as in downloadEffect.
        return VideoPaths.getTempDir() + getFileNameFromUrl(effectEntity.url);
    }

    /**
     * 特效是否下载：目录大小超过200000字节，或目录中存在.finish标记文件
     */
    public static boolean isEffectDownloaded(String effectPath) {
        // Null or empty paths, missing paths and plain files all return false.
        if (!StringUtils.isEmpty(effectPath)) {
            File effectDir = new File(effectPath);
            if (effectDir.exists() && effectDir.isDirectory()) {
                long size = FileUtils.getSize(effectDir);
                // A total above 200000 bytes counts as downloaded without a marker. For example,
                // 150000 bytes with no .finish file falls through to the scan and returns false.
                if (size > 200 * 1000) {
                    return true;
                }
                // listFiles can return null. Only the top level of the directory is scanned, for
                // any entry whose path ends in ".finish".
                File[] fileList = effectDir.listFiles();
                if (fileList != null && fileList.length > 0) {

                    for (int i = 0; i < fileList.length; i++) {
                        File file = fileList[i];
                        if (file.exists() && file.getAbsolutePath().endsWith(".finish")) {
                            return true;
                        }

                    }
                }
            }
        }
        return false;
    }
}
