/*
 * Adds a stream address to SenderFlagEvent. The constructor passes the flag for whether the
 * current user is the link sender up to the parent's constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.business.room.link.event.SenderFlagEvent;

public class LinkStreamEvent extends SenderFlagEvent {

    public String streamAddr;

    public LinkStreamEvent(String streamAddr, boolean isCurrentUserLinkSender) {
        super(isCurrentUserLinkSender);
        this.streamAddr = streamAddr;
    }
}
