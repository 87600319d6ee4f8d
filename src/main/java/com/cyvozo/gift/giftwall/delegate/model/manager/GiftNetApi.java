/*
 * Builds HTTP requests for gift data and returns them as RxJava Observables of ObjectResponse.
 * Each public method fills a request parameter object, pairs it with an ObjectResponse typed to
 * the model to parse into, and passes both to the HttpRequester singleton for the app context.
 * Gift lists come in two kinds: static tables keyed by list type and bz_type, and per-room lists
 * that also carry the live uid and live id through fetchUserGifts. The resource and label calls
 * take a version instead. GiftWallManager zips one list of each kind together.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqGiftLabelResourceParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqGiftListModelParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqGiftResourceParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqUserGiftParam;
import com.cyvozo.gift.resource.GiftLabelResourceListModel;
import com.cyvozo.gift.resource.GiftResourceListModel;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class GiftNetApi {
    /**
     * Static table with list type 2, the same type fetchDefaultGifts uses. All four static-table
     * methods pass 3 as the last requestGet argument, and every other call in this class passes 0.
     */
    public static Observable<ObjectResponse<GiftListModel>> fetchStaticGifts(int bz_type) {
        ReqGiftListModelParam param = new ReqGiftListModelParam();
        param.type = 2;
        param.bz_type = bz_type;
        ObjectResponse<GiftListModel> impress = new ObjectResponse<>(GiftListModel.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, impress, null,
                (byte) 3);
    }

    public static Observable<ObjectResponse<GiftListModel>> fetchMultiRoomStaticGifts(int bz_type) {
        ReqGiftListModelParam param = new ReqGiftListModelParam();
        param.type = 4; // 多人房礼物表type为4。
        param.bz_type = bz_type;
        ObjectResponse<GiftListModel> impress = new ObjectResponse<>(GiftListModel.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, impress, null,
                (byte) 3);
    }

    public static Observable<ObjectResponse<GiftListModel>> fetchGameStaticGifts(int bz_type) {
        ReqGiftListModelParam param = new ReqGiftListModelParam();
        param.type = 5; // 游戏房礼物表type为5。
        param.bz_type = bz_type;
        ObjectResponse<GiftListModel> impress = new ObjectResponse<>(GiftListModel.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, impress, null,
                (byte) 3);
    }

    /**
     * Same request as fetchStaticGifts except that bz_type is fixed at 1, whatever wall type the
     * caller has. GiftWallManager uses it for short-video walls in place of a per-room list, so it
     * needs no uid or live id.
     */
    public static Observable<ObjectResponse<GiftListModel>> fetchDefaultGifts() {
        ReqGiftListModelParam param = new ReqGiftListModelParam();
        param.type = 2;
        param.bz_type = 1;
        ObjectResponse<GiftListModel> impress = new ObjectResponse<>(GiftListModel.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, impress, null,
                (byte) 3);
    }

    public static Observable<ObjectResponse<GiftResourceListModel>> fetchGiftResources(int version) {
        ReqGiftResourceParam param = new ReqGiftResourceParam();
        // The version travels as a string, so 12 is sent as "12".
        param.version = Integer.toString(version);
        ObjectResponse<GiftResourceListModel> rsp = new ObjectResponse<>(GiftResourceListModel.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, rsp, null, (byte) 0);
    }

    public static Observable<ObjectResponse<GiftLabelResourceListModel>> fetchGiftLabelResources(String version) {
        ReqGiftLabelResourceParam param = new ReqGiftLabelResourceParam();
        param.version = version;
        ObjectResponse<GiftLabelResourceListModel> rsp = new ObjectResponse<>(GiftLabelResourceListModel.class);
        // Unlike fetchGiftResources, label resources are requested with POST, and the version
        // string is passed through unchanged.
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestPost(param, rsp, null, (byte) 0);
    }

    /**
     * Per-room list with table type 6; fetchLiveGifts sends exactly the same request.
     */
    public static Observable<ObjectResponse<GiftListModel>> fetchLiveRoomGifts(int bz_type, int liveUid, String liveId) {
        return fetchUserGifts(6, bz_type, liveUid, liveId);
    }

    public static Observable<ObjectResponse<GiftListModel>> fetchMultiRoomGifts(int bz_type, int liveUid, String liveId) {
        return fetchUserGifts(4, bz_type, liveUid, liveId); // 多人房礼物表type为4。
    }

    public static Observable<ObjectResponse<GiftListModel>> fetchGameGifts(int bz_type, int liveUid, String liveId) {
        return fetchUserGifts(5, bz_type, liveUid, liveId); // 游戏房礼物表type为5。
    }

    /**
     * Shared body of every per-room call. The type picks the table (4, 5 or 6 from the wrappers
     * above), and bz_type, live uid and live id come from the caller. Nothing here checks liveId
     * for null.
     */
    private static Observable<ObjectResponse<GiftListModel>> fetchUserGifts(int type, int bz_type, int liveUid, String liveId) {
        ReqUserGiftParam param = new ReqUserGiftParam();
        param.type = type;
        param.bz_type = bz_type;
        param.live_uid = liveUid;
        param.live_id = liveId;
        ObjectResponse<GiftListModel> rsp = new ObjectResponse<>(GiftListModel.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, rsp, null, (byte) 0);
    }

    public static Observable<ObjectResponse<GiftListModel>> fetchLiveGifts(int bz_type, int liveUid, String liveId) {
        return fetchUserGifts(6, bz_type, liveUid, liveId);
    }
}
