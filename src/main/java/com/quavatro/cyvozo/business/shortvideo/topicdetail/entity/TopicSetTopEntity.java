package com.quavatro.cyvozo.business.shortvideo.topicdetail.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 设置置顶
 */
public class TopicSetTopEntity extends BaseModel {
}
