/*
 * One method, start, launching an upload flow; UploadBusinessModel implements it.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.business;

public interface UploadStarter {


    /**
     * @ 前置：检查传进的参数是否为空，mp4、封面是否存在
     * @ 流程：获取上传地址、上传文件、发布feed
     * @ 失败机制；只有当mp4、封面上传失败时才失败，且重试1次
     */
    public void start();
}
