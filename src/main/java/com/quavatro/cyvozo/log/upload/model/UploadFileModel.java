package com.quavatro.cyvozo.log.upload.model;

/**
 * One file to upload: where it lies, what it is, its digests, the address the server gave for it
 * and how far it got (0 waiting, 2 uploaded, 3 failed).
 */
public class UploadFileModel {
    public String filePath;
    public String type;
    public long length;
    public String task;
    public String realMd5;
    public String base64;
    public UploadUrlEntity uploadUrlEntity;
    public int uploadState;
}
