package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * One channel of the continuous-gift banners, as ContinueGiftPresenter drives it: a combo starts
 * with showFirstGift, each further count of the same sender and receiver is queued with
 * enqueueGift, and a gift without a combo shows once with showGift. The presenter routes senders
 * between the channels with isShowing, isSender and setCurrentSenderId.
 */
public interface ContinueGiftDisplay {

    boolean isSameSenderReceiver(UserModel sender, UserModel receiver);

    boolean isSender(UserModel sender);

    void showFirstGift(GiftModel giftModel, GiftResourceModel resourceModel, UserModel sender, UserModel receiver, int seq);

    void showGift(GiftModel giftModel, GiftResourceModel resourceModel, UserModel sender, UserModel receiver);

    void enqueueGift(GiftModel giftModel, GiftResourceModel resourceModel, int seq);

    boolean isShowing();

    void setCurrentSenderId(int senderId);

    void clearQueue();

    void reset();
}
