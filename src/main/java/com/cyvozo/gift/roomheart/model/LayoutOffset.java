/*
 * Plain holder pairing an index with horizontal and vertical offsets.
 */
package com.cyvozo.gift.roomheart.model;

public class LayoutOffset {
    public int index;
    public float offsetX;
    public float offsetY;

    public LayoutOffset() {
    }
}
