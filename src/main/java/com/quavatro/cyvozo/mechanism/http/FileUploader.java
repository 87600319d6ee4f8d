/*
 * Deprecated entry point that uploads a local file to the ConfigUrl.IMAGE_UPLOAD address by
 * setting the progress listener on the shared ImageUploader and starting its background upload.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;

/**
 * 文件上传
 */
@Deprecated
public class FileUploader {

    public static void uploadFile(final String filePath, ImageUploader.UploadCallback handler, ImageUploader.ProgressListener progressListener) {
        final String uploadUrl = ConfigUrl.IMAGE_UPLOAD.getUrl();
        IKLog.debug("uploadFile:uploadUrl: %s, cacheFilePath: %s", uploadUrl, filePath);
        // The listener is stored on the singleton, so a later call replaces it for any upload
        // still running.
        ImageUploader.getInstance().setProgressListener(progressListener);
        ImageUploader.getInstance().upload(handler, uploadUrl, filePath);
    }
}
