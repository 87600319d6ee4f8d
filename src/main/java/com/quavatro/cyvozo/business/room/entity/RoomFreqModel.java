package com.quavatro.cyvozo.business.room.entity;


/**
 * A send-rate limit of the room: the message type and how many it allows.
 */
public class RoomFreqModel {

    public String tp;
    public int lmt;
}
