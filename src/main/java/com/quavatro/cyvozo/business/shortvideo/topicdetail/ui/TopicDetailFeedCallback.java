package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import com.quavatro.cyvozo.business.shortvideo.callback.ListCallback;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;

/**
 * ListCallback bound to topic detail entities and feed items for the topic feed presenters.
 */
public interface TopicDetailFeedCallback extends ListCallback<TopicDetailEntity, FeedUserInfoModel> {
}
