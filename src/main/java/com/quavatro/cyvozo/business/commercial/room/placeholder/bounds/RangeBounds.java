/*
 * Mutable holder for two public ints, upper and lower, with no check tying one to the other.
 */
package com.quavatro.cyvozo.business.commercial.room.placeholder.bounds;

public class RangeBounds {
    public int upper;
    public int lower;

    public RangeBounds() {
    }
}
