package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

/**
 * One linked user's love value in a make-friend room: the user id, the score, the honor ("head" for
 * the highest, "last" for the lowest, else empty) and the user's own contributor rank list.
 */
public class MakeFriendAudiosLoveValue implements ProguardKeep {

    public int uid;
    public int score;
    public String honor;
    public List<MakeFriendRankModel> rank_list;

    public int getUid() {
        return uid;
    }

    public int getScore() {
        return score;
    }

    public String getHonor() {
        return honor;
    }

    /**
     * Never null: an absent list gives an empty one.
     */
    public List<MakeFriendRankModel> getRankList() {
        return rank_list != null ? rank_list : new ArrayList<MakeFriendRankModel>();
    }
}
