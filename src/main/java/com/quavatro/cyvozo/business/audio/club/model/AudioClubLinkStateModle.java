/*
 * Carries audio club link state: mker entries, seats, host_slt, a room id and a version. toString
 * prints only liveid, version and mker, and leaves out seats and host_slt.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;

import java.util.List;

public class AudioClubLinkStateModle implements ProguardKeep {
    public List<LiveLinkModel> mker;//上麦
    public List<LinkSeatModel> seats;
    public int host_slt;
    public String liveid;
    public long version;

    @Override
    public String toString() {
        return "AudioClubLinkStateModle{" +
                ", liveid='" + liveid + '\'' +
                ", version=" + version +
                ", mker='" + mker + '\'' +
                '}';
    }
}
