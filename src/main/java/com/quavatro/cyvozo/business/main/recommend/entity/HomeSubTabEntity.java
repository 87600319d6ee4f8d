/*
 * Serializable description of one home sub-tab: key, id, title, icon name and url.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;

public class HomeSubTabEntity implements Serializable {

    /**
     * 频道类型，live-直播
     */
    public String tab_key;

    /**
     * 频道id=re-新热
     */
    public String tab_id;

    /**
     * 标签名称
     */
    public String tab_title;

    /**
     * 所需图标名称
     */
    public String icon;
    /**
     * 跳转url,不为空，跳转webview
     */
    public String url;


    /**
     * Leaves every field null.
     */
    public HomeSubTabEntity() {
    }

    /**
     * Assigns the five fields in parameter order. HomeHallFuncDialog turns each entity into one
     * icon.
     */
    public HomeSubTabEntity(String tab_key, String tab_id, String tab_title, String icon, String url) {
        this.tab_key = tab_key;
        this.tab_id = tab_id;
        this.tab_title = tab_title;
        this.icon = icon;
        this.url = url;
    }
}
