/*
 * Fields-only holder extending BaseModel: tp, slt, adr, a UserModel u, location, lk_id, version
 * and a LinkSpeakGameEntity game_start.
 */
package com.quavatro.cyvozo.business.room.link.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class StartMicMessage extends BaseModel implements ProguardKeep {
    public String tp;
    public int slt;
    public String adr;
    public UserModel u;
    public String location;
    public String lk_id;
    public long version;
    public LinkSpeakGameEntity game_start;

    @Override
    public String toString() {
        // Falls back to an empty name when u is null, so toString does not throw.
        return "tp = " + tp + " ; slt = " + slt + " ; user " + (u != null ? u.nick : "");
    }
}
