/*
 * Wraps three gift-floating network calls, each building a request parameter object, filling its
 * fields from the arguments, and pairing it with an ObjectResponse typed to the expected result
 * model. The pair goes to the shared HttpRequester, fetched with the application context. The two
 * red-packet calls are sent as POST and the gift package call as GET. Each returns the Observable
 * from the requester unchanged.
 */
package com.cyvozo.gift.floating;

import com.cyvozo.gift.floating.packet.model.AdRedPacketResultModel;
import com.cyvozo.gift.floating.packet.model.ReqAgreePushAdRedPacketParam;
import com.cyvozo.gift.floating.packet.model.ReqGetPushAdRedPacketParam;
import com.cyvozo.gift.giftpackage.ReqPackageNumParam;
import com.cyvozo.gift.giftpackage.RoomGiftPackageModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class FloatingApi {
    /**
     * The agree value is copied into the request as the caller's int, with no check of its range.
     */
    static Observable<ObjectResponse<AdRedPacketResultModel>> sendAgreeAdRedPacket(String liveId, String tid, int agree) {
        ReqAgreePushAdRedPacketParam req = new ReqAgreePushAdRedPacketParam();
        req.liveid = liveId;
        req.tid = tid;
        req.agree = agree;
        // The response holder is built with the model class, so the response carries the type its
        // data should be read as.
        ObjectResponse<AdRedPacketResultModel> rsp = new ObjectResponse<>(AdRedPacketResultModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(req,rsp,null, (byte) 0);
    }

    static Observable<ObjectResponse<AdRedPacketResultModel>> sendGetAdRedPacket(String liveId, String tid) {
        ReqGetPushAdRedPacketParam req = new ReqGetPushAdRedPacketParam();
        req.liveid = liveId;
        req.tid = tid;
        ObjectResponse<AdRedPacketResultModel> rsp = new ObjectResponse<>(AdRedPacketResultModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(req,rsp,null, (byte) 0);
    }

    /**
     * The creator's uid is sent under the request's performer_uid field, and this call uses GET
     * rather than POST.
     */
    static Observable<ObjectResponse<RoomGiftPackageModel>> requestGiftPackage(int creatorUid) {
        ReqPackageNumParam req = new ReqPackageNumParam();
        req.performer_uid = creatorUid;
        ObjectResponse<RoomGiftPackageModel> rsp = new ObjectResponse<>(RoomGiftPackageModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(req,rsp,null, (byte) 0);
    }
}
