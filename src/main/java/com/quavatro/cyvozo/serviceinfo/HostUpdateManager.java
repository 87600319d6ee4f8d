package com.quavatro.cyvozo.serviceinfo;

import android.text.TextUtils;

import com.google.gson.e;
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

import rx.b.f;
import rx.b.g;
import rx.c_2;
import rx.i;

/**
 * 域名管理
 */
public class HostUpdateManager {

    /**
     * Starts at 5000 ms and is raised to 15000 ms when no host info is cached. This class never
     * lowers it again, so once raised it stays raised.
     */
    private static volatile AtomicLong timeoutMillis = new AtomicLong(5000);

    /**
     * Flow: load the URL key list, check the cache, request the host config, validate it, fall
     * back to the cached hosts on any error, then save and report. callback may be null.
     */
    public static void updateHosts(final HostUpdateCallback callback) {
        ServiceHostConfig.getInstance().loadConfigAsync()
                .b(rx.e.a_2.c())
                .d(new g<Boolean, c_2<Boolean>>() {
                    @Override
                    public c_2<Boolean> call(Boolean aBoolean) {
                        //检测是否有缓存的域名，如果有就加快访问的速度，如果没有就是的更长一点
                        return adjustTimeoutIfUncached();
                    }
                })
                .d(new g<Boolean, c_2<BeanResponse<HostUpdateResponseModel>>>() {
                    @Override
                    public c_2<BeanResponse<HostUpdateResponseModel>> call(Boolean aBoolean) {
                        return requestHostConfig();
                    }
                })
                .c(timeoutMillis.get(), TimeUnit.MILLISECONDS)//设置一下超时的时间
                .e(new g<BeanResponse<HostUpdateResponseModel>, HostUpdateResponseModel>() {
                    @Override
                    public HostUpdateResponseModel call(BeanResponse<HostUpdateResponseModel> result) {
                        // Turns an empty or unsuccessful reply into an error, so the fallback
                        // below treats it like a network failure.
                        if (result.getData() == null || result.getData().data == null || !result.isSuccess())
                            throw new NullPointerException("网络请求失败！！！");
                        return result.getData();
                    }
                })
                .f(new g<Throwable, c_2<? extends HostUpdateResponseModel>>() {
                    @Override
                    public c_2<? extends HostUpdateResponseModel> call(Throwable throwable) {
                        //网络请求超时或失败，返回缓存的Host信息
                        HostUpdateResponseModel hostUpdateResponseModel = loadCachedHostInfo();
                        // A cached model whose data is null counts as no cache, and the chain ends
                        // in onError.
                        if (hostUpdateResponseModel != null && hostUpdateResponseModel.data != null) {
                            return c_2.a(hostUpdateResponseModel);
                        } else {
                            return c_2.a(new Throwable("网络请求失败或超时，并且没有缓存host信息，直接退出"));
                        }
                    }
                })
                .a(rx.a.b.a_2.a())
                .b(new i<HostUpdateResponseModel>() {
                    @Override
                    public void onNext(HostUpdateResponseModel hostUpdateResponseModel) {
                        // A cached fallback model also arrives here and is saved again, which
                        // re-applies its hosts to ServiceHostConfig.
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
                        // Together with onError, this is the only path that reports failure to the
                        // caller.
                        if (hostUpdateResponseModel == null || hostUpdateResponseModel.data == null) {
                            if (callback != null) {
                                callback.onFailure(new Throwable("空的Host配置信息，退出重试！"));
                            }
                        } else {
                            saveHostInfo(hostUpdateResponseModel);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
                });
    }

    /**
     * Always yields true. Its only effect is raising timeoutMillis when nothing is cached.
     */
    private static c_2<Boolean> adjustTimeoutIfUncached() {
        return c_2.a(new f<c_2<Boolean>>() {
            @Override
            public c_2<Boolean> call() {
                return checkCacheAndAdjust();
            }

            public c_2<Boolean> checkCacheAndAdjust() {
                HostUpdateResponseModel cacheModel = loadCachedHostInfo();
                if (cacheModel == null) {
                    timeoutMillis.set(15000);
                }
                return c_2.a(true);
            }
        });
    }

    private static c_2<BeanResponse<HostUpdateResponseModel>> requestHostConfig() {
        HostUpdateParam paramEntity = new HostUpdateParam();
        // Config key requested from the app config endpoint. The reply is parsed as
        // HostUpdateResponseModel.
        paramEntity.key = "switch_ym";
        return HttpRequests.send(paramEntity, new BeanResponse<HostUpdateResponseModel>(HostUpdateResponseModel.class), null, (byte) 0);
    }

    public class HostUpdateResponseModel extends BaseModel {

        public HostUpdateResponseDataModel data;
    }

    /**
     * Fields map to the JSON keys named in the annotations, for example "Main" to _main.
     */
    public class HostUpdateResponseDataModel implements ProguardKeep {
        @com.google.gson.a.c(a = "App")
        public String app;
        @com.google.gson.a.c(a = "H5")
        public String h5;
        @com.google.gson.a.c(a = "Main")
        public String _main;
        @com.google.gson.a.c(a = "TestApp")
        public String test_app;
        @com.google.gson.a.c(a = "TestH5")
        public String test_h5;
        @com.google.gson.a.c(a = "Upload")
        public String upload;
        @com.google.gson.a.c(a = "Pay")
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

    @URLBuilder.RequestConfig(
            path = "https://service.platform.example/api/appconfig/get_raw",
            builder = DefaultURLBuilder.class,
            cacheable = true)
    private static class HostUpdateParam extends ParamEntity {
        public String key;
    }

    public interface HostUpdateCallback {
        void onSuccess();

        void onFailure(Throwable throwable);
    }

    /**
     * 缓存Host相关的配置
     */
    public static void saveHostInfo(HostUpdateResponseModel model) {
        // A null model clears the cache, so loadCachedHostInfo returns null afterwards. The hosts
        // already held by ServiceHostConfig are left as they are.
        if (model == null) {
            LocalStorage.getInstance().putString("host_info", "");
        } else {
            // Requires model.data to be non-null. The argument order follows setHosts, where the
            // test hosts come before _main.
            ServiceHostConfig.getInstance().setHosts(
                    model.data.app,
                    model.data.h5,
                    model.data.test_app,
                    model.data.test_h5,
                    model.data._main,
                    model.data.upload,
                    model.data.pay);
            LocalStorage.getInstance().putString("host_info", new e().a(model));
        }
        // Commits in both branches, so a clear is persisted as well as a save.
        LocalStorage.getInstance().commit();
    }

    /**
     * 如果存在Host的缓存信息，读取并返回对应的
     */
    public static HostUpdateResponseModel loadCachedHostInfo() {
        String hostInfo = LocalStorage.getInstance().getString("host_info", "");
        // An empty string is the no-cache marker that saveHostInfo(null) writes.
        if (TextUtils.isEmpty(hostInfo)) {
            return null;
        } else {
            return new e().a(hostInfo, HostUpdateResponseModel.class);
        }
    }
}
