/*
 * Fields-only holder for tp, pladr, slt and version, without SioMessage's error code.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class EndMicChangeMessage {
    public String tp;
    public Pladr pladr;
    public int slt;
    public long version;
}
