/*
 * Plain holder, not a BaseModel, that pairs a FeedCommentModel with an int position.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

public class DelectCommentResultModel{
    public FeedCommentModel feedCommentModel;

    public int position;
}
