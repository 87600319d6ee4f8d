/*
 * Event object carrying the FeedUserInfoModel passed to its constructor, exposed as a public
 * field.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

/**
 * 视频删除事件
 */
public class VideoDeleteEvent {
    public FeedUserInfoModel feedUserInfoModel;

    public VideoDeleteEvent(FeedUserInfoModel  feedUserInfoModel) {
        this.feedUserInfoModel = feedUserInfoModel;
    }
}
