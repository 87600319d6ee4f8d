/*
 * One file in an upload: its local path, its type ("mp4" and "cover" drive the flow), the server
 * address bound to it, and the state and retry count that UploadBusinessModel's callbacks change.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.entity;

import java.io.Serializable;

public class ShortVideoUploadFileEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String filePath;
    
    public String type;
    
    public String task;
    
    public String base64;
    
    public long length;
    
    public String realMd5;
    
    public UploadAddressEntity uploadAddressEntity;
    
    /**
     * UploadBusinessModel assigns only 0, 2 and 3; a 0 counts as pending and holds back result
     * dispatch.
     */
    public int uploadState = 0; // 0：未上传 、1：正在上传、 2：上传成功、 3：上传失败
    
    /**
     * An mp4 or cover is retried only while this is below 1.
     */
    public int retryCount = 0;

    @Override
    public String toString() {
        return "ShortVideoUploadFileEntity{" + 
                "cacheFilePath='" + filePath + '\''
                + ", type='" + type + '\''
                + ", base64='" + base64 + realMd5 + '\''
                + ", length=" + length
                + ", uploadAddressEntity=" + uploadAddressEntity + '}';
    }
}
