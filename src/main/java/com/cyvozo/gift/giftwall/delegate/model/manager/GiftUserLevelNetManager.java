/*
 * Requests per-level gift letters for one bz_type by POSTing a GiftUserLevelLettersParam and
 * parsing the reply into GiftUserLevelLetterList. GiftWallManager converts a wall type to bz_type
 * before calling.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.model.GiftUserLevelLetterList;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class GiftUserLevelNetManager {

    public static Observable<ObjectResponse<GiftUserLevelLetterList>> fetchUserLevelLetters(int bz_type) {
        GiftUserLevelLettersParam param = new GiftUserLevelLettersParam();
        param.bz_type = bz_type;
        ObjectResponse<GiftUserLevelLetterList> impress = new ObjectResponse<>(GiftUserLevelLetterList.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestPost(param, impress, null,
                (byte) 0);
    }

    /**
     * The endpoint comes from this annotation, which names the USER_GIFT_LETTERS url key and the
     * builder class, so the param class alone decides where the request goes. bz_type is its only
     * field sent.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "USER_GIFT_LETTERS", builder = InkeDefaultURLBuilder.class)
    public static class GiftUserLevelLettersParam extends ParamEntity {
        public int bz_type;
    }
}
