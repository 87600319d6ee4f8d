package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Describes one entry on a gift contribution board: rank, rank_diff, contribution, uid, num, the
 * is_new and hide int flags, and a UserModel. Each value sits in a private field behind a plain
 * getter and setter. GiftContributorListModel uses this type for my_board_info, the caller's own
 * entry, which is kept apart from the contributions list.
 */
public class GiftContributorBoardModel extends BaseModel {


    private int is_new;
    private int rank;
    private int rank_diff;
    private int contribution;
    private int uid;
    private int num;//拥有的幻币数，幻币币值余额
    private UserModel user;
    private int hide;//该位置是否是自己的排行榜，并且隐藏了


    /**
     * The accessors below have no checks or conversions, so each value is stored and returned
     * exactly as set.
     */
    public int getContribution() {
        return contribution;
    }

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank_diff() {
        return rank_diff;
    }

    public void setRank_diff(int rank_diff) {
        this.rank_diff = rank_diff;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }
}
