/*
 * Data model for a group of pendants: the pendant list plus the group's name, icon, font color and
 * background color.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 云播间挂件相关Model
 */

public class PendantListModel  extends BaseModel {
    public ArrayList<PendantModel> list;
    public String name;
    public String icon;
    public String font_color;
    public String bg_color;
}
