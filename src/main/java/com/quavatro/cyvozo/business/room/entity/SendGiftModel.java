package com.quavatro.cyvozo.business.room.entity;

import com.cyvozo.gift.giftwall.delegate.model.GiftDynamicInfo;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to sending a gift: the gift as the server counted it and its dynamic info.
 */
public class SendGiftModel extends BaseModel {

    public ServerGiftModel serverGiftModel;
    public GiftDynamicInfo giftDynamicInfo;
}
