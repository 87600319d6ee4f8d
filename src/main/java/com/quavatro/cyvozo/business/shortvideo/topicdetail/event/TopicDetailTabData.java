/*
 * Pairs a topic detail entity with a tab key; both are public, mutable fields set as given by the
 * constructor.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.event;

import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;

public class TopicDetailTabData {
    public TopicDetailEntity detailEntity;

    public String tabKey;

    public TopicDetailTabData(TopicDetailEntity topicDetailEntity, String tabKey) {
        this.detailEntity = topicDetailEntity;
        this.tabKey = tabKey;
    }
}
