package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

/**
 * One row of a love value rank list: the contributing user and the points given. id is -1 for an
 * empty row.
 */
public class MakeFriendRankModel implements ProguardKeep {

    public int id;
    public String nick;
    public String portrait;
    public int gender;
    public int level;
    public int point;
    public List<UserModel.VerifyInfo> selected_verify_list;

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

    public int getPoint() {
        return point;
    }

    public List<UserModel.VerifyInfo> getSelectedVerifyList() {
        return selected_verify_list;
    }
}
