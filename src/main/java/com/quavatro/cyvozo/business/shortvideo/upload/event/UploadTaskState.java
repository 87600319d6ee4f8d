/*
 * Mutable holder with the same public fields as UploadEvent but no constructors, so each field
 * stays null or 0 until assigned.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.event;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;

public class UploadTaskState {
    public FeedUserInfoModel feedUserInfo;
    public String message;
    public int progress;
    public ShortVideoUploadParam uploadParam;
    public int eventType;
}
