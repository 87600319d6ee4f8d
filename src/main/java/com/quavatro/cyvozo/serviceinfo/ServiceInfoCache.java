/*
 * Keeps one service-info model in memory, backed by a daily record that stores it as JSON.
 * getCachedModel parses the stored text on first use and keeps the result until clear drops it.
 * update skips writing when the incoming md5 matches the cached one. Otherwise it merges the two
 * models and saves the result to both memory and storage. The lookups find switches by name and
 * server URLs by key, and return a default when no model is loaded. Most entry points synchronize
 * on the instance, and getServerUrl, getLogId and getMd5 reach shared state only through the
 * synchronized getCachedModel.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.quavatro.cyvozo.base.utils.HashUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.serviceinfo.model.ServerUrlModel;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 对ServiceInfo的读取和缓存进行封装
 */
class ServiceInfoCache {

    /**
     * Stays null until getCachedModel parses storage or saveModel assigns it, and clear sets it
     * back to null so the next read parses storage again.
     */
    @VisibleForTesting
    ServiceInfoModel model = null;

    /**
     * Holds the JSON text: read() feeds ServiceInfoJsonHelper.parseServiceInfo and write()
     * receives ServiceInfoJsonHelper.toJson.
     */
    private final LocalCacheFactory.DailyRecord cache;

    ServiceInfoCache(@NonNull LocalCacheFactory.DailyRecord cache) {
        this.cache = cache;
    }

    /**
     * True only for a non-null model with at least one non-empty list, e.g. no switches but one
     * server gives true, while both lists empty gives false.
     */
    private boolean hasContent(ServiceInfoModel model) {
        return model != null
                && (!CollectionUtils.isEmpty(model.switchs)
                || !CollectionUtils.isEmpty(model.servers));
    }

    /**
     * 更新cache中的数据
     */
    synchronized void update(@NonNull ServiceInfoModel currentModel) {
        if (Contracts.debugEnabled) {
            Contracts.assertCondition(currentModel != null);
        }

        // May parse storage if nothing is in memory yet, and is null when nothing could be parsed.
        ServiceInfoModel oldModel = getCachedModel();
        if (Contracts.debugEnabled) {
            Contracts.assertCondition(oldModel != null);
        }

        // With no old model this is false, so merge returns the incoming model unchanged and it is
        // saved as-is.
        final boolean isContentIdentity = oldModel != null
                && HashUtils.equal(oldModel.md5, currentModel.md5);
        if (!isContentIdentity) {
            ServiceInfoModel mergedModel = merge(oldModel, currentModel);
            if (Contracts.debugEnabled) {
                Contracts.assertState(mergedModel != null);
                Contracts.assertState(hasContent(mergedModel));

                Contracts.assertState(HashUtils.equal(currentModel.md5, mergedModel.md5));
                Contracts.assertState(HashUtils.equal(currentModel.logId, mergedModel.logId));

                Contracts.assertState(mergedModel.switchs.containsAll(currentModel.switchs));
                Contracts.assertState(mergedModel.servers.containsAll(currentModel.servers));
            }

            // Runs only when the content hash differs, so repeated identical updates cause no
            // storage write.
            saveModel(mergedModel);

            if (Contracts.debugEnabled) {
                final ServiceInfoModel newModel = getCachedModel();
                Contracts.assertValid(hasContent(newModel));
                Contracts.assertValid(HashUtils.equal(mergedModel, newModel));
            }
        }
    }

    /**
     * Entries from the current model take precedence, and old entries survive only when their key
     * or name is absent. With an existing old model, both of currentModel's lists must be non-null
     * for the ArrayList copies.
     */
    private ServiceInfoModel merge(ServiceInfoModel oldModel,
                                   @NonNull ServiceInfoModel currentModel) {
        if (oldModel != null) {
            final ServiceInfoModel newModel = new ServiceInfoModel();
            newModel.md5 = currentModel.md5;
            newModel.logId = currentModel.logId;

            // Example: current keys [a,b] and old keys [b,c] give [a, b from current, c from old].
            // Because the list grows inside the loop, a key repeated in the old list is appended
            // only once.
            newModel.servers = new ArrayList<ServerUrlModel>(currentModel.servers);
            if (!CollectionUtils.isEmpty(oldModel.servers)) {
                for (final ServerUrlModel s : oldModel.servers) {
                    final boolean contains = findFirst(newModel.servers, new Predicate<ServerUrlModel>() {
                        public boolean apply(ServerUrlModel serverUrlModel) {
                            return HashUtils.equal(serverUrlModel.key, s.key);
                        }
                    }) != null;
                    if (!contains) {
                        newModel.servers.add(s);
                    }
                }
            }

            // Switches merge the same way as servers, matched by name instead of key.
            newModel.switchs = new ArrayList<SwitchModel>(currentModel.switchs);
            if (!CollectionUtils.isEmpty(oldModel.switchs)) {
                for (final SwitchModel oldSwitch : oldModel.switchs) {
                    final boolean contains = findFirst(newModel.switchs, new Predicate<SwitchModel>() {
                        public boolean apply(SwitchModel model) {
                            return HashUtils.equal(model.name, oldSwitch.name);
                        }
                    }) != null;
                    if (!contains) {
                        newModel.switchs.add(oldSwitch);
                    }
                }
            }

            // Returns the merged copy, while the caller's model object is left untouched.
            currentModel = newModel;
        }

        return currentModel;
    }

