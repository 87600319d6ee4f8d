/*
 * A UserModel with an extra isSelected flag, used to select users in link lists.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkUserModel extends UserModel {
    public boolean isSelected;
}
