/*
 * Keeps an in-memory map from level number to RankLevelModel, filled from a server list whose last
 * accepted copy is persisted in a CachedValue. Each request sends the cached list's version, or 0
 * when nothing is cached. The callback reuses the cached list when the server returns no resources
 * or the same version, and otherwise saves the new list and loads it. getRankLevel issues a
 * request while the map is empty, then returns whatever the map holds once that call returns,
 * which may still be null. Every map read and write goes through one lock object.
 */
package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.common.audio.DataConverter;
import com.quavatro.cyvozo.common.collect.FluentIterable;
import com.quavatro.cyvozo.common.collect.Iterables;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.store.CachedValue;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * 存储等级身份图片的Resource信息
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RankLevelStore {

    /**
     * Requests the list every time, even when levels are already loaded.
     */
    @WorkerThread
    public void refresh() {
        requestResources();
    }

    private void requestResources() {
        RankLevelListModel cachedList = listCache.getValue();
        // With no cached list the request carries version 0.
        int cachedVersion = getCachedVersion(cachedList);
        sendRankRequest(resourceCallback, cachedVersion);
    }

    private int getCachedVersion(RankLevelListModel cachedList) {
        int cachedVersion = cachedList != null ? cachedList.version : 0;
        return cachedVersion;
    }

    private final Map<Integer, RankLevelModel> levels = new HashMap<>();
    private final Object lock = new Object();

    @Nullable
    public RankLevelModel getRankLevel(int rankLevel) {
        boolean isEmpty;
        final Map<Integer, RankLevelModel> levels = this.levels;
        // The emptiness check and the lookup use separate lock blocks, so the request is sent
        // without holding the lock.
        synchronized (lock) {
            isEmpty = levels.isEmpty();
        }
        if (isEmpty) {
            requestResources();
        }

        synchronized (lock) {
            return levels.get(rankLevel);
        }
    }

    private final CachedValue<RankLevelListModel> listCache = new CachedValue<>(DataConverter.getDefault(), RankLevelListModel.class);

    private final HttpCallback<BeanResponse<RankLevelListModel>> resourceCallback = new HttpCallback<BeanResponse<RankLevelListModel>>() {
        @Override
        public void onSuccess(BeanResponse<RankLevelListModel> rsp) {
            // Only a successful response with data is acted on; anything else leaves the map
            // unchanged.
            boolean valid = rsp != null && rsp.isSuccess() && rsp.getData() != null;

            if (valid) {
                RankLevelListModel model = rsp.getData();
                // An empty resources list falls back to the cached list rather than clearing
                // anything.
                if (CollectionUtils.isEmpty(model.resources)) {
                    RankLevelListModel cache = listCache.getValue();
                    if (cache != null) {
                        loadLevels(cache);
                    }
                } else {
                    applyListModel(model);
                }
            }
        }

        // On failure the cached list, if any, is loaded. While the map stays empty, each
        // getRankLevel call issues a new request.
        @Override
        public void onFail(int 错误码, String msg) {
            loadLevels(listCache.getValue());
        }
    };

    private void applyListModel(@NonNull RankLevelListModel model) {

        if (CollectionUtils.isEmpty(model.resources)) {
            RankLevelListModel cache = listCache.getValue();
            if (cache != null) {
                loadLevels(cache);
            }
        } else {
            RankLevelListModel cache = listCache.getValue();
            IKLog.debug("update level res,服务端版本号：" + model.version + "  本地缓存版本号：" + getCachedVersion(cache));
            // Example: server version 5 and cached 5 loads the cached copy without saving; server
            // 6 and cached 5 saves the new model, then loads it.
            if (cache != null && model.version == cache.version) {
                loadLevels(cache);
            } else {
                listCache.setValue(model);
                loadLevels(model);
            }
        }
    }

    /**
     * Entries are added or overwritten by level number and the map is never cleared here, so a
     * level missing from a newer list keeps its earlier model.
     */
    private void loadLevels(RankLevelListModel listModel) {
        if (listModel == null || CollectionUtils.isEmpty(listModel.resources)) {
            return;
        }

        // Null entries in the list are skipped.
        FluentIterable.from(listModel.resources)
                .filter(Iterables.<RankLevelModel>notNull())
                .forEach(new Action1<RankLevelModel>() {
                    @Override
                    public void call(RankLevelModel model) {
                        putLevel(model);
                    }

                    private void putLevel(RankLevelModel model) {
                        // Each put takes the lock on its own, so a concurrent reader can see a
                        // partly loaded list.
                        synchronized (lock) {
                            levels.put(model.level, model);
                        }
                    }
                });
    }

    /**
     * Shape persisted in listCache and parsed from the response body.
     */
    private static class RankLevelListModel extends BaseModel {
        private static final long serialVersionUID = 1L;
        public int version;
        public ArrayList<RankLevelModel> resources;
    }

    @URLBuilder.RequestConfig(name = "RANK_RESOURCE", builder = InkeDefaultURLBuilder.class)
    private static class RequestRankResourceParam extends ParamEntity {
        public String version;  //资源版本号
        public String scale;    //资源尺寸规格，目前等级身份仅用3倍图
        public int ui_version;  //ui版本号
    }

    private void sendRankRequest(final HttpCallback<BeanResponse<RankLevelListModel>> handler, int version) {
        RequestRankResourceParam param = new RequestRankResourceParam();
        // The version goes out as a decimal string, e.g. 0 becomes "0".
        param.version = String.valueOf(version);
        param.scale = String.valueOf(3);
        param.ui_version = 1;
        BeanResponse<RankLevelListModel> response = new BeanResponse<>(RankLevelListModel.class);
        // subscribe starts the request; its result is delivered to handler.
        HttpRequests.send(param, response, handler, (byte) 0).subscribe();
    }

}
