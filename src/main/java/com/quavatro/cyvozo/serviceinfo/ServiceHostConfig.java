/*
 * Process-wide holder for the service hosts and for the key-to-URL template list read from the
 * bundled host_config.json asset. HostUpdateManager calls loadConfigAsync before a host update and
 * setHosts after one. resolveUrl then fills a template's placeholder with the current host, and
 * the getters choose test or production hosts by ChannelConfig. Until setHosts has stored a value,
 * each of the three host getters returns an empty string.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.serviceinfo.model.ServerUrlModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;

public class ServiceHostConfig {

    /**
     * The nested holder creates the instance on the first getInstance call, relying on the JVM's
     * thread-safe class initialization.
     */
    private static class Holder {
        static ServiceHostConfig instance = new ServiceHostConfig();
    }

    private ServiceHostConfig() {
    }

    public static ServiceHostConfig getInstance() {
        return Holder.instance;
    }

    /**
     * url对应的key值的列表
     */
    private List<ServerUrlModel> serverUrls = null;

    /**
     * 异步加载url的key值的列表
     */
    public Observable<Boolean> loadConfigAsync() {
        // defer runs the check when a subscriber arrives and on that subscriber's thread, which is
        // the io thread in HostUpdateManager.
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return loadIfNeeded();
            }

            public Observable<Boolean> loadIfNeeded() {
                // Once the list has loaded, later calls skip the asset. If readAsset returns an
                // empty string, Gson yields null, so the next subscription tries the asset again.
                if (serverUrls == null) {
                    loadHostConfig();
                }
                return Observable.just(true);
            }
        });
    }

    private void loadHostConfig() {
        String initialJson = readAsset("host_config.json");
        Type type = new com.google.gson.reflect.TypeToken<List<ServerUrlModel>>() {
        }.getType();
        serverUrls = new Gson().fromJson(initialJson, type);
    }

    private String appHost;
    private String h5Host;
    private String appTestHost;
    private String h5TestHost;
    private String mainHost;
    private String uploadHost;
    private String appServiceInfoHost;
    private String payHost;

    public void setHosts(String appHost, String h5Host, String appTestHost,
                         String h5TestHost, String mainHost, String uploadHost,
                         String payHost) {
        this.appHost = appHost;
        this.h5Host = h5Host;
        this.appTestHost = appTestHost;
        this.h5TestHost = h5TestHost;
        this.mainHost = mainHost;
        this.uploadHost = uploadHost;
        this.payHost = payHost;
    }

    public String resolveUrl(String apiKey) {
        // serverUrls is null until loadConfigAsync has read host_config.json; until then, or
        // without that file, no key resolves here and the service info's URLs are the only ones.
        if (serverUrls == null) {
            return null;
        }
        // The first entry whose key matches wins. Its placeholders are tested in a fixed order:
        // APP_HOST, UPLOAD_HOST, APP_SERVICE_INFO, PAYMENT_HOST. Only the first one found is
        // replaced, in every place it occurs.
        for (ServerUrlModel model : serverUrls) {
            if (TextUtils.equals(apiKey, model.key)) {
                String hostName = null;
                String hostValue = null;
                if (model.url.contains("APP_HOST")) {
                    hostName = "APP_HOST";
                    hostValue = getAppHost();
                } else if (model.url.contains("UPLOAD_HOST")) {
                    hostName = "UPLOAD_HOST";
                    hostValue = uploadHost;
                } else if (model.url.contains("APP_SERVICE_INFO")) {
                    hostName = "APP_SERVICE_INFO";
                    hostValue = appServiceInfoHost;
                } else if (model.url.contains("PAYMENT_HOST")) {
                    hostName = "PAYMENT_HOST";
                    hostValue = payHost;
                }
                // getAppHost never returns null, so an unloaded app host turns "APP_HOST/api/x"
                // into "/api/x". A null upload, payment or service-info host instead returns the
                // template with its placeholder intact.
                if (hostName != null && hostValue != null) {
                    return model.url.replace(hostName, hostValue);
                } else {
                    return model.url;
                }
            }
        }
        // Returned for an unknown key and for an empty list alike.
        return null;
    }

    /**
     * 返回H5的Host
     */
    public String getH5Host() {
        // H5 的 host 需要检查是否正确加载
        if (TextUtils.isEmpty(h5Host) || TextUtils.isEmpty(h5TestHost)) {
            return "";
        }
        // Both hosts must be non-empty even though only one is returned: with h5TestHost empty,
        // production callers also get an empty string.
        return ChannelConfig.isTestServer() ? h5TestHost : h5Host;
    }

    public String getAppHost() {
        // App 的 host 需要检查是否正确加载
        if (TextUtils.isEmpty(appHost) || TextUtils.isEmpty(appTestHost)) {
            return "";
        }
        return ChannelConfig.isTestServer() ? appTestHost : appHost;
    }

    public String getMainHost() {
        // Main 的 host 需要检查是否正确加载
        if (TextUtils.isEmpty(mainHost)) {
            return "";
        }
        return mainHost;
    }

    public String replaceH5Domain(String url) {
        if (url.contains("https://h5.app.example")) {
            url = url.replace("https://h5.app.example", getH5Host());
        }
        return url;
    }

    /**
     * Returns the whole asset as one string read with the platform default charset, or an empty
     * string if opening or reading throws an IOException.
     */
    private static String readAsset(String fileName) {
        Reader reader = null;
        try {
            InputStream is = AppContexts.getAppContext().getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            int len;
            while (-1 != (len = reader.read(buffer))) {
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return "";
    }
}
