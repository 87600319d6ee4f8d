/*
 * A page of comments with cid, total and has_more on a BaseModel. The annotation maps the JSON key
 * feed_comments onto the list.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * 评论列表
 */
public class FeedCommentsResultModel extends BaseModel {

    public int cid=0;

    public boolean has_more=true;

    @SerializedName("feed_comments")
    public List<FeedCommentModel> feedCommentModels;

    public int total=0;
}
