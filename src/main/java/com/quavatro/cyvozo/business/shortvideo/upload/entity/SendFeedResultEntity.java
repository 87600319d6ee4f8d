/*
 * Feed-publish result; FeedSendCallback requires feed non-null and reads feedId and uid from it.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.entity;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SendFeedResultEntity extends BaseModel {

    public FeedUserInfoModel feed;
}
