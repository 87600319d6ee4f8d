/*
 * Bundles five parts read through getters: lists of areas and notices, a ranking of top entries, a
 * victory streak record and the record_url string. Every nested type implements Serializable and
 * has getters only, so unfilled ints read 0 and unfilled references read null.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class SelectAreaEntity extends BaseModel {
    private List<AreaBean> area;
    private List<NoticeBean> notice;
    private RankingBean ranking;
    private VictoryBean victory;
    private String record_url;

    public List<AreaBean> getArea() {
        return area;
    }

    public List<NoticeBean> getNotice() {
        return notice;
    }

    public RankingBean getRanking() {
        return ranking;
    }

    public VictoryBean getVictory() {
        return victory;
    }

    public String getRecord_url() {
        return record_url;
    }
    /**
     * One area: int id and num, plus name, type, background and h5_url strings; type is a string,
     * so compare it with equals and not ==.
     */
    public static class AreaBean implements ProguardKeep, Serializable {
        private int id;
        private String name;
        private String type;
        private String background;
        private int num;
        private String h5_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getBackground() {
            return background;
        }

        public int getNum() {
            return num;
        }

        public String getH5_url() {
            return h5_url;
        }
    }
    /**
     * Pairs an int version with a url; because version is an int, comparing two notices by version
     * is a plain numeric check.
     */
    public static class NoticeBean implements ProguardKeep, Serializable {
        private int version;
        private String url;

        public int getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
    /**
     * Wraps only the top list; getTop returns null, not an empty list, until it is filled.
     */
    public static class RankingBean implements ProguardKeep, Serializable {
        private List<TopBean> top;

        public List<TopBean> getTop() {
            return top;
        }
        /**
         * One top entry, holding just an id and a portrait, with no nick or level.
         */
        public static class TopBean implements ProguardKeep, Serializable {
            private int id;
            private String portrait;

            public int getId() {
                return id;
            }

            public String getPortrait() {
                return portrait;
            }
        }
    }
    /**
     * Streak progress as winning_streak and next_stage ints plus tip and reward_tip strings;
     * next_stage is stored as given and is not derived from winning_streak.
     */
    public static class VictoryBean implements ProguardKeep, Serializable {
        private int winning_streak;
        private int next_stage;
        private String tip;
        private String reward_tip;

        public int getWinning_streak() {
            return winning_streak;
        }

        public int getNext_stage() {
            return next_stage;
        }

        public String getTip() {
            return tip;
        }

        public String getReward_tip() {
            return reward_tip;
        }
    }
}
