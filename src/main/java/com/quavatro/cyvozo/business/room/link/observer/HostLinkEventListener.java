/*
 * Host-side callbacks that HostLinkObserver adds to the shared linked-mic ones.
 */
package com.quavatro.cyvozo.business.room.link.observer;

import com.quavatro.cyvozo.business.room.link.msg.GrabMicMessage;

public interface HostLinkEventListener extends LinkMicEventListener {
    void onGrabMic(GrabMicMessage grabMicMessage);

    void onStreamAddressChanged(String address);
}
