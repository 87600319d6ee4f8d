/*
 * Public ints id, liver_id and stranger plus a portrait string; unassigned ints read 0 and the
 * portrait reads null.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class PKFirstBloodEntity implements ProguardKeep {
    public int id;
    public int liver_id;
    public String portrait;
    public int stranger;
}
