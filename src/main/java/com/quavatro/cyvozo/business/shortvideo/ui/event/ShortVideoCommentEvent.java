/*
 * Event holding an entry's id, name and user id, each public and set only through the constructor.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.event;

public class ShortVideoCommentEvent {

    public String enter_id = "";
    public String enter_name = "";
    public String enter_uid = "";

    public ShortVideoCommentEvent(String enterName, String enterId, String uid) {
        this.enter_id = enterId;
        this.enter_name = enterName;
        this.enter_uid = uid;
    }
}
