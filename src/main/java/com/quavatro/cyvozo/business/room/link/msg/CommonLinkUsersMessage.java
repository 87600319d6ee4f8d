/*
 * Holds a list of LinkedUser entries plus blk and version; each entry bundles a UserModel with
 * mute, slt, pull_addr, start_time and link_id. Built through SioMessage's no-argument
 * constructor, so errorCode stays 0 unless set.
 */
package com.quavatro.cyvozo.business.room.link.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class CommonLinkUsersMessage extends SioMessage implements ProguardKeep {

    public String tp;
    public List<LinkedUser> link_users;
    public int[] blk;
    public long version;

    public static class LinkedUser {
        public UserModel u;
        public int mute;
        public int slt;
        public String pull_addr;
        public long start_time;
        public String link_id;
    }
}
