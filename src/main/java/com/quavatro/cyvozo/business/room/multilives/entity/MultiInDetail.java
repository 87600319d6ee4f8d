/*
 * Extends the shared base model with one read-only integer, which stays zero unless filled from
 * outside.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class MultiInDetail extends BaseModel {
    private int in_gold;

    public int getIn_gold() {
        return in_gold;
    }
}
