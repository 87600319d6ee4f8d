/*
 * Loads and holds the comment list for one feed and pushes every change to a FeedCommentCallback
 * view. Paging state (cursor, total, hasMoreComments) lives in the presenter: loadComments appends
 * the next page, sendComment puts the new comment first, deleteComment removes one locally, and
 * reset clears everything before loading again. Every list update hands the same comments list to
 * onCommentsLoaded.
 */
package com.quavatro.cyvozo.business.shortvideo.model.comment;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.AddCommentResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedCommentModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedCommentsResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.ui.callback.FeedCommentCallback;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class FeedCommentPresenter {
    private static final String TAG = FeedCommentPresenter.class.getSimpleName();
    /**
     * Starts true and is replaced by has_more from each successful page; loadComments itself does
     * not check it, only callers of hasMoreComments do.
     */
    private boolean hasMoreComments;
    public FeedUserInfoModel feedInfo;
    public List<FeedCommentModel> comments;
    private FeedCommentCallback view;
    private int total;
    /**
     * Paging position sent to the server; 0 asks for the first page and each successful load
     * stores the cid returned.
     */
    private int cursor;

    public FeedCommentPresenter(FeedUserInfoModel feedInfo, FeedCommentCallback view) {
        this.hasMoreComments = true;
        this.total = 0;
        this.cursor = 0;
        this.feedInfo = feedInfo;
        this.view = view;
        this.comments = new ArrayList();
    }

    public void loadComments() {
        // Without feed info nothing is requested and the view gets no callback.
        if (this.feedInfo != null) {
            // Pages are requested 20 at a time; the action runs when the observable emits, on
            // whatever thread getFeedComments delivers on.
            FeedCtrl.getFeedComments(this.feedInfo.uid, this.feedInfo.feedId, this.cursor, 20).subscribe(new Action1<ObjectResponse<FeedCommentsResultModel>>() {
                @Override
                public void call(ObjectResponse<FeedCommentsResultModel> response) {
                    handleCommentsResponse(response);
                }

                private void handleCommentsResponse(ObjectResponse<FeedCommentsResultModel> response) {
                    // Any failure, including a nonzero dm_error, ends paging in the view while
                    // leaving cursor, total and the list unchanged.
                    if (response == null || response.getData() == null || response.getData().dm_error != 0) {
                        view.onCommentsEnd();
                        return;
                    }
                    cursor = response.getData().cid;
                    // Pages are appended, so two loadComments calls without reset add two pages;
                    // total comes from the server, not from the list size.
                    comments.addAll(response.getData().feedCommentModels);
                    hasMoreComments = response.getData().has_more;
                    total = response.getData().total;
                    view.onCommentsLoaded(total, comments);
                }
            });
        }
    }

    public void sendComment(String comment, String commentId, String fromType, String authorNick, final String comment_uid) {
        if (this.feedInfo != null) {
            // Besides the text and the ids passed in, the request carries the feed's uid, feed id
            // and tokenId.
            FeedCtrl.addComment(this.feedInfo.uid, this.feedInfo.feedId, comment, commentId, fromType, this.feedInfo.tokenId, comment_uid).subscribe(new Action1<ObjectResponse<AddCommentResultModel>>() {
                @Override
                public void call(ObjectResponse<AddCommentResultModel> response) {
                    handleCommentResponse(response);
                }

                private void handleCommentResponse(ObjectResponse<AddCommentResultModel> response) {
                    if (!response.isSuccess()) {
                        if (!StringUtils.isEmpty(response.getErrorMessage())) {
                            ToastUtils.show(response.getErrorMessage());
                        } else {
                            ToastUtils.show(AppContextUtils.getString(R.string.comment_send_fail));
                        }
                    } else if (response != null && response.isSuccess() && response.getData() != null) {
                        FeedCommentModel feed_comment = response.getData().feed_comment;
                        // The returned comment gets the current user's nickname, portrait and
                        // gender so it can be shown at once; when getCurrentUser is null those
                        // fields stay as returned and no prefix is added.
                        if (UserManager.getInstance().getCurrentUser() != null) {
                            feed_comment.nickname = UserManager.getInstance().getCurrentUser().nick;
                            feed_comment.portrait = UserManager.getInstance().getCurrentUser().getPortrait();
                            feed_comment.gender = UserManager.getInstance().getCurrentUser().gender;
                            // authorNick is joined to the content with no separator added, so
                            // authorNick "@a " and content "hi" give "@a hi".
                            if (!TextUtils.isEmpty(authorNick)) {
                                String comment = feed_comment.content;
                                feed_comment.content = authorNick + comment;
                            }
                        }
                        // The new comment goes to the top and total grows by one locally, without
                        // reloading from the server.
                        comments.add(0, feed_comment);
                        total = total + 1;
                        view.onCommentsLoaded(total, comments);
                        if (!StringUtils.isEmpty(response.getData().error_msg)) {
                            ToastUtils.show(AppContextUtils.getString(R.string.comment_send_success));
                        } else {
                            ToastUtils.show(AppContextUtils.getString(R.string.comment_send_fail));
                        }
                    } else {
                        ToastUtils.show(AppContextUtils.getString(R.string.comment_send_fail));
                    }
                }
            });
        }
    }

    public void reset() {
        this.comments.clear();
        this.hasMoreComments = true;
        this.total = 0;
        this.cursor = 0;
        loadComments();
    }

    /**
     * Only the local list changes; commentIndex must lie within the list or remove throws
     * IndexOutOfBoundsException before total or the view are touched.
     */
    public void deleteComment(int commentIndex) {
        this.comments.remove(commentIndex);
        this.total--;
        this.view.onCommentsLoaded(this.total, this.comments);
        ToastUtils.show(AppContextUtils.getString(R.string.comment_delect_success));
    }

    public boolean hasMoreComments() {
        return this.hasMoreComments;
    }
}
