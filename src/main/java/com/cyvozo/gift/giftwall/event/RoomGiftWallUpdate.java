package com.cyvozo.gift.giftwall.event;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

import java.util.List;

/**
 * Gifts a room message changed on the wall; tp is the room message type it came from.
 */
public class RoomGiftWallUpdate {
    public int tp;
    public List<GiftModel> gifts;
    /** The user whose gifts changed ("gulu": a user level upgrade unlocks gifts). */
    public int uid;
    /** The upgraded gift the shortcut gift wall shows next. */
    public GiftModel shortcutGiftModel;
}
