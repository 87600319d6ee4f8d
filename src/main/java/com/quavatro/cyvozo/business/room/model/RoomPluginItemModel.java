/*
 * Parsed data for one room plugin: numeric id and attribute, plus name, url and img strings.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RoomPluginItemModel extends BaseModel {
    public int id;
    public String name;
    public String url;
    public String img;
    public int attribute;
}
