/*
 * Six private ints, uid, rank_res, star_res, star_num, star_show_type and show_info, each with a
 * getter and no setter, so any value that is never filled reads 0.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class PKRankingMedalEntity implements ProguardKeep {
    private int uid;
    private int rank_res;
    private int star_res;
    private int star_num;
    private int star_show_type;
    private int show_info;

    public int getUid() {
        return uid;
    }

    public int getRank_res() {
        return rank_res;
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

    public int getShow_info() {
        return show_info;
    }
}
