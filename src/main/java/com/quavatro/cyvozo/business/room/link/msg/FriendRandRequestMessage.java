/*
 * Fields-only holder for tp, friend_rand_id, class_id, timeout and a nested User giving gender,
 * id, nick and portrait; class_id is an int here.
 */
package com.quavatro.cyvozo.business.room.link.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class FriendRandRequestMessage implements ProguardKeep {
    public String tp;
    public String friend_rand_id;
    public User user;
    public int class_id;
    public int timeout;

    public static class User {
        public int gender;
        public int id;
        public String nick;
        public String portrait;
    }

}
