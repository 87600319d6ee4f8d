/*
 * Holds a count n and a list of users with portrait and ptr strings; only the nested User extends
 * BaseModel and implements ProguardKeep.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LinkEnterNumEntity {
    public int n;
    public List<User> users;

    public static class User extends BaseModel implements ProguardKeep {
        public String portrait;
        public String ptr;
    }
}
