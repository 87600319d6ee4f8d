/*
 * Holds a list of friends, each with profile fields and a status string; getFriends returns the
 * stored reference, which is null until filled.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class InvitingFriendsEntity extends BaseModel {
    private List<FriendsBean> friends;

    public List<FriendsBean> getFriends() {
        return friends;
    }
    /**
     * One entry of the list: id, nick, portrait, gender, level, anchor_level and a status kept as
     * a string; with no setters, unset ints read 0 and unset strings read null.
     */
    public static class FriendsBean implements ProguardKeep, Serializable {
        private int id;
        private String nick;
        private String portrait;
        private int gender;
        private int level;
        private int anchor_level;
        private String status;

        public int getId() {
            return id;
        }

        public String getNick() {
            return nick;
        }

        public String getPortrait() {
            return portrait;
        }

        public int getGender() {
            return gender;
        }

        public int getLevel() {
            return level;
        }

        public int getAnchor_level() {
            return anchor_level;
        }

        public String getStatus() {
            return status;
        }
    }
}
