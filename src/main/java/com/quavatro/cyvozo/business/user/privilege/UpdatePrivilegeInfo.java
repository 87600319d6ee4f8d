package com.quavatro.cyvozo.business.user.privilege;

import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;

/**
 * A room message ("c.privi") telling that a user's privileges changed; posted to the room's
 * screens, which apply it to the chat and the follow button.
 */
public class UpdatePrivilegeInfo {
    private int uid;
    private PrivilegeModel privilege_info;

    public int getUid() {
        return uid;
    }

    public PrivilegeModel getPrivilege_info() {
        return privilege_info;
    }
}
