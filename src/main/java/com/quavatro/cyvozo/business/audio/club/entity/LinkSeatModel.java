package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One mic seat of an audio room: self is the seat's own id, dis_slt the slot it is shown in.
 */
public class LinkSeatModel implements ProguardKeep {

    public int self;
    public int dis_slt;
}
