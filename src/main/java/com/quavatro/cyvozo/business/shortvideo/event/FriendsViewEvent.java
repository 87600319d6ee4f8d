/*
 * Event object pairing an eventType string with a FeedUserInfoModel, both set by the constructor.
 * position (default 0) and the untyped object field are public and are left for senders to fill in
 * afterwards.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

public class FriendsViewEvent {
    public static final String DELETE_FROM_VIDEO_EVENT = "DELETE_FROM_VIDEO_EVENT";

    public FriendsViewEvent(String eventType, FeedUserInfoModel feed) {
        this.eventType = eventType;
        this.feed = feed;
    }

    public int position = 0;

    public String eventType;

    public FeedUserInfoModel feed;

    public Object object;
}
