/*
 * Pairs the gift-wall presenter, which adds nothing beyond PresenterLifecycle, with the model call
 * that turns a GiftWallNetParam into an observable gift list.
 */
package com.cyvozo.gift.giftwall.delegate;

import com.cyvozo.gift.base.PresenterLifecycle;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallNetParam;

import rx.Observable;

public interface GiftListContract {
    interface Presenter extends PresenterLifecycle {

    }

    interface GiftListModelApi {

        Observable<GiftListModel> fetchGiftList(GiftWallNetParam giftWallNetParam);
    }
}
