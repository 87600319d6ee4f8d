/*
 * Holds a list of TopicEntity on a BaseModel, with an updateTime string that starts empty rather
 * than null.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.topic;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 话题列表分组实体类
 */
public class TopicListEntity extends BaseModel implements Serializable {
	public String updateTime = "";
	public List<TopicEntity> list;
}
