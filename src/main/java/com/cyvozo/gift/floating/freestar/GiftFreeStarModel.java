/*
 * Parameter holder for a free star gift: gift id, gift count and content text.
 */
package com.cyvozo.gift.floating.freestar;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 免费星光礼物参数模型类
 */

public class GiftFreeStarModel extends BaseModel {

    public int freeGiftId;
    public int giftCount;
    public String content;
}
