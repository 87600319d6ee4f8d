/*
 * Holds verification badges keyed by id in a SparseArray, filled from a server list whose last
 * accepted copy is persisted in a CachedValue. ensureLoaded sends a request only while the array
 * is empty, passing the cached version. applyListModel reuses the cached list when the server
 * fails, returns no resources or repeats the cached version, and otherwise saves the new list and
 * loads it. The SparseArray also serves as the lock for lookups and for the updates made by this
 * class's callback.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.common.audio.DataConverter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.store.CachedValue;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.ArrayList;

/**
 * 认证列表
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VerifiedModelStore {

    private final SparseArray<VerifiedModel> levels = new SparseArray<>();
    private final CachedValue<VerifiedListModel> listCache = new CachedValue<>(DataConverter.getDefault(), VerifiedListModel.class);

    private final HttpCallback<BeanResponse<VerifiedListModel>> resourceCallback = new HttpCallback<BeanResponse<VerifiedListModel>>() {
        @Override
        public void onSuccess(BeanResponse<VerifiedListModel> rsp) {
            // Data is not checked here; a null result reaches applyListModel, which then loads the
            // cached list.
            if (rsp != null && rsp.isSuccess()) {
                synchronized (levels) {
                    applyListModel(rsp.getData());
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            synchronized (levels) {
                // Passing null makes applyListModel fall back to the cached list.
                applyListModel(null);
            }
        }
    };

    /**
     * Asks the server for the list when none is loaded yet, sending the cached version.
     */
    public void ensureLoaded() {
        synchronized (levels) {
            // Only loaded entries count, so calls made before the first response arrives each send
            // another request.
            if (levels.size() > 0) {
                return;
            }
        }
        RequestVerifiedResourceParam param = new RequestVerifiedResourceParam();
        // 0 when nothing is cached.
        param.version = String.valueOf(getCachedVersion(listCache.getValue()));
        param.scale = String.valueOf(3);
        HttpRequests.send(param, new BeanResponse<>(VerifiedListModel.class), resourceCallback, (byte) 0).subscribe();
    }

    /**
     * The verification badge of verifiedType, or null while it is not loaded.
     */
    @Nullable
    public VerifiedModel getVerifiedModel(int verifiedType) {
        synchronized (levels) {
            return levels.get(verifiedType);
        }
    }

    /**
     * Package-private so VerifiedListCallback can call it; the callbacks in this class hold the
     * levels lock around it.
     */
    void applyListModel(VerifiedListModel listModel) {

        if (listModel == null || CollectionUtils.isEmpty(listModel.resources)) {
            VerifiedListModel cached = listCache.getValue();
            if (cached != null) {
                storeResources(cached.resources);
            }
        } else {
            VerifiedListModel cache = listCache.getValue();
            IKLog.debug("update verify res,服务端版本号：" + listModel.version + "  本地缓存版本号：" + getCachedVersion(cache));
            // Example: server version 3 and cached 3 loads the cached resources; server 4 and
            // cached 3 saves the new list, then loads it.
            if (cache != null && listModel.version == cache.version) {
                storeResources(cache.resources);
            } else {
                listCache.setValue(listModel);
                storeResources(listModel.resources);
            }
        }
    }

    /**
     * Adds or overwrites entries by id and never removes any, so an id missing from a newer list
     * keeps its earlier model.
     */
    private void storeResources(ArrayList<VerifiedModel> models) {
        if (!CollectionUtils.isEmpty(models)) {
            for (VerifiedModel model : models) {
                levels.put(model.id, model);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private int getCachedVersion(@Nullable VerifiedListModel cached) {
        return cached != null ? cached.version : 0;
    }

    static class VerifiedListModel extends BaseModel {
        private static final long serialVersionUID = 1L;

        public int version;
        public ArrayList<VerifiedModel> resources;

        private VerifiedListModel() {
        }
    }

    @URLBuilder.RequestConfig(name = "VERIFIED_RESOURCE", builder = InkeDefaultURLBuilder.class)
    private static class RequestVerifiedResourceParam extends ParamEntity {
        public String version;  //资源版本号
        public String scale;    //资源尺寸规格
    }
}
