/*
 * Payload posted on the EventBus for an upload. eventType tells which fields hold data, and each
 * constructor sets only the fields for its kind, leaving the rest null or 0. EventUploadCallback
 * posts type 0 with the param, 1 with progress, 2 with the param and feed info, and 3 with the
 * param and a message.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.event;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;

public class UploadEvent {
    public FeedUserInfoModel feedUserInfo;
    public String message;
    public int progress;
    public ShortVideoUploadParam uploadParam;
    public int eventType;

    public UploadEvent(int eventType) {
        this.eventType = eventType;
    }

    public UploadEvent(int eventType, ShortVideoUploadParam param) {
        this.eventType = eventType;
        this.uploadParam = param;
    }

    public UploadEvent(int eventType, int progress) {
        this.eventType = eventType;
        this.progress = progress;
    }

    public UploadEvent(int eventType, ShortVideoUploadParam param, String message) {
        this.eventType = eventType;
        this.uploadParam = param;
        this.message = message;
    }

    public UploadEvent(int eventType, ShortVideoUploadParam param, FeedUserInfoModel model) {
        this.eventType = eventType;
        this.uploadParam = param;
        this.feedUserInfo = model;
    }
}
