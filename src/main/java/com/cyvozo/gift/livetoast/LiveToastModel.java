/*
 * Holds the toast text shown in the live room.
 */
package com.cyvozo.gift.livetoast;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 *
 * 直播间Toast model
 */
public class LiveToastModel extends BaseModel {

    public String liveToastStr;
}
