/*
 * Fetches a gift wall's list by firing a live-list and a static-list request together, chosen by
 * wall type, and merging their results. The live result wins when it succeeds, and a successful
 * static result is then stored in GiftListCache. When live fails, the static result is returned,
 * or else the list cached for that wall type. One instance, and so one cache, is shared
 * process-wide.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.config.GiftWallTypes;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.functions.Func2;
import rx.Observable;

public final class GiftWallRepository {

    private static volatile GiftWallRepository instance = null;
    /**
     * Shared by every wall type; entries are keyed by the wall type string, not by business type.
     */
    private GiftListCache cache = new GiftListCache();

    private GiftWallRepository() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static GiftWallRepository getInstance() {
        if (instance == null) {
            synchronized (GiftWallRepository.class) {
                if (instance == null) {
                    instance = new GiftWallRepository();
                }
            }
        }
        return instance;
    }

    public Observable<GiftListModel> fetchGiftList(final GiftWallNetParam giftWallNetParam) {
        final String giftWallType = giftWallNetParam.giftWallType;
        int bizType = GiftWallTypes.getTypeCode(giftWallType);

        final Observable<BeanResponse<GiftListModel>> liveGiftsCall;
        final Observable<BeanResponse<GiftListModel>> staticGiftsCall;

        // Matching is exact and case-sensitive, so any unlisted string falls to the default live
        // and static pair.
        if ("gift_wall_game_land".equals(giftWallType)
                || "gift_wall_game".equals(giftWallType)
                || "GIFT_WALL_GAME_LIVERECORD".equals(giftWallType)
                || "GIFT_WALL_GAME_LIVERECORD_LAND".equals(giftWallType)) {
            liveGiftsCall = GiftWallApi.fetchGameLiveGiftList(bizType, giftWallNetParam.liveUid,
                    giftWallNetParam.liveId);
            staticGiftsCall = GiftWallApi.fetchGameStaticGiftList(bizType);
        } else if ("gift_wall_multi_room".equals(giftWallType)) {
            liveGiftsCall = GiftWallApi.fetchMultiRoomLiveGiftList(bizType, giftWallNetParam.liveUid,
                    giftWallNetParam.liveId);
            staticGiftsCall = GiftWallApi.fetchMultiRoomStaticGiftList(bizType);
        } else if ("gift_wall_short_video".equals(giftWallType)) {
            // Short video ignores the live uid and id: its live side is the default list with
            // business type 1, and its static side uses the mapped business type.
            liveGiftsCall = GiftWallApi.fetchDefaultGiftList();
            staticGiftsCall = GiftWallApi.fetchStaticGiftList(bizType);
        } else {
            liveGiftsCall = GiftWallApi.fetchLiveGiftList(bizType, giftWallNetParam.liveUid,
                    giftWallNetParam.liveId);
            staticGiftsCall = GiftWallApi.fetchStaticGiftList(bizType);
        }

        // zip emits once both calls have answered; an error from either one ends the Observable
        // with that error and this function is not called.
        return Observable.zip(liveGiftsCall, staticGiftsCall,
                new Func2<BeanResponse<GiftListModel>, BeanResponse<GiftListModel>, GiftListModel>() {
                    @Override
                    public GiftListModel call(BeanResponse<GiftListModel> liveGiftsRsp,
                            BeanResponse<GiftListModel> staticGiftsRsp) {
                        GiftListModel model = null;
                        // 以live gifts接口结果为准检验数据获取结果。不管staticGift获取结果如何，只要liveGift获取结果正确，数据就算正确。
                        if (liveGiftsRsp.success && liveGiftsRsp.getData() != null) {
                            // Static data is cached only on this branch, so a failing live call
                            // never refreshes the cache.
                            if (staticGiftsRsp.success && staticGiftsRsp.getData() != null) {
                                cache.cacheGiftList(giftWallType, staticGiftsRsp.getData());
                            }
                            model = liveGiftsRsp.getData();
                        } else {
                            if (staticGiftsRsp.success && staticGiftsRsp.getData() != null) {
                                model = staticGiftsRsp.getData();
                            } else {
                                // Both failed: falls back to the static list last cached for this
                                // wall type, which is null when none was ever stored.
                                model = cache.getCachedGiftList(giftWallType);
                            }
                        }
                        return model;
                    }
                });
    }
}
