package com.quavatro.cyvozo.business.upload.image.model;

/**
 * An image on this device waiting to be uploaded.
 */
public class UploadImageModel {
    public final String localPath;

    public UploadImageModel(String localPath) {
        this.localPath = localPath;
    }
}
