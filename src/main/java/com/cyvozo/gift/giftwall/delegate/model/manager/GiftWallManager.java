/*
 * Process-wide singleton that turns a gift wall type into Observables for the gift list and the
 * level letters. fetchGiftList picks a pair of requests from the wall type, a per-room list and a
 * static table, zips them, and chooses which list to emit. A static table is stored in
 * GiftListCache under the wall type only when both replies succeed, and the cached table is served
 * when both fail. refresh only posts an EventBus event; reloading is left to subscribers.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.config.GiftWallTypes;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftUserLevelLetterList;
import com.quavatro.cyvozo.base.utils.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import com.cyvozo.gift.giftwall.event.RoomGiftWallDataRefreshEvent;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public final class GiftWallManager {
    private static volatile GiftWallManager instance = null;
    private GiftListCache cache;

    /**
     * Double-checked locking. The volatile field makes the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static GiftWallManager getInstance() {
        if (instance == null) {
            synchronized (GiftWallManager.class) {
                if (instance == null)
                    instance = new GiftWallManager();
            }
        }
        return instance;
    }

    private GiftWallManager() {
        cache = new GiftListCache();
    }

    /**
     * The gift list changed on the server side (for example after a real-name check): every open
     * wall reloads its list.
     */
    public static void refresh() {
        EventBus.getDefault().post(new RoomGiftWallDataRefreshEvent());
    }

    public Observable<GiftListModel> fetchGiftList(final GiftWallNetParam netParam) {
        int bz_type;
        final String giftWallType = netParam.giftWallType;
        // Sent with every request below except fetchDefaultGifts, which fixes its own bz_type.
        bz_type = GiftWallTypes.getTypeCode(giftWallType);
        Observable<GiftListModel> zipObservable;
        Observable<ObjectResponse<GiftListModel>> liveGiftObservable;
        Observable<ObjectResponse<GiftListModel>> staticGiftObservable;

        // All four game wall type strings use the game tables (type 5) for both requests.
        if ("gift_wall_game_land".equals(giftWallType) || "gift_wall_game".equals(giftWallType)
                || "GIFT_WALL_GAME_LIVERECORD".equals(giftWallType) || "GIFT_WALL_GAME_LIVERECORD_LAND".equals(giftWallType)) {
            liveGiftObservable = GiftNetApi.fetchGameGifts(bz_type, netParam.liveUid, netParam.liveId);
            staticGiftObservable = GiftNetApi.fetchGameStaticGifts(bz_type);
        }
        else if ("gift_wall_multi_room".equals(giftWallType)) {
            liveGiftObservable = GiftNetApi.fetchMultiRoomGifts(bz_type, netParam.liveUid, netParam.liveId);
            staticGiftObservable = GiftNetApi.fetchMultiRoomStaticGifts(bz_type);
        }
        else if ("gift_wall_short_video".equals(giftWallType)) {
            // Short-video walls use the default static table in place of a per-room list, so
            // netParam's liveUid and liveId are ignored for this type.
            liveGiftObservable = GiftNetApi.fetchDefaultGifts();
            staticGiftObservable = GiftNetApi.fetchStaticGifts(bz_type);
        }
        else {
            // Any type not matched above gets the live-room list (type 6).
            liveGiftObservable = GiftNetApi.fetchLiveRoomGifts(bz_type, netParam.liveUid, netParam.liveId);
            staticGiftObservable = GiftNetApi.fetchStaticGifts(bz_type);
        }
        // zip calls the combiner only once each source has emitted. If either request errors, the
        // zipped Observable errors, and the cache fallback in the combiner is never reached.
        zipObservable = Observable.zip(liveGiftObservable, staticGiftObservable, new Func2<ObjectResponse<GiftListModel>,
                ObjectResponse<GiftListModel>, GiftListModel>() {
            @Override
            public GiftListModel call(ObjectResponse<GiftListModel> liveResponse, ObjectResponse<GiftListModel> staticResponse) {
                // Prefer the live list; otherwise fall back to the static list, then to the cached copy
                GiftListModel listModel = null;
                // Worked cases: if live succeeds and static fails, the live list is returned and
                // the cache is left untouched. If live fails and static succeeds, the static list
                // is returned but not cached. If both fail, whatever the cache holds for this wall
                // type is returned.
                if (liveResponse.success && liveResponse.getData() != null) {
                    if (staticResponse.success && staticResponse.getData() != null) {
                        cache.cacheGiftList(giftWallType, staticResponse.getData());
                    }
                    listModel = liveResponse.getData();
                } else {
                    listModel = (staticResponse.success && staticResponse.getData() != null) ?
                            staticResponse.getData() : cache.getCachedGiftList(giftWallType);
                }

                return listModel;
            }
        });
        return zipObservable;
    }

    public Observable<GiftUserLevelLetterList> fetchUserLevelLetters(String giftWallType) {
        int bz_type = GiftWallTypes.getTypeCode(giftWallType);
        Observable<ObjectResponse<GiftUserLevelLetterList>> objectResponseObservable =
                GiftUserLevelNetManager.fetchUserLevelLetters(bz_type);
        // When success is false the mapped value is null, which RxJava 1 passes on to subscribers.
        // They must therefore null-check it.
        return objectResponseObservable.map(new Func1<ObjectResponse<GiftUserLevelLetterList>, GiftUserLevelLetterList>() {
            @Override
            public GiftUserLevelLetterList call(ObjectResponse<GiftUserLevelLetterList> listObjectResponse) {
                GiftUserLevelLetterList listModel = null;
                if (listObjectResponse.success) {
                    listModel = listObjectResponse.getData();
                    Logger.info("getGiftUserLevelLetters() call: model = " + JsonUtils.toJson(listModel));
                }

                return listModel;
            }
        });
    }
}
