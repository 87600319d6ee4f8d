/*
 * BaseModel response carrying a status string, a version string and a SkinConfigEntity, with two
 * status constants declared alongside.
 */
package com.quavatro.cyvozo.business.skin.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class AppConfigEntity extends BaseModel {

    public static final String STATUS_OK = "ok";
    public static final String STATUS_UP_TO_DATE = "up_to_date";

    public String status;
    // 皮肤包版本号
    public String version;
    public SkinConfigEntity data;
}
