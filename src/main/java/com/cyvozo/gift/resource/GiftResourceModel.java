/*
 * Abstract base for one gift resource entry: shared fields such as id, pic and link, plus a type()
 * code that callers compare with the constants below, for example SPINE_GIFT_RESOURCE before
 * casting to SpineResourcesModel.
 */
package com.cyvozo.gift.resource;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Gift资源的数据结构
 *
 */
public abstract class GiftResourceModel<T> implements Serializable {

    public static final int NOM_GIFT_RESOURCE = 0;
    public static final int SPINE_GIFT_RESOURCE = 1;
    public static final int WEBP_GIFT_RESOURCE = 2;
    public static final int SVGA_RESOURCE = 6;

    //礼物编号
    public int id;

    //礼物图片
    public String pic;

    //礼物动画
    public String gif;

    public int aid;

    //礼物跳转地址
    public String link;

    public int animation_id;

    public int necessary;

    public JsonObject extra;

    public abstract T getExtraModel();

    public abstract int type();

}
