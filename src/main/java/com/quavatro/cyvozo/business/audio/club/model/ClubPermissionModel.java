/*
 * Holds a target uid, a permit array and a role code, with predicates over that code. role starts
 * at -1, so until it is set every predicate returns false. For example, role 3 makes isOfflineHost
 * true and isManager false.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ClubPermissionModel implements ProguardKeep {
    public int[] permit;
    public int to_uid;
    public int role = -1;//角色 0-创建者  1-超级管理员  2:管理员  3:系统下线主播

    public boolean isManager() {
        return role == 0 || role == 1 || role == 2;
    }

    public boolean isCreator() {
        return role == 0;
    }

    public boolean isOfflineHost() {
        return role == 3;
    }

    @Override
    public String toString() {
        String str = "";
        str+="role "+role+" ;touid = "+to_uid;
        return str;
    }
}
