package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

/**
 * The users now in a club room, for the manage and invite lists.
 */
public class RealClubUsers extends BaseModel implements ProguardKeep {

    public List<UserModel> users;
}
