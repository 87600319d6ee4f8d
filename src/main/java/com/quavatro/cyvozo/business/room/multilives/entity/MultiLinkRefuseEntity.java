/*
 * Two public fields, an integer and a version number, read and written directly with no checks.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class MultiLinkRefuseEntity implements ProguardKeep {
    public int slt;
    public long version;
}
