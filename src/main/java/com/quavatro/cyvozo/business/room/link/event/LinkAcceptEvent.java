/*
 * EventBus event that carries the applicant's user model when an applicant is accepted from the
 * link list.
 */
package com.quavatro.cyvozo.business.room.link.event;

import com.quavatro.cyvozo.business.room.link.entity.LinkUserModel;

public class LinkAcceptEvent {
    public LinkUserModel linkUser;

    public LinkAcceptEvent(LinkUserModel model) {
        this.linkUser = model;
    }
}
