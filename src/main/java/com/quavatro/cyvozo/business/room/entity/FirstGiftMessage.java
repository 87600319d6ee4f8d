/*
 * Public chat message for a first gift, adding a picture field.
 */
package com.quavatro.cyvozo.business.room.entity;

public class FirstGiftMessage extends PublicMessage {
    public String pic;

    public FirstGiftMessage(String liveId) {
        super(liveId);
    }
}
