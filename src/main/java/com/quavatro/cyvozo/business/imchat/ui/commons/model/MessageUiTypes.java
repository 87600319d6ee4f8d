package com.quavatro.cyvozo.business.imchat.ui.commons.model;

/**
 * The bubble kinds beyond plain text; MessageHolders picks a holder by the kind.
 */
public interface MessageUiTypes {

    interface ImageMessage extends ChatMessageUi {
        String getImageContent();
    }

    interface VoiceMessage extends ChatMessageUi {
        String getVoiceContent();

        int getVoiceUnRead();
    }

    interface GiftMessage extends ChatMessageUi {
        String getGiftContent();
    }

    interface GiftRemindMessage extends ChatMessageUi {
        String getGiftRemindContent();
    }

    interface CardMessage extends ChatMessageUi {
        String getCardContent();
    }

    interface BusinessCardMessage extends ChatMessageUi {
        String getBusinessCardContent();

        String getBusinessCardTips();
    }

    interface TipMessage extends ChatMessageUi {
        String getTipContent();
    }

    interface LinkMessage extends ChatMessageUi {
        String getLinkContent();
    }
}
