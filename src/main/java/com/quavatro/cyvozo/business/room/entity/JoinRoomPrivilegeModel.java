/*
 * Carries the server's answer for users who joined the room: each user's uid paired with the
 * PrivilegeModel shown on their entry.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;

import java.util.List;

/**
 * The privileges of users who join the room.
 */
public class JoinRoomPrivilegeModel extends BaseModel {

    /**
     * Null until set, so callers check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A user and the privilege shown when they join.
     */
    public static class DataBean {

        /**
         * uid starts at 0 and privilege_info at null, so an entry may name a user with no
         * privilege to show.
         */
        private int uid;
        private PrivilegeModel privilege_info;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public PrivilegeModel getPrivilege_info() {
            return privilege_info;
        }

        public void setPrivilege_info(PrivilegeModel privilege_info) {
            this.privilege_info = privilege_info;
        }
    }
}
