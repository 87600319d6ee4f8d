/*
 * Ranking data in two parts: a list of ranked entries and a separate own entry of the same shape,
 * each with a rank, a winning streak and a user profile. Every type here has getters only, so
 * unset ints read 0 and unset objects read null.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class RankingEntity extends BaseModel {
    /**
     * getRank returns the stored reference, so the list is null, not an empty default, until it is
     * filled.
     */
    private List<RankBean> rank;
    /**
     * own has the same fields as a RankBean but uses its own types, so the two cannot be swapped.
     */
    private OwnBean own;

    public List<RankBean> getRank() {
        return rank;
    }

    public OwnBean getOwn() {
        return own;
    }
    /**
     * One row of the list; rank and winning_streak are ints, and user_info may be null if it was
     * not filled.
     */
    public static class RankBean implements ProguardKeep {
        private int rank;
        private int winning_streak;
        private UserInfoBeanX user_info;

        public int getRank() {
            return rank;
        }

        public int getWinning_streak() {
            return winning_streak;
        }

        public UserInfoBeanX getUser_info() {
            return user_info;
        }
        /**
         * Has the same six profile fields as OwnBean.UserInfoBean but is a different class, so a
         * value of one type cannot be passed where the other is expected.
         */
        public static class UserInfoBeanX implements ProguardKeep {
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
    public static class OwnBean implements ProguardKeep {
        private int rank;
        private int winning_streak;
        private UserInfoBean user_info;

        public int getRank() {
            return rank;
        }

        public int getWinning_streak() {
            return winning_streak;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }
        /**
         * Profile of the own entry: id, nick, portrait, gender, level and anchor_level, each
         * reading 0 or null when unset.
         */
        public static class UserInfoBean implements ProguardKeep {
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
}
