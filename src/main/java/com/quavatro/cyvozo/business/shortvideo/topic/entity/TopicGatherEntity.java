/*
 * Payload of the topic gather request: a page of topics plus the has_more flag.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.entity;

import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class TopicGatherEntity extends BaseModel {
    public List<TopicEntity> list;
    public boolean has_more;
}
