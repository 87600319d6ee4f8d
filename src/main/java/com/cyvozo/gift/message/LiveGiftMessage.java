/*
 * Pairs a GiftMessage with the id of the live it belongs to.
 */
package com.cyvozo.gift.message;

import com.cyvozo.gift.util.GiftMessage;

public class LiveGiftMessage {

    public GiftMessage msg;
    public String liveId;

    public LiveGiftMessage(String liveId, GiftMessage msg) {
        this.liveId = liveId;
        this.msg = msg;
    }

}
