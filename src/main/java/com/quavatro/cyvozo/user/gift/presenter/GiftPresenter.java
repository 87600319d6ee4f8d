/*
 * Connects a gift list view to UserGiftManager. loadGifts starts a request whose callback hands
 * the gift list to the view. detach drops the view and cancels the pending subscription, so call
 * it when the view goes away to have late responses ignored.
 */
package com.quavatro.cyvozo.user.gift.presenter;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.gift.contract.GiftListListener;
import com.quavatro.cyvozo.user.gift.model.UserGiftManager;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftModel;

import rx.Subscription;
import rx.functions.Action1;

public class GiftPresenter {

    private UserGiftManager giftManager;
    private GiftListListener view;
    private Subscription subscription;

    public GiftPresenter(GiftListListener userGiftContract) {
        this.view = userGiftContract;
        this.initManager();
    }

    private void initManager() {
        giftManager = new UserGiftManager();
    }

    public Subscription loadGifts(int other_uid) {
        // Each call overwrites the field, so detach can cancel only the most recent request.
        subscription = giftManager.fetchGifts(new Action1<BeanResponse<UserGiftModel>>() {
            @Override
            public void call(BeanResponse<UserGiftModel> beanResponse) {
                handleResponse(beanResponse);
            }

            public void handleResponse(BeanResponse<UserGiftModel> rsp) {
                // After detach the view is null, and a response with no body is skipped, so
                // neither reaches the view; the gift list itself may still be null when passed on.
                if (view != null && rsp != null && rsp.getData() != null) {
                    IKLog.info("requestUserGift callback = " + rsp.getData().gift);
                    view.onGiftsLoaded(rsp.getData().gift);
                }
            }


        }, other_uid);
        return subscription;
    }

    public void detach() {
        view = null;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
