package com.quavatro.cyvozo.business.room.entity;


/**
 * The follow hint pushed into the room: its text, the delay before it shows and its style.
 */
public class FollowHintModel {

    public String tip;
    public int delayTime;
    public int type;
}
