/*
 * Pairs a user with a gold count; the user is public and can be written directly, while the gold
 * can only be read.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class MultiRank implements ProguardKeep {
    private int gold;
    public UserModel user;

    public UserModel getUser() {
        return user;
    }

    public int getGold() {
        return gold;
    }
}
