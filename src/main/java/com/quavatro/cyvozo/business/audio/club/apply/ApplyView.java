/*
 * Callbacks for a view of the link-apply flow: idle, queued, success, failure and talking states,
 * mute state, the list of applying users, and delayed or toasted dismissal.
 */
package com.quavatro.cyvozo.business.audio.club.apply;

import android.content.Context;

import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;

import java.util.List;

public interface ApplyView {
    void dismissWithDelay(long duration);
    void showQueue(int pos);
    void showIdle();
    void showSuccess();
    void showFailure();
    void setTitle(String title);
    boolean isShowing();
    void showTalking();
    void setMuted(int mute);
    void showCutAndClose();
    void showApplyList();
    void showApplyUsers(List<MultiLinkApplyUserEntity> list);
    void dismissWithToast();
    Context getHostContext();
    void showApplyButton();
}
