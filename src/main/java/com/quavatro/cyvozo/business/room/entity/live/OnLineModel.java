package com.quavatro.cyvozo.business.room.entity.live;


/**
 * A user who is live now and the room they are in.
 */
public class OnLineModel {

    public int uid;
    public String liveid;
    public String live_type;
}
