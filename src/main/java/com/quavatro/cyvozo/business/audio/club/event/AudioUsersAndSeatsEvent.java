/*
 * Event delivering the linked users together with the seat list; both lists are stored by
 * reference as given, not copied.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

import java.util.List;

public class AudioUsersAndSeatsEvent {
    public final List<AudioLinkInfo> users;
    public final List<LinkSeatModel> seats;

    public AudioUsersAndSeatsEvent(List<AudioLinkInfo> users, List<LinkSeatModel> seats) {
        this.users = users;
        this.seats = seats;
    }
}
