/*
 * Sends the two badge-related requests: loading verification banners of a given type and choosing
 * a badge by id. Each method fills a private ParamEntity subclass whose RequestConfig annotation
 * names the endpoint. It then sends that through HttpRequests.send, with a BeanResponse that
 * parses the reply into the given model class.
 */
package com.quavatro.cyvozo.business.user.portrait.model;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerResponseModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class UserVerifyModelImpl {

    public Observable<BeanResponse<HomeBannerResponseModel>> getVerifyBanners(int type) {
        VerifyBannerParam param = new VerifyBannerParam();
        // The type value is passed through unchanged, so the caller decides which banner list the
        // ACTIVITY_BANNER_LIST endpoint returns.
        param.type = type;
        return HttpRequests.send(param, new BeanResponse(HomeBannerResponseModel.class), null, (byte) 0);
    }

    public Observable<BeanResponse<BaseModel>> selectVerify(int verifyId) {
        VerifySelectParam param = new VerifySelectParam();
        param.id = verifyId;
        return HttpRequests.send(param, new BeanResponse(BaseModel.class), null, (byte) 0);
    }

    /**
     * This request uses InkeURLBuilder, while the banner request uses InkeDefaultURLBuilder.
     */
    @URLBuilder.RequestConfig(name = "USER_VERIFY_SELECT", builder = InkeURLBuilder.class)
    private static class VerifySelectParam extends ParamEntity {
        /**
         * Primitive int, so an unset id would be sent as 0.
         */
        int id;
    }

    @URLBuilder.RequestConfig(builder = InkeDefaultURLBuilder.class, name = "ACTIVITY_BANNER_LIST")
    private static class VerifyBannerParam extends ParamEntity {
        int type;
    }
}
