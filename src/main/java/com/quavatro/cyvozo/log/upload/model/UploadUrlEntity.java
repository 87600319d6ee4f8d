package com.quavatro.cyvozo.log.upload.model;

/**
 * Where and how to send one file: the method, the address, the headers and form fields to send,
 * and the address the file can be read at afterwards.
 */
public class UploadUrlEntity {
    public String method;
    public String url;
    public String effect_url;
    public UploadUrlHeaderEntity headers = new UploadUrlHeaderEntity();
    public UploadUrlFormEntity formModel;
    public String fileLocalPath;
}
