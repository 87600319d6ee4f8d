/*
 * Groups one sub-interface per message kind, and each adds one getter for that kind's content
 * string. The nested types extend ChatMessage2 directly, not the outer interface, so a voice
 * message is not an ExtendedChatMessage.
 */
package com.quavatro.cyvozo.business.imchat.ui.commons.message;

public interface ExtendedChatMessage extends ChatMessage2 {

    public interface ImageMessage extends ChatMessage2 {
        String getImageContent();
    }

    public interface VoiceMessage extends ChatMessage2 {
        String getVoiceContent();
        int getVoiceUnRead();
    }

    public interface GiftMessage extends ChatMessage2 {
        String getGiftContent();
    }

    public interface CardMessage extends ChatMessage2 {
        String getCardContent();
    }

    public interface BusinessCardMessage extends ChatMessage2 {
        String getBusinessCardContent();
    }

    public interface GiftRemindMessage extends ChatMessage2 {
        String getGiftRemindContent();
    }
}
