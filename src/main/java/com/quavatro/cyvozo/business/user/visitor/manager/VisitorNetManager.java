/*
 * Builds the two visitor requests: a POST that logs in as a visitor and a GET that reads the
 * configured range of visitor user IDs. Each method fills a parameter object whose class
 * annotation names the endpoint and URL builder, pairs it with a response typed to the expected
 * model, and returns the Observable from HttpRequester.
 */
package com.quavatro.cyvozo.business.user.visitor.manager;

import com.quavatro.cyvozo.business.user.visitor.entity.VisitorEntity;
import com.quavatro.cyvozo.business.user.visitor.entity.VisitorIdRangeEntity;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.smid.DeviceIdManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class VisitorNetManager {

    public static Observable<ObjectResponse<VisitorEntity>> requestVisitorInfo() {

        ReqVisitorInfoParam param = new ReqVisitorInfoParam();
        // The secret ties the request to this device and app: it is the MD5 of "visitor_login#",
        // the device smid, "#" and the app key, joined in that order.
        String key = "visitor_login#"
                .concat(DeviceIdManager.getInstance().fetchSmid())
                .concat("#")
                .concat(AppConfig.getAppKey());

        param.secret = Md5Utils.md5OfString(key);

        ObjectResponse<VisitorEntity> response = new ObjectResponse<>(VisitorEntity.class);
        return HttpRequester.requestPost(param, response, null, (byte) 1);
    }

    public static Observable<ObjectResponse<VisitorIdRangeEntity>> requestVisitorRange() {
        ReqVisitorRangeParam param = new ReqVisitorRangeParam();
        // This key selects the raw config entry to fetch; its body is parsed as
        // VisitorIdRangeEntity, whose isVisitor() tests an ID against it.
        String key = new String("vistor_uid_range");
        param.key = key;
        ObjectResponse<VisitorIdRangeEntity> response = new ObjectResponse<>(VisitorIdRangeEntity.class);
        return HttpRequester.requestGet(param, response, null, (byte) 0);
    }


    @RequestAnnotations.ApiEndpoint(path = "USER_ACCOUT_VISITOR_LOGIN", builder = InkeURLBuilder.class, encrypt = true)
    private static class ReqVisitorInfoParam extends ParamEntity {
        public String secret;
    }

    @RequestAnnotations.ApiEndpoint(path = "APPCONFIG_GET_RAW", builder = InkeURLBuilder.class, encrypt = true)
    private static class ReqVisitorRangeParam extends ParamEntity {
        public String key;
    }
}
