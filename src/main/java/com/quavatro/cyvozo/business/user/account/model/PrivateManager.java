/*
 * Builds request parameters for three location-privacy calls: reading the visible and active
 * state, setting it, and getting the distance to another user. Each public method fills one
 * private nested ParamEntity subclass and passes it, with an ObjectResponse for the expected
 * model, to HttpRequester.request, then returns the resulting Observable. The ApiEndpoint
 * annotation on each nested class picks the endpoint by urlKey. No state is kept between calls.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class PrivateManager {

    private static final String TAG = PrivateManager.class.getSimpleName();

    /**
     * 获取私密可见可活跃状态
     */
    public static Observable<ObjectResponse<PrivateStateModel>> getPrivateDistanceActiveStatus(HttpCallback<ObjectResponse<PrivateStateModel>> callback) {
        // The object carries no fields, so the request is defined only by the annotation on
        // PrivateStateParam.
        PrivateStateParam param = new PrivateStateParam();

        ObjectResponse<PrivateStateModel> rsp = new ObjectResponse<>(PrivateStateModel.class);
        return HttpRequester.request(param, rsp, callback, (byte) 0);
    }

    /**
     * 设置私密可见可活跃状态
     */
    public static Observable<ObjectResponse<PrivateStateModel>> setPrivateDistanceState(int visible, int active, HttpCallback<ObjectResponse<PrivateStateModel>> callback) {
        // The setter gets the same PrivateStateModel back as the getter, so callers can read the
        // state the server now holds.
        PrivateStateSetParam param = new PrivateStateSetParam();
        // The ints are turned into strings because the parameter fields are String; for example,
        // visible 1 becomes "1".
        param.is_visible = String.valueOf(visible);
        param.is_active = String.valueOf(active);

        ObjectResponse<PrivateStateModel> rsp = new ObjectResponse<>(PrivateStateModel.class);
        return HttpRequester.request(param, rsp, callback, (byte) 0);
    }

    /**
     * 获取指定用户的距离
     */
    public static Observable<ObjectResponse<TargetDistanceModel>> getTargetDistance(String targetId, String targetLong, String targetLati, HttpCallback<ObjectResponse<TargetDistanceModel>> callback) {
        TargetDistanceParam targetDistanceParam = new TargetDistanceParam();
        // The id and coordinates are copied as given, with no parsing or range check, so a null
        // stays null.
        targetDistanceParam.tgt_uid = (targetId);
        targetDistanceParam.m_long = (targetLong);
        targetDistanceParam.m_lati = (targetLati);
        ObjectResponse<TargetDistanceModel> rsp = new ObjectResponse<>(TargetDistanceModel.class);
        return HttpRequester.request(targetDistanceParam, rsp, callback, (byte) 0);
    }

    /**
     * The urlKey on each nested class decides which endpoint its request goes to.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "GET_TARGET_DISTANCE", builder = InkeDefaultURLBuilder.class)
    private static class TargetDistanceParam extends ParamEntity {
        private String tgt_uid;
        private String m_long;
        private String m_lati;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "NEAR_SET_VISIBLE", builder = InkeDefaultURLBuilder.class)
    private static class PrivateStateSetParam extends ParamEntity {
        private String is_visible;
        private String is_active;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "NEAR_VISIBLE_STATUS", builder = InkeDefaultURLBuilder.class)
    private static class PrivateStateParam extends ParamEntity {
    }

}
