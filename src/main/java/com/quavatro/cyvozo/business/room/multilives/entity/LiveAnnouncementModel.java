/*
 * Holds a live announcement's title and its text on top of the shared base model.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiveAnnouncementModel extends BaseModel {

    public String title;
    public String announcement;

}
