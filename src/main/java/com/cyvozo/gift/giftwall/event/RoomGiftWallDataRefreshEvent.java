package com.cyvozo.gift.giftwall.event;

/**
 * A room message said the gift wall data changed: the wall reloads its list.
 */
public class RoomGiftWallDataRefreshEvent {
}
