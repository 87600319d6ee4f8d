package com.quavatro.cyvozo.log.upload.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One file as the upload-address request describes it: its type, size, Base64 MD5 and task.
 */
public class ReqUploadUrlParamEntity implements ProguardKeep {
    public String type;
    public long length;
    public String md5;
    public String task;
}
