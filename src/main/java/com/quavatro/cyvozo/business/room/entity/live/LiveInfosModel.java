/*
 * Wraps a list of lives in the shared base model; the list stays null until something assigns it.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to a lives-info query.
 */
public class LiveInfosModel extends BaseModel {

    public ArrayList<LiveModel> lives;
}
