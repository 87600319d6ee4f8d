package com.quavatro.cyvozo.business.room.roomhavefun.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 云播间挂件信息
 *
 */

public class PendantModel extends BaseModel {
    /**
     * 图标的url
     */
    public String icon;
    /**
     * 名称
     */
    public String name;
    /**
     * 点击跳转url
     */
    public String click_url;
    /**
     * 背景色
     */
    public String bg_color;
    /**
     * 字体色
     */
    public String font_color;
    /**
     * id
     */
    public int id;
}
