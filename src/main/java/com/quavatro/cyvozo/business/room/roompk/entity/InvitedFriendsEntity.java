/*
 * Wraps one user's profile, u, in a BaseModel; getU returns null when no profile has been filled.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;

public class InvitedFriendsEntity extends BaseModel {
    private UBean u;

    public UBean getU() {
        return u;
    }
    /**
     * Profile of one user with id, nick, portrait, gender, level and anchor_level; there are no
     * setters, so unset ints read 0 and unset strings read null.
     */
    public static class UBean implements ProguardKeep, Serializable {
        private int id;
        private String nick;
        private String portrait;
        private int gender;
        private int level;
        private int anchor_level;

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
    }
}
