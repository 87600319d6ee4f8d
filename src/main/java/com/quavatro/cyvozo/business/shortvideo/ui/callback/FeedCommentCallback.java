/*
 * Reports playback progress as total duration and current position, delivers loaded comments with
 * their total count, and signals when the comment list has ended.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.callback;

import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedCommentModel;

import java.util.List;

public interface FeedCommentCallback
{
    /**
     * 进度改变
     * @param duration 总时长
     * @param currentPosition 当前播放的进度
     */
    void onProgressChanged(long duration, long currentPosition);

    /**
     * 评论内容已加载
     */
    void onCommentsLoaded(int totalCount, List<FeedCommentModel> commentModelList);

    /**
     * 评论列表结束
     */
    void onCommentsEnd();
}
