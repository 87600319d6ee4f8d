/*
 * Lazily created singleton that builds the GET request for the experience bar. It turns the
 * gift-wall type into a numeric business code and returns an rx Observable of
 * ObjectResponse<ExpModel>, which ExpBarModelImpl subscribes to.
 */
package com.cyvozo.gift.giftwall.top.expbar;

import com.cyvozo.gift.giftwall.config.GiftWallTypes;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class GiftWallExpBarNetManager {

    /**
     * volatile together with the double null check in getInstance means only one instance is
     * created and other threads see it fully built.
     */
    private static volatile GiftWallExpBarNetManager instance = null;

    private GiftWallExpBarNetManager() {
    }

    public static GiftWallExpBarNetManager getInstance() {

        if (instance == null) {
            synchronized (GiftWallExpBarNetManager.class) {
                if (instance == null) {
                    instance = new GiftWallExpBarNetManager();
                }
            }
        }
        return instance;
    }

    public Observable<ObjectResponse<ExpModel>> fetchExpBar(String giftWallType) {
        GetExpBarParam params = new GetExpBarParam();
        // The gift-wall type string is converted to its numeric code by GiftWallTypes.getTypeCode.
        params.bz_type = GiftWallTypes.getTypeCode(giftWallType);
        return HttpRequester.getInstance(ResourceUtils.getContext())
                .requestGet(params, new ObjectResponse(ExpModel.class), null, (byte) 0);
    }

    /**
     * The endpoint comes from the USER_RANK_SHOW url key and is built by InkeDefaultURLBuilder.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "USER_RANK_SHOW", builder = InkeDefaultURLBuilder.class)
    private class GetExpBarParam extends ParamEntity {
        int bz_type;
    }
}
