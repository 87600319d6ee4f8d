package com.cyvozo.gift.giftwall.delegate.model;

/**
 * A room message ("gwh5") that puts a web page banner at the front of the gift wall.
 */
public class RoomGiftWallH5Banner {
    public String h5_url;
}
