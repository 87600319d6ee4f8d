/*
 * Event pairing a gift id with a JS response callback, so the receiver of the gift event can reply
 * through that callback.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.event;

import com.quavatro.cyvozo.h5container.api.InKeH5Service;

/**
 * 带有callback的礼物事件
 *
 */
public class GiftCallbackEvent {

    public
    InKeH5Service.InKeJsResponseCallback callback;

    public int giftId;

    public GiftCallbackEvent(InKeH5Service.InKeJsResponseCallback callback, int giftId) {
        this.callback = callback;
        this.giftId = giftId;
    }
}
