/*
 * Holds one string, c, readable only through getC, with everything else inherited from BaseModel.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class PkNewFunRemider extends BaseModel {
    private String c;

    public String getC() {
        return c;
    }
}
