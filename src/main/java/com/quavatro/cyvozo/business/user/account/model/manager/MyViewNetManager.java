/*
 * Builds the requests behind MyViewDataManager. Each method fills a param object, pairs it with an
 * ObjectResponse typed to the expected model for parsing, and sends both through the static
 * HttpRequester. The task-count and red-dot queries are sent as POST; the red-dot click, channel
 * auth and task-center surplus requests use GET. The first three methods pass an optional
 * HttpCallback straight through, and the last two pass null. The channel-auth and surplus params
 * are declared here, and their ApiEndpoint annotation supplies the endpoint name and URL builder.
 */
package com.quavatro.cyvozo.business.user.account.model.manager;

import com.quavatro.cyvozo.business.user.account.entity.ChannelAuthEntity;
import com.quavatro.cyvozo.business.user.account.entity.InkeTaskResultModel;
import com.quavatro.cyvozo.business.user.account.entity.RedDotParamEntity;
import com.quavatro.cyvozo.business.user.account.entity.RedDotResult;
import com.quavatro.cyvozo.business.user.account.entity.TaskCenterSurplusModel;
import com.quavatro.cyvozo.business.user.account.model.req.ReqInkeTaskNumParam;
import com.quavatro.cyvozo.business.user.account.model.req.ReqRedDotParam;
import com.quavatro.cyvozo.business.user.account.model.req.ReqUpClickDotParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class MyViewNetManager {

    /**
     * These must stay compile-time constants because the ApiEndpoint annotations below reference
     * them.
     */
    private static final String CHANNEL_AUTH = "CHANNEL_AUTH";
    private static final String TASK_COMPLETE = "TASK_COMPLETE";
    private static final String TAG = MyViewNetManager.class.getSimpleName();

    /**
     * callback may be null, which is what MyViewDataManager passes; the Observable is returned
     * either way.
     */
    static Observable<ObjectResponse<InkeTaskResultModel>> reqInkeTaskNum(HttpCallback<ObjectResponse<InkeTaskResultModel>> callback) {
        ReqInkeTaskNumParam param = new ReqInkeTaskNumParam();
        ObjectResponse<InkeTaskResultModel> rspInkeDefault = new ObjectResponse(InkeTaskResultModel.class);
        return HttpRequester.requestPost(param, rspInkeDefault, callback, (byte) 0);
    }

    static Observable<ObjectResponse<BaseModel>> upClickRedDot(HttpCallback<ObjectResponse<BaseModel>> callback,int buzId) {
        ReqUpClickDotParam param = new ReqUpClickDotParam();
        // Reports a click on a single red dot. pt_ver 0 and entry_id 1 are fixed, and only buz_id
        // varies with the caller.
        param.pt_ver = 0;
        param.buz_id = buzId;
        param.entry_id = 1;
        ObjectResponse<BaseModel> rspInkeDefault = new ObjectResponse(BaseModel.class);
        return HttpRequester.requestGet(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * Queries red-dot state for two fixed entries, business ids 1001 and 1002, both under entry 1,
     * sent with pt_ver 1 and seq 0.
     */
    static Observable<ObjectResponse<RedDotResult>> reqRedDot(HttpCallback<ObjectResponse<RedDotResult>> callback) {
        ReqRedDotParam param = new ReqRedDotParam();
        param.pt_ver = 1;
        param.seq = 0;
        RedDotParamEntity entity = new RedDotParamEntity();
        entity.buz_id = 1001;
        entity.entry_id = 1;
        RedDotParamEntity entity1 = new RedDotParamEntity();
        entity1.buz_id = 1002;
        entity1.entry_id = 1;
        // Appends to the param's entries list, so ReqRedDotParam must create that list itself.
        // Entries are sent in the order 1001, then 1002.
        param.entries.add(entity);
        param.entries.add(entity1);
        ObjectResponse<RedDotResult> rspInkeDefault = new ObjectResponse(RedDotResult.class);
        return HttpRequester.requestPost(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * Carries no fields of its own; the annotation alone gives the CHANNEL_AUTH endpoint name and
     * InkeDefaultURLBuilder for the URL.
     */
    @RequestAnnotations.ApiEndpoint(name = CHANNEL_AUTH, builder = InkeDefaultURLBuilder.class)
    static class ChannelAuthParam extends ParamEntity {}

    public static Observable<ObjectResponse<ChannelAuthEntity>> getChannelAuth() {

        ChannelAuthParam authParam = new ChannelAuthParam();
        ObjectResponse<ChannelAuthEntity> inkeDefault = new ObjectResponse(ChannelAuthEntity.class);
        return HttpRequester.requestGet(authParam, inkeDefault, null, (byte) 0);

    }

    /**
     * The surplus query is bound to the TASK_COMPLETE endpoint name, with the same URL builder and
     * an empty body.
     */
    @RequestAnnotations.ApiEndpoint(name = TASK_COMPLETE, builder = InkeDefaultURLBuilder.class)
    static class TaskCenterSurplusParam extends ParamEntity {}

    public static Observable<ObjectResponse<TaskCenterSurplusModel>> getTaskCenterSurplus() {

        TaskCenterSurplusParam taskCenterSurplusParam = new TaskCenterSurplusParam();
        ObjectResponse<TaskCenterSurplusModel> inkeDefault = new ObjectResponse(TaskCenterSurplusModel.class);
        return HttpRequester.requestGet(taskCenterSurplusParam, inkeDefault, null, (byte) 0);

    }
}
