/*
 * Holds one public ShortVideoUploadParam, and with no constructor it starts null.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;

/**
 * 小视频上传事件
 */
public class ShortVideoUploadEvent {
    public ShortVideoUploadParam uploadParam;
}
