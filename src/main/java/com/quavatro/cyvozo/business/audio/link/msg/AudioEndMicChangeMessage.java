/*
 * A plain data holder that does not extend SioMessage. Its link_users list uses the club.msg
 * AudioLinkInfo type.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

import com.quavatro.cyvozo.business.room.link.msg.Pladr;

import java.util.List;

public class AudioEndMicChangeMessage {
    public String tp;
    public int slt;
    public Pladr pladr;
    public List<AudioLinkInfo> link_users;
    public long version;
}
