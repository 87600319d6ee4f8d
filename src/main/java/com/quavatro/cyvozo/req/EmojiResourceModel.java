package com.quavatro.cyvozo.req;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One emoji of the room's emoji wall: what the wall shows (name, pic) and what sending it names
 * (id, type).
 */
public class EmojiResourceModel implements ProguardKeep {
    public int id;
    public String type;
    public String name;
    public String pic;
}
