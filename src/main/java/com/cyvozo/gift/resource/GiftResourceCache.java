/*
 * Holds gift resources, label resources and their list versions in memory maps, persists each list
 * as JSON at a fixed path and reloads from that file when memory has nothing. New lists enter
 * through updateResources and updateLabelResources, which merge entries into the maps by id and
 * then write the received list to disk. getResource, getLabel and getBundle read synchronously,
 * loading a file first when the map they read is empty; observeVersion, observeLabelVersion and
 * observeResource return RxJava chains that try memory first and fall back to a file load on the
 * computation scheduler. Those chains turn a miss or an error into 0, null or a null emission
 * rather than an error.
 */
package com.cyvozo.gift.resource;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.cyvozo.gift.spine.model.SenseTimeResourcesModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.util.FileUtils2;
import com.cyvozo.gift.util.GiftResourcePaths;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 礼物资源暂存+IO
 */
public class GiftResourceCache {

    private static final String TAG = GiftResourceCache.class.getSimpleName();

    /**
     * 序列化礼物资源映射
     */
    public Map<Integer, GiftResourceModel> resourceMap = new LinkedHashMap<Integer, GiftResourceModel>();

    /**
     * Read only by getBundle in this class.
     */
    public Map<Integer, BundleResourceModel> bundleMap = new LinkedHashMap<Integer, BundleResourceModel>();
    /**
     * 序列化礼物底标资源映射
     */
    public Map<Integer, GiftLabelResourceModel> labelMap = new LinkedHashMap<Integer, GiftLabelResourceModel>();

    /**
     * 礼物资源列表版本
     */
    public volatile int version;
    /**
     * 礼物角标资源列表版本
     */
    public volatile String labelVersion;

    protected GiftResourceCache() {
    }

    /**
     * An empty map triggers a synchronous file load on the calling thread before the lookup; an id
     * that is still absent yields null.
     */
    GiftResourceModel getResource(int assetId) {
        if (resourceMap == null || resourceMap.size() == 0) {
            loadResourceFile();
        }
        return resourceMap != null ? resourceMap.get(assetId) : null;
    }

    /**
     * Copies values under the same lock as putResources, in first-insertion order: re-putting an
     * existing id replaces its value but keeps its place.
     */
    public synchronized List<GiftResourceModel> getResourceList() {
        List<GiftResourceModel> giftResourceModelList = new ArrayList<>();
        for (Map.Entry<Integer, GiftResourceModel> entry : resourceMap.entrySet())
        {
            giftResourceModelList.add(entry.getValue());
        }
        return giftResourceModelList;
    }

