/*
 * Thin wrapper that forwards refresh, send, paging, delete and reset calls to a
 * FeedCommentPresenter built with the same callback, so that callback receives the model's results
 * directly.
 */
package com.quavatro.cyvozo.business.shortvideo.presenter;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.model.comment.FeedCommentPresenter;
import com.quavatro.cyvozo.business.shortvideo.ui.callback.FeedCommentCallback;

public class CommentPresenter {
    private FeedCommentPresenter model;
    private FeedCommentCallback view;

    public CommentPresenter(FeedUserInfoModel feed, FeedCommentCallback iFeedCommentView) {
        model = new FeedCommentPresenter(feed, iFeedCommentView);
        this.view = iFeedCommentView;
        // Right after construction, the callback gets the feed's viewCount and ctime through
        // onProgressChanged, before any comments load.
        view.onProgressChanged(feed.viewCount, feed.ctime);
    }

    public void refresh() {
        model.loadComments();
    }

    public void sendComment(String content, String comment_id, String fromType, String authorNick, String comment_uid) {
        model.sendComment(content, comment_id, fromType, authorNick, comment_uid);
    }

    public boolean hasMore() {
        return model.hasMoreComments();
    }

    public void release() {
        model.reset();
    }

    public void deleteComment(int positon) {
        model.deleteComment(positon);
    }


}
