/*
 * Static entry points for two GET requests: the music category list, and the music list for one
 * category. Each builds a parameter object whose ApiEndpoint urlKey selects the endpoint. It then
 * returns HttpRequester's observable with a null callback, so results arrive only through
 * subscription.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.business.room.entity.LiveMusicCategoryListModel;
import com.quavatro.cyvozo.business.room.entity.LiveMusicListModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LiveMusicCtrl {

    /**
     * 音乐分类
     */
    public static Observable<ObjectResponse<LiveMusicCategoryListModel>> getLiveMusicCategories() {
        ReqGetLiveMusicCategoryParam param = new ReqGetLiveMusicCategoryParam();
        // The ObjectResponse is built with the model class so the body can be parsed into a
        // LiveMusicCategoryListModel.
        return HttpRequester.get(param,
                new ObjectResponse<LiveMusicCategoryListModel>(LiveMusicCategoryListModel.class),
                null, (byte) 0);
    }

    /**
     * 音乐列表
     *
     * @param type_id 音乐分类id
     */
    public static Observable<ObjectResponse<LiveMusicListModel>> getLiveMusicList(final int type_id) {
        ReqGetLiveMusicListParam param = new ReqGetLiveMusicListParam();
        param.type_id = type_id;
        return HttpRequester.get(param,
                new ObjectResponse<LiveMusicListModel>(LiveMusicListModel.class), null, (byte) 0);
    }


    /**
     * Declares no fields of its own; the request is identified by its urlKey alone.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "GET_ITEM_LIST", urlBuilder = InkeDefaultURLBuilder.class) public static class ReqGetLiveMusicCategoryParam
            extends ParamEntity {
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "GET_BGM_LIST", urlBuilder = InkeDefaultURLBuilder.class) public static class ReqGetLiveMusicListParam
            extends ParamEntity {

        /**
         * Package-private field filled by getLiveMusicList; it is the only value this request
         * adds.
         */
        int type_id;

    }

}
