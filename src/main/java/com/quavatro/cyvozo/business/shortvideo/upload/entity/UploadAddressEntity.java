/*
 * Server-issued upload target for one file; upload callbacks find their file by comparing url, so
 * each file needs a distinct url.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.entity;

import java.io.Serializable;

public class UploadAddressEntity implements Serializable {
    
    private static final long serialVersionUID = 1L;

    
    public String fileLocalPath;
    
    public String method = "";
    
    /**
     * Compared with equals against callback urls; the empty default keeps it non-null unless
     * parsing sets it.
     */
    public String url = "";
    
    public String effect_url = "";
    
    public String md5; 
    
    public UploadAddressHeaderEntity headers;

    public UploadAddressFormEntity formModel;
    
    @Override
    public String toString() {
        return "UploadAddressEntity{" +
                "fileLocalPath='" + fileLocalPath + '\''
                + ", method='" + method + '\'' +
                ", url='" + url + '\''
                + ", effect_url='" + effect_url + md5 + '\''
                + '}';
    }
}
