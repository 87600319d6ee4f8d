package com.cyvozo.gift.giftwall.config;

/**
 * How a gift wall's slider looks: its size, its colours, and the size of one gift cell
 * (unitWidth x unitHeight) that a gift's width and height rates scale.
 */
public class GiftWallConfig {
    public int width;
    public int height;
    public int backgroundColor;
    public int indicatorDrawable;
    public int decorationColor;
    /** The gift cells' outline colour (a colour resource); nothing sets another. */
    public int dividerColor = com.quavatro.cyvozo.R.color.giftwall_item_divider;
    public int unitWidth;
    public int unitHeight;
}