    /**
     * With no cached model this returns a new SwitchModel built from the key. Otherwise it returns
     * the first switch with that name, or null when none matches.
     */
    synchronized SwitchModel getSwitch(@NonNull final String key) {
        if (Contracts.debugEnabled) {
            Contracts.assertCondition(!TextUtils.isEmpty(key));
        }

        SwitchModel switchModel;
        ServiceInfoModel cachedModel = getCachedModel();
        if (Contracts.debugEnabled) {
            Contracts.assertState(cachedModel != null);
        }
        if (cachedModel == null) {
            switchModel = new SwitchModel(key);
        } else {
            List<SwitchModel> switchList = cachedModel.switchs;
            if (Contracts.debugEnabled) {
                Contracts.assertState(!CollectionUtils.isEmpty(switchList));
            }
            switchModel = findFirst(switchList, new Predicate<SwitchModel>() {
                public boolean apply(SwitchModel model) {
                    return HashUtils.equal(model.name, key);
                }
            });
            // Only warns here, so the method still returns null for an unknown key.
            Contracts.warnIf(switchModel == null, "没有发现和key: %s 相关的ServiceInfo 开关配置", key);
        }

        return switchModel;
    }

    /**
     * Returns "" both when no model is loaded and when no server has the key, otherwise the url of
     * the first match.
     */
    String getServerUrl(@NonNull final String key) {
        if (Contracts.debugEnabled) {
            Contracts.assertCondition(!TextUtils.isEmpty(key));
        }

        String url;
        final ServiceInfoModel cachedModel = getCachedModel();
        if (Contracts.debugEnabled) {
            Contracts.assertState(cachedModel != null);
        }

        if (cachedModel == null) {
            url = "";
        } else {
            final List<ServerUrlModel> servers = cachedModel.servers;
            final ServerUrlModel s = findFirst(servers, new Predicate<ServerUrlModel>() {
                public boolean apply(ServerUrlModel model) {
                    return HashUtils.equal(model.key, key);
                }
            });
            Contracts.warnIf(s == null, "没有发现和key: %s 相关的ServiceInfo url配置", key);
            url = s == null ? "" : s.url;
        }

        return url;
    }

    /**
     * Gives "" when no model is loaded, otherwise the stored logId as it is.
     */
    String getLogId() {
        ServiceInfoModel serviceInfoModel = getCachedModel();
        if (Contracts.debugEnabled) {
            Contracts.assertState(serviceInfoModel != null);
        }
        String logId;
        if (serviceInfoModel == null) {
            logId = "";
        } else {
            logId = serviceInfoModel.logId;
            if (Contracts.debugEnabled) {
                Contracts.assertValid(logId != null);
            }
        }

        return logId;
    }

    /**
     * Gives "" when no model is loaded, otherwise the stored md5 that update compares against.
     */
    String getMd5() {
        ServiceInfoModel serviceInfoModel = getCachedModel();
        if (Contracts.debugEnabled) {
            Contracts.assertState(serviceInfoModel != null);
        }
        String md5;
        if (serviceInfoModel == null) {
            md5 = "";
        } else {
            md5 = serviceInfoModel.md5;
            if (Contracts.debugEnabled) {
                Contracts.assertValid(!TextUtils.isEmpty(md5));
            }
        }

        return md5;
    }

    /**
     * Parses storage only while the field is null, so a failed parse is retried on the next call,
     * and a successful one is reused until clear.
     */
    @VisibleForTesting
    synchronized ServiceInfoModel getCachedModel() {
        if (Contracts.debugEnabled && model != null) {
            Contracts.assertState(hasContent(model));
        }
        if (model == null) {
            model = ServiceInfoJsonHelper.parseServiceInfo(cache.read());
        }

        if (Contracts.debugEnabled) {
            Contracts.assertValid(model != null);
            Contracts.assertValid(hasContent(model));
        }
        return model;
    }

    /**
     * Both layers are dropped, so a later read cannot bring back the old data. In debug builds the
     * check reloads the model from the emptied storage right away.
     */
    synchronized void clear() {
        model = null;
        cache.clear();

        if (Contracts.debugEnabled) {
            final ServiceInfoModel newModel = getCachedModel();
            Contracts.assertValid(newModel != null);
        }
    }

    /**
     * Memory is set before the write, and both happen under the same lock, so readers on this
     * instance never see a partial swap.
     */
    private synchronized void saveModel(@NonNull ServiceInfoModel modelToSave) {
        model = modelToSave;
        cache.write(ServiceInfoJsonHelper.toJson(model));
    }

    /**
     * Scans in iteration order and returns the first match, or null for an empty collection or no
     * match. The collection itself must not be null.
     */
    @VisibleForTesting
    static <T> T findFirst(@NonNull Collection<T> col, Predicate<T> equalsTo) {
        Iterator<T> iterator = col.iterator();
        while (iterator.hasNext()) {
            T value = iterator.next();
            if (equalsTo.apply(value)) {
                return value;
            }
        }
        return null;
    }
}
