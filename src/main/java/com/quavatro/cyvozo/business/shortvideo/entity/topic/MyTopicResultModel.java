/*
 * Holds the list of MyTopicEntity items, each of which compares by id alone.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.topic;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/***
 * 我参与过的话题model
 */
public class MyTopicResultModel extends BaseModel {
	public List<MyTopicEntity> topic_list;
}
