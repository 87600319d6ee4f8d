/*
 * Holds one slot's link state. Equality and hashing use only the slot number and the user, so two
 * entries that differ only in mute, addresses or love value compare equal.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class AudioLinkInfo {
    public int slt;
    public UserModel u;
    public String link_id;
    public String location;
    public String pladr_uid;
    public String pladr;
    public String pull_addr;
    public String pull_cdn;
    public long start_time;
    public int mute;
    public boolean hold;
    public int dis_slt = 0;
    public int love_value=0;//魅力值

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioLinkInfo audioLinkInfo = (AudioLinkInfo) o;

        if (slt != audioLinkInfo.slt) return false;
        return !(u != null ? !u.equals(audioLinkInfo.u) : audioLinkInfo.u != null);

    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: for a null user and slot 3, the hash is 31 * 0 + 3 = 3.
        int result = u != null ? u.hashCode() : 0;
        result = 31 * result + slt;
        return result;
    }
}
