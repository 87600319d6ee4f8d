/*
 * Event object carrying a TopicEntity in mTopicEntity, which is null until assigned.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;

public class UpdateTopicSelectModel {
    public TopicEntity mTopicEntity;
}
