/*
 * Fetches the service hosts from a remote config endpoint and applies them to ServiceHostConfig,
 * keeping a copy in LocalStorage as a fallback. updateHosts first makes sure the URL list from
 * assets is loaded, then lengthens the timeout if no cached copy exists. It requests the config
 * under key "switch_ym" with that timeout and rejects an empty or failed response. On any error it
 * falls back to the cached hosts, and on the main thread it saves and applies the result,
 * reporting through the optional callback. The timeout is static state shared by all calls: it
 * starts at 5000 ms, is raised to 15000 ms when a check finds no cache, and nothing here lowers it
 * again.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 域名管理
 */
public class HostUpdateManager {

    /**
     * Read when each request is built, so a value raised by one call stays in effect for every
     * later call in the process, even after a cache has been written.
     */
    private static volatile AtomicLong timeoutMillis = new AtomicLong(5000);

    public static void updateHosts(final HostUpdateCallback callback) {
        // subscribeOn moves the asset load, the cache check, the request and the fallback onto an
        // io thread; only the final delivery returns to the main thread.
        ServiceHostConfig.getInstance().loadConfigAsync()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        //检测是否有缓存的域名，如果有就加快访问的速度，如果没有就是的更长一点
                        return adjustTimeoutIfUncached();
                    }
                })
                .flatMap(new Func1<Boolean, Observable<BeanResponse<HostUpdateResponseModel>>>() {
                    @Override
                    public Observable<BeanResponse<HostUpdateResponseModel>> call(Boolean aBoolean) {
                        // The timeout is read here, after adjustTimeoutIfUncached has run in the
                        // step before. A first run without a cache therefore waits up to 15000 ms,
                        // while a run with a cache waits 5000 ms.
                        return requestHostConfig()
                                .timeout(timeoutMillis.get(), TimeUnit.MILLISECONDS);//设置一下超时的时间
                    }
                })
                .map(new Func1<BeanResponse<HostUpdateResponseModel>, HostUpdateResponseModel>() {
                    @Override
                    public HostUpdateResponseModel call(BeanResponse<HostUpdateResponseModel> result) {
                        // Throwing turns a failed or empty reply into an error, so it takes the
                        // same cached-host fallback below as a timeout or network failure.
                        if (result.getData() == null || result.getData().data == null || !result.isSuccess())
                            throw new NullPointerException("网络请求失败！！！");
                        return result.getData();
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends HostUpdateResponseModel>>() {
                    @Override
                    public Observable<? extends HostUpdateResponseModel> call(Throwable throwable) {
                        //网络请求超时或失败，返回缓存的Host信息
                        HostUpdateResponseModel hostUpdateResponseModel = loadCachedHostInfo();
                        // A cached model with data stands in for the failed request; otherwise the
                        // error reaches onError and the callback's onFailure.
                        if (hostUpdateResponseModel != null && hostUpdateResponseModel.data != null) {
                            return Observable.just(hostUpdateResponseModel);
                        } else {
                            return Observable.error(new Throwable("网络请求失败或超时，并且没有缓存host信息，直接退出"));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HostUpdateResponseModel>() {
                    @Override
                    public void onNext(HostUpdateResponseModel hostUpdateResponseModel) {
                        handleResponse(hostUpdateResponseModel);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    public void handleResponse(HostUpdateResponseModel hostUpdateResponseModel) {
                        // A model without data reports failure and leaves both the stored copy and
                        // ServiceHostConfig as they were.
                        if (hostUpdateResponseModel == null || hostUpdateResponseModel.data == null) {
                            if (callback != null) {
                                callback.onFailure(new Throwable("空的Host配置信息，退出重试！"));
                            }
                        } else {
                            // Runs for cached fallbacks too, so the stored copy is rewritten and
                            // ServiceHostConfig receives the hosts before onSuccess fires.
                            saveHostInfo(hostUpdateResponseModel);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
                });
    }

    /**
     * defer postpones the cache read until subscription, so it runs on the io thread of the chain
     * rather than when updateHosts builds it.
     */
    private static Observable<Boolean> adjustTimeoutIfUncached() {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return checkCacheAndAdjust();
            }

            public Observable<Boolean> checkCacheAndAdjust() {
                HostUpdateResponseModel cacheModel = loadCachedHostInfo();
                if (cacheModel == null) {
                    // Only ever raised here; a later call that finds a cache does not set it back
                    // to 5000.
                    timeoutMillis.set(15000);
                }
                return Observable.just(true);
            }
        });
    }

    private static Observable<BeanResponse<HostUpdateResponseModel>> requestHostConfig() {
        HostUpdateParam paramEntity = new HostUpdateParam();
        // This key selects which config entry the endpoint returns.
        paramEntity.key = "switch_ym";
        return HttpRequests.send(paramEntity, new BeanResponse<HostUpdateResponseModel>(HostUpdateResponseModel.class), null, (byte) 0);
    }

    /**
     * Body of the host reply; data carries the hosts, and a null data is treated as failure
     * everywhere above.
     */
    public class HostUpdateResponseModel extends BaseModel {

        public HostUpdateResponseDataModel data;
    }

    /**
     * Each field is bound to the capitalized JSON name in its annotation, for example "TestApp" to
     * test_app.
     */
    public class HostUpdateResponseDataModel implements ProguardKeep {
        @com.google.gson.annotations.SerializedName("App")
        public String app;
        @com.google.gson.annotations.SerializedName("H5")
        public String h5;
        @com.google.gson.annotations.SerializedName("Main")
        public String _main;
        @com.google.gson.annotations.SerializedName("TestApp")
        public String test_app;
        @com.google.gson.annotations.SerializedName("TestH5")
        public String test_h5;
        @com.google.gson.annotations.SerializedName("Upload")
        public String upload;
        @com.google.gson.annotations.SerializedName("Pay")
        public String pay;

        @Override
        public String toString() {
            return "HostUpdateResponseDataModel{" +
                    "app='" + app + '\'' +
                    ", h5='" + h5 + '\'' +
                    ", _main='" + _main + '\'' +
                    ", test_app='" + test_app + '\'' +
                    ", test_h5='" + test_h5 + '\'' +
                    ", upload='" + upload + '\'' +
                    ", pay='" + pay + '\'' +
                    '}';
        }
    }

    /**
     * The request's endpoint, URL builder and cacheable flag come from this annotation rather than
     * from code in this class.
     */
    @URLBuilder.RequestConfig(
            path = "https://service.platform.example/api/appconfig/get_raw",
            builder = DefaultURLBuilder.class,
            cacheable = true)
    private static class HostUpdateParam extends ParamEntity {
        public String key;
    }

    /**
     * onSuccess fires after hosts are saved and applied. onFailure fires on an empty model, or
     * when the request fails and no cached copy exists. Both are called on the main thread.
     */
    public interface HostUpdateCallback {
        void onSuccess();

        void onFailure(Throwable throwable);
    }

    /**
     * 缓存Host相关的配置
     */
    public static void saveHostInfo(HostUpdateResponseModel model) {
        // A null model stores an empty string, which loadCachedHostInfo reads back as no cache;
        // ServiceHostConfig keeps its current hosts.
        if (model == null) {
            LocalStorage.getInstance().putString("host_info", "");
        } else {
            // model.data must be non-null here. setHosts takes the test hosts before main, so this
            // argument order differs from the field order above.
            ServiceHostConfig.getInstance().setHosts(
                    model.data.app,
                    model.data.h5,
                    model.data.test_app,
                    model.data.test_h5,
                    model.data._main,
                    model.data.upload,
                    model.data.pay);
            LocalStorage.getInstance().putString("host_info", new Gson().toJson(model));
        }
        // Persists whichever branch ran, clearing as well as saving.
        LocalStorage.getInstance().commit();
    }

    /**
     * 如果存在Host的缓存信息，读取并返回对应的
     */
    public static HostUpdateResponseModel loadCachedHostInfo() {
        // A missing entry and a cleared one both read as the empty default, so both mean no cache.
        String hostInfo = LocalStorage.getInstance().getString("host_info", "");
        if (TextUtils.isEmpty(hostInfo)) {
            return null;
        } else {
            // A malformed stored string makes Gson throw here instead of returning null.
            return new Gson().fromJson(hostInfo, HostUpdateResponseModel.class);
        }
    }
}
