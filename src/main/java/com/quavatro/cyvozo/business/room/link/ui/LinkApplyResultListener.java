/*
 * Callback pair reporting whether a user's link application was accepted or rejected.
 */
package com.quavatro.cyvozo.business.room.link.ui;

public interface LinkApplyResultListener {
    /**
     * 用户连麦申请成功
     */
    void onApplyAccepted();
    /**
     * 用户连麦申请失败
     */
    void onApplyRejected();
}
