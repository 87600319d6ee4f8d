/*
 * Public ratio, ans and toast strings; the constructor sets only ratio and ans, so toast starts
 * null.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class PKBetRespEntity implements ProguardKeep {
    public String ratio;
    public String ans;
    public String toast;

    public PKBetRespEntity(String ratio, String ans) {
        this.ratio = ratio;
        this.ans = ans;
    }
}
