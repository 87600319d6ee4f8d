/*
 * Carries one public boolean, shareToWx, set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ShareToWxEvent {
    public boolean shareToWx;
    public ShareToWxEvent(boolean shareToWx) {
        this.shareToWx = shareToWx;
    }
}
