/*
 * Read-only medal details made of rank and star ints plus performance fields; there are no
 * setters, so any field not filled reads 0 for ints and null for strings.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class PKSubRankingMedalEntity implements ProguardKeep {
    private int rank_res;
    private int rank_upgrade_res_id;
    private int star_res;
    private int star_num;
    private int star_show_type;
    private String performance_title;
    /**
     * performance_score and performance_score_max are separate ints, and nothing here ties the
     * score to the maximum, so a reader computing a ratio must handle a maximum of 0.
     */
    private int performance_score;
    private int performance_score_max;
    /**
     * performance_change is a plain int, so it can hold a negative value as well as a positive
     * one.
     */
    private int performance_change;
    private String performance_continuous_win_reward;
    private String performance_end_reward;
    private String performance_high_round_reward;

    public int getRank_res() {
        return rank_res;
    }

    public int getRank_upgrade_res_id() {
        return rank_upgrade_res_id;
    }

    public int getStar_res() {
        return star_res;
    }

    public int getStar_num() {
        return star_num;
    }

    public int getStar_show_type() {
        return star_show_type;
    }

    public String getPerformance_title() {
        return performance_title;
    }

    public int getPerformance_score() {
        return performance_score;
    }

    public int getPerformance_score_max() {
        return performance_score_max;
    }

    public int getPerformance_change() {
        return performance_change;
    }

    public String getPerformance_continuous_win_reward() {
        return performance_continuous_win_reward;
    }

    public String getPerformance_end_reward() {
        return performance_end_reward;
    }

    public String getPerformance_high_round_reward() {
        return performance_high_round_reward;
    }
}
