package com.cyvozo.gift.spine;

import com.cyvozo.gift.spine.model.SpineHintModel;

/**
 * Shows (start true) or hides the sender line of a full-screen gift.
 */
public class BigGiftSenderNameEvent {
    public String senderName;
    public String giftName;
    public boolean start;
    public int senderNameExtra;
    public SpineHintModel hintModel;

    public BigGiftSenderNameEvent(String senderName, boolean start, int senderNameExtra) {
        this.senderName = senderName;
        this.start = start;
        this.senderNameExtra = senderNameExtra;
    }
}
