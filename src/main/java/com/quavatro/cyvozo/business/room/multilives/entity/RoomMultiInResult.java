/*
 * Extends the shared base model with a read-only list of in-details, which is null unless filled
 * from outside.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class RoomMultiInResult extends BaseModel {
    private List<MultiInDetail> rtc_in;

    public List<MultiInDetail> getRtc_in() {
        return rtc_in;
    }
}
