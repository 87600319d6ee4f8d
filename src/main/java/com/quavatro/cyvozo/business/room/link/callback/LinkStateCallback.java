/*
 * Reports when a link starts or stops, and passes a feedback string when it fails.
 */
package com.quavatro.cyvozo.business.room.link.callback;

public interface LinkStateCallback {
    void onLinkStart();
    void onLinkStop();
    void onLinkError(String feedback);
}
