/*
 * Stores gift-sending parameters on top of the link state kept by BaseClubLinkModel.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftUserParams;

import java.util.ArrayList;

/**
 * Class : 送礼物model
 */

public class ClubSendGiftModel extends BaseClubLinkModel implements ClubSendGiftContract {

    private ClubSendGiftParams sendGiftParams = new ClubSendGiftParams();

    @Override
    public void updateSendGiftParams(boolean isAllSelect, ArrayList<ClubSendGiftUserParams> userParams) {
        // A new object is built on every update rather than editing the old one, so a params
        // object already returned keeps its values. sg_type becomes 1 when all receivers are
        // selected and 0 otherwise.
        sendGiftParams = new ClubSendGiftParams();
        sendGiftParams.sg_type = isAllSelect ? 1 : 0;
        sendGiftParams.rcv_info = userParams;
    }

    @Override
    public ClubSendGiftParams getSendGiftParams() {
        return sendGiftParams;
    }

    @Override
    public void clearSendGiftParams() {
        // After this call, getSendGiftParams returns null until the next updateSendGiftParams.
        sendGiftParams = null;
    }
}
