/*
 * Mutable holder pairing two public ints, creator and guardNum, both set by the constructor.
 */
package com.quavatro.cyvozo.business.room.guard.model;

public class GuardCountStats {
    public GuardCountStats(int creator, int guardNum) {
        this.creator = creator;
        this.guardNum = guardNum;
    }

    public int creator;
    public int guardNum;
}
