/*
 * Builds the two new-user HTTP requests. Each empty ParamEntity subclass carries only its endpoint
 * annotation, which names the URL key and asks for the default parameters. Each method pairs one
 * of them with an ObjectResponse typed to the expected model, then hands both to
 * HttpHelper.request along with the optional callback and a zero flag byte.
 */
package com.quavatro.cyvozo.business.main.model.manager;

import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.entity.live.NewUserHotMode;
import com.quavatro.cyvozo.mechanism.http.HttpHelper;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LiveNewUserDataNetManager {

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "NEWBORN_ZONE", useDefaultParams = true)
    private static class ReqNewUserDataParam extends ParamEntity {
    }

    public static Observable<ObjectResponse<HomePageResultModel>> requestNewUserData(HttpCallback callBack) {
        ReqNewUserDataParam param = new ReqNewUserDataParam();
        ObjectResponse<HomePageResultModel> rspInkeDefault = new ObjectResponse<HomePageResultModel>(
                HomePageResultModel.class);
        return HttpHelper.request(param, rspInkeDefault, callBack, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "FIRST_SHOW", useDefaultParams = true)
    private static class ReqNewUserModeParam extends ParamEntity {
    }

    /**
     * Package-private, so only this package can call it; LiveNewUserDataManager passes a null
     * callback.
     */
    static Observable<ObjectResponse<NewUserHotMode>> requestNewUserMode(HttpCallback callback) {
        ReqNewUserModeParam param = new ReqNewUserModeParam();
        ObjectResponse<NewUserHotMode> rspInkeDefault = new ObjectResponse<NewUserHotMode>(
                NewUserHotMode.class);
        return HttpHelper.request(param, rspInkeDefault, callback, (byte) 0);
    }
}
