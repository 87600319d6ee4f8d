/*
 * Combines one TopicEntity with a list of FeedUserInfoModel entries and a has_more flag that
 * defaults to false.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.topic;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class TopicDetailEntity extends BaseModel {
    public TopicEntity topic;
    public List<FeedUserInfoModel> feeds;
    public boolean has_more;
}
