/*
 * A mutable holder for a sender name, an animation flag and the gift count as text. A hint model
 * can be attached by chaining.
 */
package com.cyvozo.gift.spine;

import com.cyvozo.gift.spine.model.SpineHintModel;

public class SpineSenderHint {
    public String senderName;
    public boolean startAnimation;
    public String giftNumText;
    public SpineHintModel hintModel;

    public SpineSenderHint(String senderName, boolean startAnimation, int giftNum) {
        this.senderName = senderName;
        this.startAnimation = startAnimation;
        // giftNumText is giftNum as decimal text, so 12 becomes "12".
        this.giftNumText = giftNum == 0 ? "0" : Integer.toString(giftNum);
    }

    /**
     * Sets the hint model on this same object and returns it, so the call can be chained after the
     * constructor.
     */
    public SpineSenderHint withHintModel(SpineHintModel hintModel) {
        this.hintModel = hintModel;
        return this;
    }
}
