/*
 * Data model for one link entry item: icon, numeric id and title.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LinkEntriesEntity extends BaseModel implements ProguardKeep {
    public String icon;
    public int id;
    public String title;
}