    /**
     * 读取版本号
     *
     * @return 礼物资源列表版本
     */
    Observable<Integer> observeVersion() {
        // 读取本地文件，失败会返回0
        Observable<Integer> formFileObs = Observable.fromCallable(new Func0<Integer>() {
            @Override
            public Integer call() {
                // Because first() stops at the in-memory value when it is non-zero, this callable,
                // including the spine directory move, runs only when memory holds version 0.
                GiftResourceManager2.getInstance().moveSpineResourceDir();// 移动spine目录
                loadResourceFile();
                return version;
            }
        }).subscribeOn(Schedulers.computation());

        // 第一个非0的返回成功结果
        return Observable.concat(Observable.just(version), formFileObs)
                .first(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer version) {
                        // The memory value is captured when observeVersion is called, not at
                        // subscription; e.g. version 5 there emits 5 and never touches the file.
                        return version != 0;
                    }
                }).onErrorReturn(new Func1<Throwable, Integer>() {
                    @Override
                    public Integer call(Throwable throwable) {
                        // Reached when memory and file both give 0, since first() then finds no
                        // match, or when the file load throws; the caller sees 0 either way.
                        return 0;
                    }
                });
    }


    /**
     * 读取角标资源列表版本号
     *
     * @return 礼物角标资源列表版本
     */
    Observable<String> observeLabelVersion() {
        // 读取本地文件，失败会返回null
        Observable<String> formFileObs = Observable.fromCallable(new Func0<String>() {
            @Override
            public String call() {
                loadLabelFile();
                return labelVersion;
            }
        }).subscribeOn(Schedulers.computation());

        // 第一个非空的返回成功结果
        return Observable.concat(Observable.just(labelVersion), formFileObs)
                .first(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String version) {
                        // Same fallback as observeVersion: a null or empty labelVersion from
                        // memory defers to loadLabelFile, and no non-empty value from either
                        // source ends as null.
                        return !TextUtils.isEmpty(version);
                    }
                }).onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        return null;
                    }
                });
    }

    int getVersion() {
        return version;
    }

    /**
     * synchronized covers only building the chain; the map reads in both sources happen later, on
     * subscription.
     */
    synchronized Observable<GiftResourceModel> observeResource(final int assetId) {
        // 从内存中读取
        Observable<GiftResourceModel> formMMObs = Observable
                .just(assetId)
                .map(new Func1<Integer, GiftResourceModel>() {
                    @Override
                    public GiftResourceModel call(Integer assetId) {
                        // An unknown id maps to null, which the first() filter skips so the file
                        // source is tried.
                        return resourceMap.get(assetId);
                    }
                });

        // 与上方一样功能的，先从本地文件加载再读取
        Observable<GiftResourceModel> formFileObs = Observable
                .just(assetId)
                .observeOn(Schedulers.computation())
                .map(new Func1<Integer, GiftResourceModel>() {
                    @Override
                    public GiftResourceModel call(Integer assetId) {
                        // Runs on the computation scheduler; it re-reads the whole file even when
                        // the map is non-empty, merging file entries over current ones.
                        loadResourceFile();
                        return resourceMap.get(assetId);
                    }
                });

        // 这里有个concat的操作，有两个Observable，一个是从本地文件拿，一个是从内存拿
        // 这样如果第一个默认的拿不到，就直接走下面的结果
        return Observable.concat(formMMObs, formFileObs)
                .first(new Func1<GiftResourceModel, Boolean>() {
                    @Override
                    public Boolean call(GiftResourceModel model) {
                        return model != null;
                    }
                })
                .onErrorReturn(new Func1<Throwable, GiftResourceModel>() {
                    @Override
                    public GiftResourceModel call(Throwable throwable) {
                        // An id found in neither place, or a load error, ends as a single null
                        // emission.
                        return null;
                    }
                });
    }

    /**
     * 更新礼物资源：包括普通礼物资源、spine、sense time等资源
     *
     * @param resources 礼物资源集合包括普通礼物、spine礼物等资源信息
     */
    @WorkerThread
    synchronized void updateResources(GiftResourceListModel resources) {
        // Entries reach the maps before the write, so an exception from writeJson leaves memory
        // already updated.
        if (resources != null) {
            putResources(resources);
            saveResourceFile(resources);
        }
    }

    /**
     * 更新礼物角标资源
     *
     * @param resources 礼物角标资源集合
     */
    @WorkerThread
    synchronized void updateLabelResources(GiftLabelResourceListModel resources) {
        if (resources != null) {
            putLabels(resources);
            saveLabelFile(resources);
        }
    }

    /**
     * 将礼物资源集合缓存起来
     *
     * @param resources 礼物资源集合
     */
    private synchronized void putResources(GiftResourceListModel resources) {
        if (resources != null) {
            // version follows the incoming list even when all four lists in it are null.
            version = resources.version;

            //给 resources 里面的赋值
            if (resources.resources != null) {
                // The four lists share one map keyed by id and are merged in this order, so an id
                // present in both resources and svga_resource ends up as the SVGA model; ids
                // absent from the new list keep their old entries.
                for (GiftResourceModel resource : resources.resources) {
                    if (resource != null) {
                        resourceMap.put(resource.id, resource);
                    }
                }
            }

            //给spine_resource里面的赋值
            if (resources.spine_resource != null) {
                for (SpineResourcesModel resource : resources.spine_resource) {
                    if (resource != null) {
                        resourceMap.put(resource.id, resource);
                    }
                }
            }

            //给sensetime_resource里面的赋值
            if (resources.sensetime_resource != null) {
                for (SenseTimeResourcesModel resource : resources.sensetime_resource) {
                    if (resource != null) {
                        resourceMap.put(resource.id, resource);
                    }
                }
            }

            //给svga_resource里面的赋值
            if (resources.svga_resource != null) {
                for (SVGAResourceModel resource : resources.svga_resource) {
                    if (resource != null) {
                        resourceMap.put(resource.id, resource);
                    }
                }
            }

        }
    }

    /**
     * 将礼物角标资源集合缓存起来
     *
     * @param resources 礼物资源集合
     */
    private synchronized void putLabels(GiftLabelResourceListModel resources) {
        if (resources != null) {
            labelVersion = resources.version;
            for (GiftLabelResourceModel resource : resources.icon_info) {
                if (resource != null) {
                    // Keyed by icon_id; a repeated id replaces the earlier label.
                    labelMap.put(resource.icon_id, resource);
                }
            }
        }
    }

    /**
     * 将礼物资源集合写到文件
     *
     * @param resources 礼物资源集合
     */
    @WorkerThread
    private synchronized void saveResourceFile(GiftResourceListModel resources) {
        // Writes the list passed in, not the merged map, so the file holds only the latest list
        // while memory may also keep ids from earlier lists.
        FileUtils2.writeJson(GiftResourcePaths.giftResourceCachePath, resources);
    }

    /**
     * 将礼物角标资源集合写到文件
     *
     * @param resources 礼物角标资源集合
     */
    @WorkerThread
    private synchronized void saveLabelFile(GiftLabelResourceListModel resources) {
        FileUtils2.writeJson(GiftResourcePaths.giftLabelResourceCachePath, resources);
    }

    /**
     * 根据id查找礼物角标资源
     *
     * @param iconId 礼物角标资源id
     */
    GiftLabelResourceModel getLabel(int iconId) {
        // Same lazy pattern as getResource, using the label file.
        if (labelMap == null || labelMap.size() == 0) {
            loadLabelFile();
        }

        return labelMap != null ? labelMap.get(iconId) : null;
    }

    BundleResourceModel getBundle(int bundleId){
        if(bundleMap == null || bundleMap.size() == 0){
            loadResourceFile();
        }
        return bundleMap != null ? bundleMap.get(bundleId) : null;
    }

    /**
     * 从文件读取礼物资源
     */
    @WorkerThread
    private synchronized void loadResourceFile() {
        // A null or empty read leaves the maps untouched; otherwise parsed entries merge over the
        // current ones through putResources.
        String responseString = FileUtils2.readFile(GiftResourcePaths.giftResourceCachePath);
        if (!TextUtils.isEmpty(responseString)) {
            GiftResourceListModel resources = JsonUtils.fromJson(responseString, GiftResourceListModel.class);
            if (resources != null) {
                putResources(resources);
            }
        }
    }

    /**
     * 从文件读取礼物角标资源
     */
    @WorkerThread
    private synchronized void loadLabelFile() {
        // Label counterpart of loadResourceFile, merging via putLabels and setting labelVersion.
        String responseString = FileUtils2.readFile(GiftResourcePaths.giftLabelResourceCachePath);
        if (!TextUtils.isEmpty(responseString)) {
            GiftLabelResourceListModel resources = JsonUtils.fromJson(responseString, GiftLabelResourceListModel.class);
            if (resources != null) {
                putLabels(resources);
            }
        }
    }
}
