/*
 * Event object carrying one FeedUserInfoModel, supplied through the constructor and exposed as a
 * public field.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

public class ShortVideoTabMovePosition {
    public FeedUserInfoModel feedUserInfoModel;

    public ShortVideoTabMovePosition(FeedUserInfoModel feedUserInfoModel) {
        this.feedUserInfoModel = feedUserInfoModel;
    }
}
