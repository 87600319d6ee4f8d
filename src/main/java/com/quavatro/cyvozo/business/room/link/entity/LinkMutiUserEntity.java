/*
 * Data model that pairs a UserModel with a status value for a multi-user link list.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkMutiUserEntity extends BaseModel implements ProguardKeep {
    public UserModel user_info;
    public int status;
}
