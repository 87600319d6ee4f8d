/*
 * Builds the gift wall's network requests and returns each as an Observable of BeanResponse from
 * the app-wide RequestSender. Static-list methods fill a ReqGiftListModelParam with a fixed type
 * code and the caller's business type. The live-list methods share one private helper that also
 * sends the live uid and live id through a ReqUserGiftParam. The two resource methods send only a
 * version, and every call except the label resource list goes out as GET.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqGiftLabelResourceParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqGiftListModelParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqGiftResourceParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqUserGiftParam;
import com.cyvozo.gift.resource.GiftLabelResourceListModel;
import com.cyvozo.gift.resource.GiftResourceListModel;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class GiftWallApi {

    /**
     * Type 2 with the caller's business type; GiftWallRepository uses it for every wall type
     * outside the game and multi-room branches.
     */
    public static Observable<BeanResponse<GiftListModel>> fetchStaticGiftList(int bizType) {
        ReqGiftListModelParam param = new ReqGiftListModelParam();
        param.type = 2;
        param.bz_type = bizType;
        BeanResponse<GiftListModel> rsp = new BeanResponse<GiftListModel>(GiftListModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(param, rsp, null, (byte) 3);
    }

    /**
     * Same request as the static list but with type 4, which the multi-room live request also uses
     * through a different parameter class.
     */
    public static Observable<BeanResponse<GiftListModel>> fetchMultiRoomStaticGiftList(int bizType) {
        ReqGiftListModelParam param = new ReqGiftListModelParam();
        param.type = 4;
        param.bz_type = bizType;
        BeanResponse<GiftListModel> rsp = new BeanResponse<GiftListModel>(GiftListModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(param, rsp, null, (byte) 3);
    }

    public static Observable<BeanResponse<GiftListModel>> fetchGameStaticGiftList(int bizType) {
        ReqGiftListModelParam param = new ReqGiftListModelParam();
        param.type = 5;
        param.bz_type = bizType;
        BeanResponse<GiftListModel> rsp = new BeanResponse<GiftListModel>(GiftListModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(param, rsp, null, (byte) 3);
    }

    /**
     * Equivalent to fetchStaticGiftList(1): type 2 with the business type fixed at 1, whatever
     * wall is being shown.
     */
    public static Observable<BeanResponse<GiftListModel>> fetchDefaultGiftList() {
        ReqGiftListModelParam param = new ReqGiftListModelParam();
        param.type = 2;
        param.bz_type = 1;
        BeanResponse<GiftListModel> rsp = new BeanResponse<GiftListModel>(GiftListModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(param, rsp, null, (byte) 3);
    }

    /**
     * The int version is sent as its decimal string, so version 12 goes out as "12".
     */
    public static Observable<BeanResponse<GiftResourceListModel>> fetchGiftResourceList(int version) {
        ReqGiftResourceParam param = new ReqGiftResourceParam();
        param.version = Integer.toString(version);
        BeanResponse<GiftResourceListModel> rsp = new BeanResponse<>(GiftResourceListModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(param, rsp, null, (byte) 0);
    }

    /**
     * The only POST here; the version string is passed through unchanged.
     */
    public static Observable<BeanResponse<GiftLabelResourceListModel>> fetchGiftLabelResourceList(String version) {
        ReqGiftLabelResourceParam param = new ReqGiftLabelResourceParam();
        param.version = version;
        BeanResponse<GiftLabelResourceListModel> rsp = new BeanResponse<>(GiftLabelResourceListModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext()).requestPost(param, rsp, null, (byte) 0);
    }

    /**
     * Type 6 is used only by this live list; the multi-room and game wrappers below pass 4 and 5,
     * matching the codes of their static lists.
     */
    public static Observable<BeanResponse<GiftListModel>> fetchLiveGiftList(int bizType, int liveUid, String liveId) {
        return fetchUserGiftList(6, bizType, liveUid, liveId);
    }

    public static Observable<BeanResponse<GiftListModel>> fetchMultiRoomLiveGiftList(int bizType, int liveUid, String liveId) {
        return fetchUserGiftList(4, bizType, liveUid, liveId);
    }

    public static Observable<BeanResponse<GiftListModel>> fetchGameLiveGiftList(int bizType, int liveUid, String liveId) {
        return fetchUserGiftList(5, bizType, liveUid, liveId);
    }

    /**
     * Shared body of the three live-list wrappers; unlike the static-list methods it passes byte 0
     * as the last RequestSender argument.
     */
    private static Observable<BeanResponse<GiftListModel>> fetchUserGiftList(int type, int bizType,
            int liveUid, String liveId) {
        ReqUserGiftParam param = new ReqUserGiftParam();
        param.type = type;
        param.bz_type = bizType;
        param.live_uid = liveUid;
        param.live_id = liveId;
        BeanResponse<GiftListModel> rsp = new BeanResponse<>(GiftListModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext())
                .requestGet(param, rsp, null, (byte) 0);
    }
}
