/*
 * Event naming a uid and its new mute value; LinkApplyDialogPresenter forwards both to the seat
 * view.
 */
package com.quavatro.cyvozo.business.audio.club.event;

/**
 * Mute state of user changed.
 */
public class UserMuteEvent {
    public final int uid;
    public final int mute;

    public UserMuteEvent(int uid, int mute) {
        this.uid = uid;
        this.mute = mute;
    }
}
