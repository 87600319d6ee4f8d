/*
 * Fields-only holder for tp, to, adr, slt, pladr, version, link_type and friend_rand_id, plus
 * linkDisSlot.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class InviteMicMessage {
    public String tp;
    public int to;
    public String adr;
    public int slt;
    public Pladr pladr;
    public long version;
    public int link_type;
    public String friend_rand_id;

    /**
     * Starts at -1 rather than the int default of 0, so an unset value differs from slot 0.
     */
    public int linkDisSlot = -1;

    @Override
    public String toString() {
        // Covers tp, to, adr, slt and pladr; version, link_type, friend_rand_id and linkDisSlot
        // are left out.
        return "InviteMicMessage{" +
                "tp='" + tp + '\'' +
                ", to=" + to +
                ", adr='" + adr + '\'' +
                ", slt=" + slt +
                ", pladr=" + pladr +
                '}';
    }
}
