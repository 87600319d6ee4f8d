/*
 * Serializable holder for a file's md5, task, type and length fields.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.entity;

import java.io.Serializable;

public class ReqUploadTokenParamEntity implements Serializable{

    public String md5;
    
    public String task;
    
    public String type;
    
    public long length;
    
}
