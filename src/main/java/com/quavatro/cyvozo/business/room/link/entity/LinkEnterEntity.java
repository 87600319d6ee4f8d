/*
 * Data model holding the list of link entry items, each one a LinkEntriesEntity.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LinkEnterEntity extends BaseModel implements ProguardKeep {
    public List<LinkEntriesEntity> entries;
}
