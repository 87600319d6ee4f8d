package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * One guard list entry with user_rank, nick and portrait, plus a nested GuardInfo that holds the
 * is_stealth int flag and implements ProguardKeep.
 */
public class GuardItemModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int user_rank;
    public String nick;
    public String portrait;
    public GuardInfo guard_info;
    public static class GuardInfo implements ProguardKeep {
        public int is_stealth;
    }


}
