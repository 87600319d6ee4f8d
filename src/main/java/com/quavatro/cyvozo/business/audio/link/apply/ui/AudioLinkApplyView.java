/*
 * View callbacks that the apply presenter calls when apply, cancel and link status change.
 */
package com.quavatro.cyvozo.business.audio.link.apply.ui;

public interface AudioLinkApplyView {
    void onApplySuccess(int num);

    void showApplied();

    void updateLinkNum(int num);

    void showLinking();

    void showIdle();

    void onCancelFailed();

    void onApplyFailed();

    void onLinkStarted();

    void onLinkEnded();

    void onApplyPending();
}
