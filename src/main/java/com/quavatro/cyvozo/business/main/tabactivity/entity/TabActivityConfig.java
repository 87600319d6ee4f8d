/*
 * Response model for a hall tab's activity config: status and version strings plus a
 * TabActivityEntity payload.
 */
package com.quavatro.cyvozo.business.main.tabactivity.entity;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Hall Tab 活动顶部配置信息
 */
public class TabActivityConfig extends BaseModel {
    public static final String STATUS_OK = "ok";
    public static final String STATUS_UP_TO_DATE = "up_to_date";
    public String status;
    public String version;
    public TabActivityEntity data;

    public boolean isValid() {
        return isSuccess() && this.data != null && !TextUtils.isEmpty(data.contentLink) && data.contentLink.startsWith("http");
    }
}
