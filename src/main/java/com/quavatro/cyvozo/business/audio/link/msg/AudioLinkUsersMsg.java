package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

import java.util.List;

/**
 * 指定用户下麦
 */
public class AudioLinkUsersMsg {
    public String tp;
    public int[] blk;//下麦的用户
    /**
     * Entries compare equal by slot and user only.
     */
    public List<AudioLinkInfo> link_users;
    public long version;//当前语音房麦序标志
    /**
     * The room's seats with the slot each is shown in (club rooms).
     */
    public List<LinkSeatModel> seat;
}
