/*
 * A plain data holder that does not extend SioMessage. Its link_users list uses the club.msg
 * AudioLinkInfo type rather than this package's class.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class AudioStartMicMessage {
    public String tp;
    public UserModel u;
    public int slt;
    public String lk_id;
    public String adr;
    public String location;
    public int mute;
    public List<AudioLinkInfo> link_users;
    public long version;
    public int dis_slt;
}
