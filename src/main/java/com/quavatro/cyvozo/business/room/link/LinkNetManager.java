/*
 * Builds HTTP requests for three link endpoints. Each public method fills a private parameter
 * class whose ApiEndpoint annotation names a URL key and InkeDefaultURLBuilder. It passes that
 * object to HttpRequester.request with an ObjectResponse typed to the expected entity, and returns
 * the resulting rx Observable for the caller to subscribe to.
 */
package com.quavatro.cyvozo.business.room.link;

import com.quavatro.cyvozo.business.room.link.entity.LinkEndGainEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakEndEntity;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LinkNetManager {
    /**
     * mineLinkId is stored in the linkId field, so this request carries both the live id and the
     * link id.
     */
    public static Observable<ObjectResponse<LinkEndGainEntity>> requestLinkEndGain(String liveid, String mineLinkId) {
        final LinkEndGainParam requestParam = new LinkEndGainParam();
        requestParam.liveid = liveid;
        requestParam.linkId = mineLinkId;
        return HttpRequester.request(requestParam, new ObjectResponse<LinkEndGainEntity>(LinkEndGainEntity.class), null, (byte) 0);
    }

    /**
     * 答题连麦结束的消息统计接口
     */
    public static Observable<ObjectResponse<LinkSpeakEndEntity>> requestLinkSpeakEnd(String liveid) {
        // Only the live id is sent, as in requestLinkEnter.
        final LinkSpeakEndParam requestParam = new LinkSpeakEndParam();
        requestParam.liveid = liveid;
        return HttpRequester.request(requestParam, new ObjectResponse<LinkSpeakEndEntity>(LinkSpeakEndEntity.class), null, (byte) 0);
    }

    public static Observable<ObjectResponse<LinkEnterEntity>> requestLinkEnter(String liveid) {
        final LinkEnterParam requestParam = new LinkEnterParam();
        requestParam.liveid = liveid;
        return HttpRequester.request(requestParam, new ObjectResponse<LinkEnterEntity>(LinkEnterEntity.class), null, (byte) 0);
    }


    /**
     * The annotation on each parameter class, not the calling method, selects the endpoint:
     * LIVE_LINK_STATISTIC here, and LIVE_LINK_GUESS_STATISTIC and ROOM_LINK_ENTRY below.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_LINK_STATISTIC", builder = InkeDefaultURLBuilder.class)
    private static class LinkEndGainParam extends ParamEntity {
        String linkId;
        String liveid;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_LINK_GUESS_STATISTIC", builder = InkeDefaultURLBuilder.class)
    private static class LinkSpeakEndParam extends ParamEntity {
        String liveid;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "ROOM_LINK_ENTRY", builder = InkeDefaultURLBuilder.class)
    private static class LinkEnterParam extends ParamEntity {
        String liveid;
    }



}
