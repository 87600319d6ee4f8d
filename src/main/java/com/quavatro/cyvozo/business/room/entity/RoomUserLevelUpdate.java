package com.quavatro.cyvozo.business.room.entity;


/**
 * Tells a user in the room that their level went up.
 */
public class RoomUserLevelUpdate {

    public String tp;
    public int level;
    public String content;
    public int dt;
    public String level_url;
}
