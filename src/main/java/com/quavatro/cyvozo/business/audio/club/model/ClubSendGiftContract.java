/*
 * Extends the link contract with gift-sending parameters. Callers set the receivers with
 * updateSendGiftParams, read them with getSendGiftParams and drop them with clearSendGiftParams.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftUserParams;

import java.util.ArrayList;

public interface ClubSendGiftContract extends ClubContract.ClubLinkContract {

    void updateSendGiftParams(boolean isAllSelect, ArrayList<ClubSendGiftUserParams> userParams);

    ClubSendGiftParams getSendGiftParams();

    void clearSendGiftParams();
}
