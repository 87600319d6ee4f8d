/*
 * Response payload for the push-status request: short-named numeric fields plus custom, a JSON
 * string that DebugRateView deserializes.
 */
package com.quavatro.cyvozo.business.room.debuglive.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * description: 主播推流状态信息
 */

public class LiveStreamPushStatusModel extends BaseModel {
    public int bit;
    public int enc;
    public long live;
    public int w;
    public int h;
    public String custom;
}
