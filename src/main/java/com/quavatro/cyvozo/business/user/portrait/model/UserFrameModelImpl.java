/*
 * Sends the two head-frame HTTP requests: fetching the list of frames and choosing one as the
 * user's head frame. Each public method fills a private ParamEntity subclass and passes it to
 * HttpRequests.send. The RequestConfig annotation on that subclass names the endpoint and the URL
 * builder. A BeanResponse built from a class token parses the reply, and the caller receives it as
 * an rx Observable.
 */
package com.quavatro.cyvozo.business.user.portrait.model;

import com.quavatro.cyvozo.business.user.portrait.model.result.GetFramesResult;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class UserFrameModelImpl {
    public Observable<BeanResponse<GetFramesResult>> getFrames() {
        GetFrameParam getFrameParam = new GetFrameParam();
        // GetFrameParam declares no fields, so the request carries only what its RequestConfig
        // endpoint and builder supply.
        return HttpRequests.send(getFrameParam, new BeanResponse(GetFramesResult.class), null, (byte) 0);
    }

    public Observable<BeanResponse<BaseModel>> updateHeadFrame(int frameId) {
        UpdateUserProfileParam updateUserProfileParam = new UpdateUserProfileParam();
        // The chosen frame id is the only field set on the selection request.
        updateUserProfileParam.headframe_id = frameId;
        return HttpRequests.send(updateUserProfileParam, new BeanResponse(BaseModel.class), null, (byte) 0);
    }

    @URLBuilder.RequestConfig(builder = InkeDefaultURLBuilder.class, name = "PROFILE_HEADFRAME_SELECT")
    private static class UpdateUserProfileParam extends ParamEntity {
        /**
         * Boxed Integer, so an unset id stays null; updateHeadFrame always assigns it before
         * sending.
         */
        Integer headframe_id;
    }

    @URLBuilder.RequestConfig(builder = InkeDefaultURLBuilder.class, name = "SUBPROFILE_HEADFRAME_GET")
    private static class GetFrameParam extends ParamEntity {
    }
}
