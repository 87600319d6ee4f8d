/*
 * Tags a GiftMessage with the id of the live room it belongs to.
 */
package com.cyvozo.gift.message;

import com.cyvozo.gift.util.GiftMessage;

/**
 * @description 直播消息
 */
public class LiveMessage {
    public String liveId;
    public GiftMessage msg;

    public LiveMessage(String liveId, GiftMessage msg) {
        this.liveId = liveId;
        this.msg = msg;
    }
}
