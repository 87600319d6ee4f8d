/*
 * Carries a list of LiveModel entries in the field lives.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class PushLiveListEntity extends BaseModel {
    public ArrayList<LiveModel> lives;
}
