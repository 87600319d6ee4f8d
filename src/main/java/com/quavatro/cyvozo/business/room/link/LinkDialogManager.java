/*
 * Holds the link dialogs and presenters for one room and routes incoming link messages to them.
 * The apply and invite presenters are injected through setters, while showLinkList creates the
 * list presenter itself. Each show method builds a new dialog and prints any exception thrown by
 * show() instead of passing it on. Query methods fall back to defaults (-1, null, true) when no
 * invite presenter is set. dismissAll drops the apply presenter, so updateStreamAddr and
 * refreshApplyList, which do not null-check it, need setApplyPresenter to be called again after
 * dismissAll.
 */
package com.quavatro.cyvozo.business.room.link;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;

import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.presenter.LinkApplyListPresenter;
import com.quavatro.cyvozo.business.room.link.presenter.LinkInviteState;
import com.quavatro.cyvozo.business.room.link.presenter.UserLinkApplyPresenter;
import com.quavatro.cyvozo.business.room.link.ui.ActionCallback;
import com.quavatro.cyvozo.business.room.link.ui.LinkApplyView;
import com.quavatro.cyvozo.business.room.link.ui.LinkInviteDialog;
import com.quavatro.cyvozo.business.room.link.ui.LinkListViewDialog;
import com.quavatro.cyvozo.business.room.link.ui.LinkLiveEndGainDialog;
import com.quavatro.cyvozo.business.room.link.ui.LinkLiveSpeakEndDialog;
import com.quavatro.cyvozo.business.room.link.ui.UserLinkApplyDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LinkDialogManager {
    private UserLinkApplyDialog applyDialog;
    private LinkInviteDialog inviteDialog;
    private UserLinkApplyPresenter applyPresenter;
    private LinkInviteState invitePresenter;
    private LinkApplyListPresenter listPresenter;

    private LinkLiveEndGainDialog endGainDialog; // link Record dialog

    private LinkLiveSpeakEndDialog speakEndDialog;// link Speak Word dialog


    /**
     * Does nothing when liveModel is null. Otherwise the new list presenter replaces any earlier
     * one, so later onLinkApplyMessage calls reach only the most recently shown list.
     */
    public void showLinkList(Activity activity, LiveModel liveModel, LinkSlotCallback userLinkManagerCallback, LinkContract.LinkMainPresenter linkPresenter) {
        if (liveModel != null) {
            LinkApplyView mLinkListViewDialog = new LinkListViewDialog(activity, liveModel, 1);
            mLinkListViewDialog.setLinkListener(userLinkManagerCallback);
            listPresenter = new LinkApplyListPresenter(mLinkListViewDialog);
            // The list presenter gets the room's stream address before the dialog is wired to it
            // and shown.
            listPresenter.setUrl(liveModel.stream_addr);
            mLinkListViewDialog.setLinkPresenter(listPresenter);
            mLinkListViewDialog.setMainPresenter(linkPresenter);
            try {
                mLinkListViewDialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Apply messages that arrive before any showLinkList call are dropped, because listPresenter
     * is still null.
     */
    public void onLinkApplyMessage(LinkApplyMessage linkApplyMessage) {
        if (listPresenter != null) {
            listPresenter.onCancelResult(linkApplyMessage);
        }
    }

    /**
     * Returns -1 when no invite presenter has been set; otherwise it returns the presenter's
     * invite slot.
     */
    public int getLinkCount() {
        return invitePresenter == null ? -1 : invitePresenter.getInviteSlot();
    }

    public String getStreamAddr() {
        return invitePresenter == null ? null : invitePresenter.getInviteAddr();
    }

    /**
     * Throws NullPointerException when no apply presenter is set, including after dismissAll has
     * cleared it.
     */
    public void updateStreamAddr(String stream_addr) {
        applyPresenter.setUrl(stream_addr);
    }

    public void setApplyPresenter(UserLinkApplyPresenter userLinkApplyPresenter) {
        this.applyPresenter = userLinkApplyPresenter;

    }

    public void setInvitePresenter(LinkInviteState linkInvitePresenter) {
        this.invitePresenter = linkInvitePresenter;
    }

    /**
     * Dialogs are closed but their fields are kept. Only the apply presenter is reset and dropped;
     * the invite and list presenters stay in place.
     */
    public void dismissAll() {
        if (applyDialog != null) {
            applyDialog.dismiss();
        }
        if (applyPresenter != null) {
            applyPresenter.reset();
            applyPresenter = null;
        }
        if (endGainDialog != null) {
            endGainDialog.dismissSafely();
        }
        if (speakEndDialog != null) {
            speakEndDialog.dismissSafely();
        }
        if (inviteDialog != null) {
            inviteDialog.dismissImmediately();
        }
    }


    /**
     * The dialog receives whatever applyPresenter currently holds, which is null after dismissAll
     * unless setApplyPresenter was called again.
     */
    public void showApplyDialog(Activity activity, int status, LinkSlotCallback callback) {
        applyDialog = new UserLinkApplyDialog(activity, applyPresenter, status, callback);
        try {
            applyDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void onApplyUpdate(LinkApplyMessage message) {
        if (applyPresenter != null) {
            applyPresenter.onApplyResult(message);
        }
    }

    /**
     * With no invite presenter, both this check and canSendInvite return true, so applies and
     * invites are allowed by default.
     */
    public boolean canAcceptApply() {
        return invitePresenter == null || invitePresenter.isSpecialSlot();
    }

    public boolean canSendInvite() {
        return invitePresenter == null || invitePresenter.isRejected();//reject| null
    }

    public void refreshApplyList() {
        // Throws NullPointerException when applyPresenter is null, unlike the invite listener
        // below, which checks for null first.
        applyPresenter.resetApply();
    }

    /**
     * An open invite dialog is always closed first, even when there is no invite presenter and no
     * new dialog will be shown.
     */
    public void showInviteDialog(InviteMicMessage inviteMicMessage, Activity mActivity, LiveModel liveModel) {
        if (inviteDialog != null) {
            inviteDialog.dismissImmediately();
        }
        if (invitePresenter != null) {
            // The message is stored on the presenter before the dialog is built around it; the
            // live model is set afterwards.
            invitePresenter.setInviteMessage(inviteMicMessage);
            inviteDialog = new LinkInviteDialog(mActivity, invitePresenter);
            invitePresenter.setLiveModel(liveModel);
            inviteDialog.setOnInviteEventListener(new LinkInviteDialog.InviteEventListener() {


                // Refusing and closing the invite both reset the apply state; accepting triggers
                // nothing here.
                @Override
                public void onInviteRefused() {
                    if (applyPresenter != null) {
                        applyPresenter.resetApply();
                    }
                }

                @Override
                public void onInviteAccepted() {

                }

                @Override
                public void onInviteClosed(LinkInviteDialog linkInviteDialog) {
                    if (applyPresenter != null) {
                        applyPresenter.resetApply();
                    }
                }
            });
            try {
                inviteDialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Triggers the invite view's action, if there is one, and then resets the invite presenter.
     * Both steps are skipped when no invite presenter is set.
     */
    public void resetInvite() {

        if (invitePresenter != null) {
            ActionCallback linkInviteView = invitePresenter.getInviteView();
            if (linkInviteView != null) {
                linkInviteView.onAction();
            }
        }
        if (invitePresenter != null) {
            invitePresenter.reset();
        }
    }

    public void showEndGainDialog(String id, String mineLinkId, Activity activity) {
        // Each call replaces the field, so dismissAll closes only the most recently shown end-gain
        // dialog.
        endGainDialog = new LinkLiveEndGainDialog(activity);
        endGainDialog.loadEndGain(id, mineLinkId);
        endGainDialog.showSafely();
    }

    // show link speak end dialog
    public void showSpeakEndDialog(LiveModel liveModel, Activity activity) {
        // This dialog is shown before its data is loaded, while the end-gain dialog loads its data
        // first and is shown afterwards.
        speakEndDialog = new LinkLiveSpeakEndDialog(activity);
        speakEndDialog.showSafely();
        speakEndDialog.loadEndData(liveModel);
    }

}
