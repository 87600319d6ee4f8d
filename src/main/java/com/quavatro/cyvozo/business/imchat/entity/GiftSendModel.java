/*
 * Carries a ServerGiftModel, a GiftDynamicInfo and an int gold value on top of BaseModel. Each is
 * read and written through a plain getter and setter, with no checks or copying.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.cyvozo.gift.giftwall.delegate.model.GiftDynamicInfo;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GiftSendModel extends BaseModel {

    /**
     * A fixed serial version keeps serialized instances compatible as long as the class shape
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    private ServerGiftModel msg;
    private GiftDynamicInfo upgrade_gift;
    /**
     * Stays 0 until setGold is called.
     */
    private int gold;

    public ServerGiftModel getMsg() {
        return this.msg;
    }

    public void setMsg(ServerGiftModel msg) {
        this.msg = msg;
    }

    public GiftDynamicInfo getUpgradeGift() {
        return this.upgrade_gift;
    }

    public void setUpgradeGift(GiftDynamicInfo upgrade_gift) {
        this.upgrade_gift = upgrade_gift;
    }

    public int getGold() {
        return this.gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
