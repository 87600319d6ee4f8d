/*
 * Mutable option in the stick picker: quantity, unit price and whether it is selected; the holder
 * displays count times price.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

/**
 * 魔法棒item
 */
public class BubbleStickItem {

    public int count;// 魔法棒个数

    public int price;// 魔法棒单价

    public boolean selected;

    public BubbleStickItem(int count, int price, boolean selected) {
        this.count = count;
        this.price = price;
        this.selected = selected;
    }

    public BubbleStickItem() {}
}
