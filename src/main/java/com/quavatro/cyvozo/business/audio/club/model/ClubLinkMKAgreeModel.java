package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The club's "mk agree" signal: the host agreed (or withdrew) a mic for slot slt, at link state
 * version.
 */
public class ClubLinkMKAgreeModel implements ProguardKeep {

    public long version;
    public int slt;
}
