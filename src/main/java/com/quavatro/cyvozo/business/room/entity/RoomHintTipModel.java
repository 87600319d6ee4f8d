package com.quavatro.cyvozo.business.room.entity;


/**
 * A hint line shown in the room: where, its text, colours and how long it stays.
 */
public class RoomHintTipModel {

    public String pos;
    public String c;
    public String backgroud_color;
    public String word_color;
    public int show_time;
}
