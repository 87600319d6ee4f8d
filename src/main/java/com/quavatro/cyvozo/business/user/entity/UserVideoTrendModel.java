/*
 * Holds one news feed entry for a user's page, with slots for a topic, a feed item, a live record
 * and a failed upload, plus an int telling which kind the entry is.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.MyTopicEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class UserVideoTrendModel extends BaseModel {

    private MyTopicEntity mTopicEntity;
    private FeedUserInfoModel mFeedModel;
    private LiveModel mLiveModel;
    private ShortVideoUploadParam mFailFeedModel;
    //用于表示一条新鲜事的类型
    private int mType;

    public MyTopicEntity getTopicEntity() {
        return mTopicEntity;
    }

    public void setTopicEntity(MyTopicEntity topicEntity) {
        this.mTopicEntity = topicEntity;
    }

    public FeedUserInfoModel getFeedModel() {
        return mFeedModel;
    }

    public void setFeedModel(FeedUserInfoModel mFeedModel) {
        this.mFeedModel = mFeedModel;
    }

    /**
     * The record accessors read and write the LiveModel slot.
     */
    public LiveModel getRecordModel() {
        return mLiveModel;
    }

    public void setRecordModel(LiveModel mLiveModel) {
        this.mLiveModel = mLiveModel;
    }

    public ShortVideoUploadParam getFailFeedModel() {
        return mFailFeedModel;
    }

    public void setFailFeedModel(ShortVideoUploadParam mFailFeedModel) {
        this.mFailFeedModel = mFailFeedModel;
    }

    /**
     * Returns 0 until setType is called; no setter clears the other slots, so any slot never set
     * stays null and callers must pair the type with the slot they filled.
     */
    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
