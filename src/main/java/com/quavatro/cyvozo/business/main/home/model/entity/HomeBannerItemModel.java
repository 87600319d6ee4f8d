/*
 * One home banner from the server: an id, its picture and where a tap leads.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import java.io.Serializable;

/**
 * 首页顶部的一张 banner
 */
public class HomeBannerItemModel implements Serializable {
    public int id;
    /**
     * 图片地址
     */
    public String pic;
    /**
     * 点击跳转地址
     */
    public String jmp_url;
}
