/*
 * Lets a listener react to four user actions on a link: close, invite, apply and leave.
 */
package com.quavatro.cyvozo.business.room.link.callback;

public interface LinkActionCallback {
    void onClose();
    void onInvite();
    void onApply();
    void onLeave();
}
