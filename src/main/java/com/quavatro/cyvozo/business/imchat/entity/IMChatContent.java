/*
 * Holds the payload of one chat message, with one field per content kind plus highlight words and
 * tips. Each getter returns a shared static empty instance when its field is null, so callers can
 * read a kind's fields without null checks.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.Collections;
import java.util.List;

public class IMChatContent implements ProguardKeep {
    public IMChatMessageBusinessCardContent business_card_content;
    /**
     * The fallback instances are static and shared by every IMChatContent. A change made to an
     * object returned for a null field therefore shows up for every other caller that gets the
     * same fallback.
     */
    private static IMChatMessageBusinessCardContent CARD_NOTHING = new IMChatMessageBusinessCardContent();
    public IMChatMessageAudioContent audio_content;
    private static IMChatMessageAudioContent AUDIO_NOTHING = new IMChatMessageAudioContent();
    public IMChatMessageImageContent image_content;
    private static IMChatMessageImageContent IMAGE_NOTHING = new IMChatMessageImageContent();
    /**
     * Defaults to an immutable empty list, so adding to it throws unless parsing or other code has
     * replaced it.
     */
    public List<String> highlight = Collections.emptyList();
    /**
     * tips has no getter and can be null.
     */
    public String tips;

    public IMChatMessageTextContent text_content;
    private static IMChatMessageTextContent TEXT_NOTHING = new IMChatMessageTextContent();

    public IMChatMessageGiftContent gift_content;
    private static IMChatMessageGiftContent GIFT_NOTHING = new IMChatMessageGiftContent();
    public IMChatMessageCardContent card_content;
    public IMChatMessageGiftRemindContent giftRemind_content;
    private static IMChatMessageGiftRemindContent GIFT_REMIND_NOTHING = new IMChatMessageGiftRemindContent();
    /**
     * card_content falls back to its own shared instance, separate from the one used for
     * business_card_content.
     */
    private static IMChatMessageCardContent CARD_CONTENT = new IMChatMessageCardContent();

    public IMChatMessageBusinessCardContent getBusiness_card_content() {
        return business_card_content != null ? business_card_content : CARD_NOTHING;
    }

    public IMChatMessageAudioContent getAudio_content() {
        return audio_content != null ? audio_content : AUDIO_NOTHING;
    }

    public IMChatMessageImageContent getImage_content() {
        return image_content != null ? image_content : IMAGE_NOTHING;
    }

    public IMChatMessageTextContent getText_content() {
        return text_content != null ? text_content : TEXT_NOTHING;
    }

    public IMChatMessageGiftContent getGift_content() {
        return gift_content != null ? gift_content : GIFT_NOTHING;
    }

    public IMChatMessageCardContent getCard_content() {
        return card_content != null ? card_content : CARD_CONTENT;
    }

    public IMChatMessageGiftRemindContent getGiftRemind_content() {
        return giftRemind_content != null ? giftRemind_content : GIFT_REMIND_NOTHING;
    }

}
