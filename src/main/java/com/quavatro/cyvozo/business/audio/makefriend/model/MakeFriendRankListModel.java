package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * The love value rank answer: the dialog's title, the line of tips under it and the rank rows.
 */
public class MakeFriendRankListModel implements ProguardKeep {

    public String title;
    public String tips;
    public List<MakeFriendRankModel> rank_list;

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public List<MakeFriendRankModel> getRank_list() {
        return rank_list;
    }
}
