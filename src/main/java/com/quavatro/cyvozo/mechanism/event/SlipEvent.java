/*
 * Carries whether slipping is allowed and an int source code. isFromPrimary is true only when that
 * code is 1, which is what create sets.
 */
package com.quavatro.cyvozo.mechanism.event;

public class SlipEvent {

    private boolean canSlip;
    private int     from;

    public SlipEvent(boolean isCan, int from) {
        this.canSlip = isCan;
        this.from = from;
    }

    /**
     * This constructor leaves from at 0, so isFromPrimary returns false.
     */
    public SlipEvent(boolean isCan) {
        this.canSlip = isCan;
    }

    public boolean getCanSlip() {
        return canSlip;
    }

    public boolean isFromPrimary() {
        return from == 1;
    }

    public static SlipEvent create(boolean isCan) {
        return new SlipEvent(isCan, 1);
    }
}
