/*
 * Carries one tip string in a BaseModel; getTip returns null while the tip is unset.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class InvitingFriendEntity extends BaseModel {
    private String tip;

    public String getTip() {
        return tip;
    }
}
