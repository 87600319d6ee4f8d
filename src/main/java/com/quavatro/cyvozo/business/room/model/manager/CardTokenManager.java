package com.quavatro.cyvozo.business.room.model.manager;

/**
 * The token of the card that brought the user into the room, sent with the room's reports.
 */
public class CardTokenManager {

    private static final CardTokenManager INSTANCE = new CardTokenManager();

    public String cardToken = "";

    public static CardTokenManager getInstance() {
        return INSTANCE;
    }
}
