/*
 * Lazily parses a service-info JSON string into a ServiceInfoModel and answers lookups from it:
 * switch configs by name, server URLs by key, the log id and the md5. Every lookup goes through
 * loadModel, which parses once and keeps the result in cachedModel. clear drops both the cache and
 * the JSON. When Preconditions.ENABLED is set, the same paths also run argument, state and result
 * checks, while the plain branches still handle a null model on their own.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ObjectUtils;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.mechanism.helper.Preconditions;
import com.quavatro.cyvozo.serviceinfo.model.ServerUrlModel;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.util.Collection;
import java.util.List;

class ServiceInfoManager2 {
    private String json;
    @VisibleForTesting
    ServiceInfoModel cachedModel = null;

    ServiceInfoManager2(String json) {
        this.json = json;
    }

    /**
     * Valid means a model exists and at least one of its two lists is non-empty. For example,
     * empty switchs with one server entry still counts as valid.
     */
    private boolean isValid(ServiceInfoModel model) {
        return model != null
                && (!CollectionUtils.isEmpty(model.switchs) || !CollectionUtils.isEmpty(model.servers));
    }

    synchronized SwitchModel getSwitch(@NonNull final String key) {
        if (Preconditions.ENABLED) {
            Preconditions.checkArgument(!TextUtils.isEmpty(key));
        }
        ServiceInfoModel serviceInfoModel = loadModel();
        if (Preconditions.ENABLED) {
            Preconditions.checkState(serviceInfoModel != null);
        }
        // Without a model, a fresh SwitchModel named after key is returned, so its default_ and
        // switch_ are both 0.
        if (serviceInfoModel == null) {
            return new SwitchModel(key);
        }
        List<SwitchModel> switchs = serviceInfoModel.switchs;
        if (Preconditions.ENABLED)
            Preconditions.checkState(!CollectionUtils.isEmpty(switchs));
        // Linear scan: if several entries share the name, the first in list order wins. No match
        // yields null, which is only warned about.
        SwitchModel result = findFirst(switchs, new Filter<SwitchModel>() {
            @Override
            public boolean matches(SwitchModel item) {
                return ObjectUtils.equal(item.name, key);
            }
        });
        Preconditions.warnIf(result == null, "没有发现和key: %s 相关的ServiceInfo 开关配置", key);
        return result;
    }

    String getLogId() {
        ServiceInfoModel serviceInfoModel = loadModel();
        if (Preconditions.ENABLED) {
            Preconditions.checkState(serviceInfoModel != null);
        }
        // Returns an empty string rather than null when nothing could be loaded.
        if (serviceInfoModel == null) {
            return "";
        }
        String logId = serviceInfoModel.logId;
        if (Preconditions.ENABLED) {
            Preconditions.checkResult(logId != null);
        }
        return logId;
    }

    /**
     * The URL that the service info gives for a key, or null when it names none.
     */
    synchronized String getServerUrl(@NonNull final String key) {
        ServiceInfoModel serviceInfoModel = loadModel();
        if (serviceInfoModel == null || serviceInfoModel.servers == null) {
            return null;
        }
        // The first server whose key equals the argument wins, and its url field is returned as
        // is.
        ServerUrlModel result = findFirst(serviceInfoModel.servers, new Filter<ServerUrlModel>() {
            @Override
            public boolean matches(ServerUrlModel item) {
                return ObjectUtils.equal(item.key, key);
            }
        });
        return result == null ? null : result.url;
    }

    synchronized String getMd5() {
        ServiceInfoModel serviceInfoModel = loadModel();
        return serviceInfoModel == null ? "" : serviceInfoModel.md5;
    }

    @VisibleForTesting
    synchronized ServiceInfoModel loadModel() {
        if (Preconditions.ENABLED && cachedModel != null) {
            Preconditions.checkState(isValid(cachedModel));
        }
        // Parses only while the cache is null, so a parse that yields null is tried again on the
        // next call instead of being cached.
        if (cachedModel == null) {
            cachedModel = ServiceInfoJsonHelper.parseServiceInfo(json);
        }
        if (Preconditions.ENABLED) {
            Preconditions.checkResult(cachedModel != null);
            Preconditions.checkResult(isValid(cachedModel));
        }
        return cachedModel;
    }


    synchronized void clear() {
        // Both fields are reset, so no later call can rebuild the earlier model, and the next
        // loadModel parses a null string.
        cachedModel = null;
        json = null;
        if (Preconditions.ENABLED) {
            ServiceInfoModel serviceInfoModel = loadModel();
            Preconditions.checkResult(serviceInfoModel != null);
        }
    }

    /**
     * Returns the first element the filter accepts, in the collection's iteration order, or null
     * when none does or the collection is empty.
     */
    @VisibleForTesting
    static <T> T findFirst(@NonNull Collection<T> collection, Filter<T> filter) {
        for (T item : collection) {
            if (filter.matches(item)) {
                return item;
            }
        }
        return null;
    }

    interface Filter<T> {
        boolean matches(T item);
    }
}
