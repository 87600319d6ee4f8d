/*
 * Adapts the repository to GiftListContract: the constructor packs wall type, live uid and live id
 * into netParam, while fetchGiftList forwards whatever parameter it is given to the shared
 * GiftWallRepository.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.GiftListContract;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;

import rx.Observable;

public class GiftWallNetDataSource implements GiftListContract.GiftListModelApi {

    public GiftWallNetParam netParam;

    public GiftWallNetDataSource(String giftWallType, int liveUid, String liveId) {
        netParam = new GiftWallNetParam(liveId, liveUid, giftWallType);
    }

    @Override
    public Observable<GiftListModel> fetchGiftList(GiftWallNetParam giftWallNetParam) {
        return GiftWallRepository.getInstance().fetchGiftList(giftWallNetParam);
    }
}
