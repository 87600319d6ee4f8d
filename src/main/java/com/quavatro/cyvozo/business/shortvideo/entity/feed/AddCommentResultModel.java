/*
 * Wraps a single FeedCommentModel in a BaseModel-derived result with no logic of its own.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 添加评论
 */
public class AddCommentResultModel extends BaseModel {
    public FeedCommentModel feed_comment;
}
