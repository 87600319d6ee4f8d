package com.cyvozo.gift.giftwall.delegate.model;

/**
 * A gift's new level after a send ("upgrade_gift" in the send answer): the room, the audio record
 * and the private chat copy it into the gift's GiftLevelInfo and refresh the wall.
 */
public class GiftDynamicInfo {
    public int gift_id;
    public int gift_level;
    public int cur_level_exp;
    public int full_level_exp;
}
