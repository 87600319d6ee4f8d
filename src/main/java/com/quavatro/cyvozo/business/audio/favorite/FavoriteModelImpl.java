/*
 * Builds the favorite HTTP requests. Each static method fills a private ParamEntity subclass,
 * pairs it with a BeanResponse typed to the payload it expects, and hands both to
 * HttpRequests.send, returning the Observable that send gives back. The @RequestConfig on each
 * param class names the endpoint key and the URL builder used for that request. Every call passes
 * the byte 0 as the last argument. getLiveNotice passes null for the callback, unlike the other
 * three methods.
 */
package com.quavatro.cyvozo.business.audio.favorite;

import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteGetState;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteLiveNotice;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteMyList;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteSetState;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class FavoriteModelImpl {

    /**
     * Asks for the favorite state of room liveid for user uid. The body is parsed into
     * FavoriteGetState.
     */
    public static Observable<BeanResponse<FavoriteGetState>> getFavoriteState(int uid, String liveid, HttpCallback<BeanResponse<FavoriteGetState>> callback) {
        FavoriteGetStateParam req = new FavoriteGetStateParam();
        req.uid = uid;
        req.liveid = liveid;
        BeanResponse<FavoriteGetState> rsp = new BeanResponse<>(FavoriteGetState.class);
        return HttpRequests.send(req, rsp, callback, (byte) 0);
    }

    /**
     * Takes only the room id and no callback, so the caller sees the result through the returned
     * Observable.
     */
    public static Observable<BeanResponse<FavoriteLiveNotice>> getLiveNotice(String liveid) {
        LiveNoticeParam req = new LiveNoticeParam();
        req.liveid = liveid;
        BeanResponse<FavoriteLiveNotice> rsp = new BeanResponse<>(FavoriteLiveNotice.class);
        return HttpRequests.send(req, rsp, null, (byte) 0);
    }

    /**
     * state is copied into the request without any check on its value.
     */
    public static Observable<BeanResponse<FavoriteSetState>> setFavoriteState(int uid, String liveid, int state, HttpCallback<BeanResponse<FavoriteSetState>> callback) {
        FavoriteSetStateParam req = new FavoriteSetStateParam();
        req.uid = uid;
        req.liveid = liveid;
        req.state = state;
        BeanResponse<FavoriteSetState> rsp = new BeanResponse<>(FavoriteSetState.class);
        return HttpRequests.send(req, rsp, callback, (byte) 0);
    }

    /**
     * page and pageSize are sent as page and pagesize. MyFavoriteListView starts at page 1 and
     * always asks for 20.
     */
    public static Observable<BeanResponse<FavoriteMyList>> getFavoriteList(int uid, int page, int pageSize, HttpCallback<BeanResponse<FavoriteMyList>> callback) {
        FavoriteMyListParam req = new FavoriteMyListParam();
        req.uid = uid;
        req.page = page;
        req.pagesize = pageSize;
        BeanResponse<FavoriteMyList> rsp = new BeanResponse<>(FavoriteMyList.class);
        return HttpRequests.send(req, rsp, callback, (byte) 0);
    }

    /**
     * Its fields are set only by getFavoriteState. Nothing in this class reads them afterwards.
     */
    @URLBuilder.RequestConfig(name = "COLLECT_GET_STATE", builder = InkeDefaultURLBuilder.class)
    private static class FavoriteGetStateParam extends ParamEntity {
        int uid;
        String liveid;
    }

    @URLBuilder.RequestConfig(name = "COLLECT_UPDATE_STATE", builder = InkeDefaultURLBuilder.class)
    private static class FavoriteSetStateParam extends ParamEntity {
        int uid;
        String liveid;
        int state;
    }

    @URLBuilder.RequestConfig(name = "COLLECT_PUSH_USER_NOTICE", builder = InkeDefaultURLBuilder.class)
    private static class LiveNoticeParam extends ParamEntity {
        String liveid;
    }

    @URLBuilder.RequestConfig(name = "COLLECT_GET_MY_COLLECTS", builder = InkeDefaultURLBuilder.class)
    private static class FavoriteMyListParam extends ParamEntity {
        int uid;
        int page;
        int pagesize;
    }
}
