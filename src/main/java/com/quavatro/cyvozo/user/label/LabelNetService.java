/*
 * Singleton that builds label request parameters, sends them through HttpRequester and exposes the
 * results as Observables, and that also loads the label config. Config reaches listeners by two
 * paths. loadCachedConfig reads the JSON cache on the IO executor and posts a LabelConfigEvent, or
 * falls back to fetchLabelConfig(true) when nothing usable is cached. fetchLabelConfig posts the
 * event only when asked to and always writes a successful result back to the cache. Both config
 * paths do nothing unless the label_the_publisher switch is enabled for the user.
 */
package com.quavatro.cyvozo.user.label;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.common.helper.JsonCacheUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.cyvozo.user.label.entity.LabelConfigModel;
import com.quavatro.cyvozo.user.label.entity.LabelResultModel;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class LabelNetService {

    /**
     * The single instance is created eagerly, and the private constructor stops other code from
     * making more.
     */
    private static final LabelNetService instance = new LabelNetService();

    public static LabelNetService getInstance() {
        return instance;
    }

    private LabelNetService() {
    }

    /**
     * Copies the three ids onto a GET parameter object and passes it to HttpRequester with a new
     * ObjectResponse bound to LabelResultModel.class.
     */
    private static Observable<ObjectResponse<LabelResultModel>> requestWholeLabels(int host_uid, int gender, int viewer_uid, final HttpCallback<ObjectResponse<LabelResultModel>> callback) {
        ReqWholeLabelParam reqWholeLabelParam = new ReqWholeLabelParam();
        reqWholeLabelParam.host_uid = host_uid;
        reqWholeLabelParam.gender = gender;
        reqWholeLabelParam.viewer_uid = viewer_uid;

        ObjectResponse<LabelResultModel> rspInkeDefault = new ObjectResponse<>(LabelResultModel.class);

        return HttpRequester.requestGet(reqWholeLabelParam, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * Sent as a POST, unlike the other three requests, with the tag keys placed in label_list.
     */
    private static Observable<ObjectResponse<BaseModel>> requestTagLabels(int viewer_uid, int host_uid, String live_id, int[] label_keys, final HttpCallback<ObjectResponse<BaseModel>> callback) {
        ReqTaggingLabelParam reqTaggingLabelParam = new ReqTaggingLabelParam();
        reqTaggingLabelParam.viewer_uid = viewer_uid;
        reqTaggingLabelParam.host_uid = host_uid;
        reqTaggingLabelParam.label_list = label_keys;
        reqTaggingLabelParam.live_id = live_id;

        ObjectResponse<BaseModel> rspInkeDefault = new ObjectResponse<>(BaseModel.class);

        return HttpRequester.requestPost(reqTaggingLabelParam, rspInkeDefault, callback, (byte) 0);
    }

    private static Observable<ObjectResponse<LabelResultModel>> requestUserLabels(int host_uid, final HttpCallback<ObjectResponse<LabelResultModel>> callback) {
        ReqUserLabelParam reqUserLabelParam = new ReqUserLabelParam();
        reqUserLabelParam.host_uid = host_uid;

        ObjectResponse<LabelResultModel> rspInkeDefault = new ObjectResponse<>(LabelResultModel.class);

        return HttpRequester.requestGet(reqUserLabelParam, rspInkeDefault, callback, (byte) 1);
    }

    private static Observable<ObjectResponse<LabelConfigModel>> requestLabelConfig(HttpCallback<ObjectResponse<LabelConfigModel>> callback) {
        ObjectResponse<LabelConfigModel> rspInkeDefault = new ObjectResponse<>(LabelConfigModel.class);
        return HttpRequester.requestGet(new ReqLabelConfigParam(), rspInkeDefault, callback, (byte) 0);
    }

    /**
     * The public wrappers pass no HttpCallback, which leaves the returned Observable as the way to
     * get the result.
     */
    public Observable<ObjectResponse<LabelResultModel>> getWholeLabels(int host_uid, int gender, int viewer_uid) {
        return requestWholeLabels(host_uid, gender, viewer_uid, null);
    }

    public Observable<ObjectResponse<BaseModel>> tagUserLabels(int viewer_uid, int host_uid, String live_id, int[] label_keys) {
        return requestTagLabels(viewer_uid, host_uid, live_id, label_keys, null);
    }

    public Observable<ObjectResponse<LabelResultModel>> getUserLabels(int host_uid) {
        return requestUserLabels(host_uid, null);
    }

    /**
     * needCallback decides whether listeners get a LabelConfigEvent; the model is cached either
     * way, so a later loadCachedConfig can post it without a network call.
     */
    public void fetchLabelConfig(final boolean needCallback) {
        if (isLabelEnabled()) {
            // Delivery moves to the computation scheduler, so the event is posted and the cache
            // written off the main thread.
            requestLabelConfig(null).observeOn(Schedulers.computation()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable error) {

                }

                @Override
                public void onNext(Object respObject) {
                    handleConfig((ObjectResponse<LabelConfigModel>) respObject);
                }

                public void handleConfig(ObjectResponse<LabelConfigModel> rsp) {
                    if (rsp.isSuccess() && rsp.getData() != null) {
                        LabelConfigModel model = rsp.getData();
                        if (needCallback) {
                            // The event goes out before the cache write, so subscribers receive
                            // the model first.
                            EventBus.getDefault().post(new LabelConfigEvent(model));
                        }
                        JsonCacheUtils.save(JsonCacheUtils.getLabelConfigKey(), model);
                    }
                }
            });
        }
    }

    /**
     * The cache read runs on the RxExecutors IO pool rather than on the calling thread.
     */
    public void loadCachedConfig() {
        if (isLabelEnabled()) {
            RxExecutors.Io.submit(new Runnable() {
                @Override
                public void run() {
                    Object deserialize = JsonCacheUtils.load(JsonCacheUtils.getLabelConfigKey(), LabelConfigModel.class);
                    // A null result or one that is not a LabelConfigModel falls back to a network
                    // fetch with needCallback true, so subscribers still get an event once that
                    // request succeeds.
                    if (deserialize != null && deserialize instanceof LabelConfigModel) {
                        LabelConfigModel model = (LabelConfigModel) deserialize;
                        EventBus.getDefault().post(new LabelConfigEvent(model));
                    } else {
                        fetchLabelConfig(true);
                    }
                }
            });
        }
    }

    /**
     * Reads a per-user server switch; both config methods check it first and skip all work when it
     * is off.
     */
    private boolean isLabelEnabled() {
        return ServiceInfoManager.getInstance().isSwitchEnabledForUser("label_the_publisher");
    }

    /**
     * Parameter object for the full label list, used by the GET in requestWholeLabels.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "USER_FETCH_LABELS", urlBuilder = InkeDefaultURLBuilder.class)
    public static class ReqWholeLabelParam extends ParamEntity {

        public int host_uid;

        public int gender;

        public int viewer_uid;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "USER_TOP_LABELS", urlBuilder = InkeDefaultURLBuilder.class)
    public static class ReqUserLabelParam extends ParamEntity {
        public int host_uid;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "USER_TAG_LABEL", urlBuilder = InkeDefaultURLBuilder.class)
    public static class ReqTaggingLabelParam extends ParamEntity {

        public int host_uid;

        public int[] label_list;

        public String live_id;

        public int viewer_uid;
    }

    /**
     * Has no fields of its own and carries only the endpoint annotation.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "USER_LABEL_TIME", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqLabelConfigParam extends ParamEntity {

    }

}
