/*
 * Builds the two HTTP requests used for red dots, one fetching the dot configuration and one
 * reporting a click on an entry. Each returns an rx Observable of an ObjectResponse that parses
 * into the matching model class. The endpoint comes from the urlKey annotation on each param
 * class, and both requests send pt_ver 2.
 */
package com.quavatro.cyvozo.mechanism.red.dot.model;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class RedDotApi {
    private static final String TAG = RedDotApi.class.getSimpleName();

    /**
     * Sent as a POST with seq fixed at 0. RedDotModel.fetchConfig subscribes to it and rebuilds
     * the relation map from the result.
     */
    static Observable<ObjectResponse<RedDotConfig>> requestConfig() {
        RedDotConfigParam param = new RedDotConfigParam();
        param.seq = 0;
        param.pt_ver = 2;
        ObjectResponse<RedDotConfig> rsp = new ObjectResponse<RedDotConfig>(RedDotConfig.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(param, rsp, null, (byte) 0);
    }

    /**
     * Sent as a GET carrying the entry id; RedDotClickResult has no fields, so the reply body's
     * content is not used.
     */
    static Observable<ObjectResponse<RedDotClickResult>> requestClick(String entry) {
        RedDotClickedParam param = new RedDotClickedParam();
        param.pt_ver = 2;
        param.entry = entry;
        ObjectResponse<RedDotClickResult> rsp = new ObjectResponse<RedDotClickResult>(RedDotClickResult.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(param, rsp, null, (byte) 0);
    }

}
