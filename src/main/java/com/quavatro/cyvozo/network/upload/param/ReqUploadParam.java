/*
 * Carries one upload request: the task tag is stored as the tag and also reused as the request
 * URL, and each constructor fills only one payload, either bytes or file.
 */
package com.quavatro.cyvozo.network.upload.param;

import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.io.File;

public class ReqUploadParam extends ParamEntity {
    public String taskTag;
    public String method;
    public File file;
    public byte[] bytes;

    public ReqUploadParam(String tag, byte[] bytes) {
        super();
        this.taskTag = tag;
        this.bytes = bytes;

        // The tag doubles as the request URL, so callers pass the target address as the tag.
        this.requestUrl = tag;
    }

    public ReqUploadParam(String tag, File file) {
        super();
        this.taskTag = tag;
        this.file = file;

        this.requestUrl = tag;
    }
}
