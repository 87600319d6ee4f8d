/*
 * Adapts GiftWallManager to the GiftWallService interface. The constructor packs wall type, live
 * uid and live id into netParam, and both load methods delegate to the manager singleton.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.GiftWallApi;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftUserLevelLetterList;

import rx.Observable;

public class GiftWallDataSource implements GiftWallApi.GiftWallService {
    public GiftWallNetParam netParam;

    public GiftWallDataSource(String giftWallType, int liveUid, String liveId) {
        netParam = new GiftWallNetParam(liveId, liveUid, giftWallType);
    }

    @Override
    public Observable<GiftListModel> loadGiftList(GiftWallNetParam netParam) {
        return GiftWallManager.getInstance().fetchGiftList(netParam);
    }

    @Override
    public Observable<GiftUserLevelLetterList> loadUserLevelLetters(String giftWallType) {
        return GiftWallManager.getInstance().fetchUserLevelLetters(giftWallType);
    }
}
