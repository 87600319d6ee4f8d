/*
 * Adds blk and a second version field that hides StartMicMessage.version.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class StartMicChangeMessage extends StartMicMessage {
    public int[] blk;
    public long version;
}
