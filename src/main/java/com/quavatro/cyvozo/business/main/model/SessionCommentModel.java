/*
 * Declares the session check and comment tip, each reporting through a listener nested in
 * SessionCommentModelImpl.
 */
package com.quavatro.cyvozo.business.main.model;

public interface SessionCommentModel {
    void checkSession(SessionCommentModelImpl.CheckSessionListener checkSessionDataListener);

    void showCommentTip(SessionCommentModelImpl.CommentTipListener commentTipListener);
}
