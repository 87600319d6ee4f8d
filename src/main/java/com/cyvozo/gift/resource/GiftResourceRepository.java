/*
 * Holds gift resources and labels in memory, keyed by id, and mirrors each stored list to a JSON
 * cache file under GiftPaths. Reads check the maps first and, depending on the method, reload the
 * cache file when a map is empty or an id is missing, merging the file into the maps. Stores merge
 * the new list into the maps and write it to the file; entries are added or replaced by id, never
 * removed. Version lookups prefer the in-memory value and fall back to the file, with 0 or null
 * meaning none is known.
 */
package com.cyvozo.gift.resource;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.util.FileUtils2;
import com.cyvozo.gift.util.GiftPaths;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 礼物资源仓库类
 *
 */
public class GiftResourceRepository {

    private static final String TAG = GiftResourceRepository.class.getSimpleName();

    /**
     * Version of the last list cached, from the server or the file; fetchVersion reads 0 as no
     * version.
     */
    public volatile int version;

    /**
     * Version of the last label list cached; null or empty means none is known.
     */
    public volatile String labelVersion;

    //礼物资源池
    public Map<Integer, GiftResourceModel> resourceMap = new LinkedHashMap<>();

    //Bundle资源池
    public Map<Integer, BundleResourceModel> bundleMap = new LinkedHashMap<>();

    //Label池
    public Map<Integer, GiftLabelResourceModel> labelMap = new LinkedHashMap<>();

    protected GiftResourceRepository() {
    }

    /**
     * Loads the cache file on the calling thread only when the map is empty; a filled map missing
     * the id returns null without reading the file.
     */
    GiftResourceModel getResource(int resId) {
        if (resourceMap == null || resourceMap.size() == 0) {
            loadResourcesFromDisk();
        }
        return resourceMap == null ? null : resourceMap.get(resId);
    }

    /**
     * Copies the values in insertion order; an id stored again keeps its first position, so later
     * lists don't reorder it.
     */
    public synchronized List<GiftResourceModel> getAllResources() {
        List<GiftResourceModel> giftResourceModelList = new ArrayList<>();
        for (Map.Entry<Integer, GiftResourceModel> entry : resourceMap.entrySet()) {
            giftResourceModelList.add(entry.getValue());
        }
        return giftResourceModelList;
    }

    /**
     * Observable.just captures version when this method is called. Concat subscribes the file
     * branch only if that value is 0; the branch first moves the Spine folder, then loads the
     * cache file. Example: memory 0 and a file with version 37 give 37; memory 0 and no file make
     * first() fail, which becomes 0.
     */
    Observable<Integer> fetchVersion() {
        Observable<Integer> formFileObs = Observable.fromCallable(new Func0<Integer>() {
            @Override
            public Integer call() {
                GiftResourceManager.getInstance().migrateSpineResources();
                loadResourcesFromDisk();
                return version;
            }
        }).subscribeOn(Schedulers.io());

        return Observable.concat(Observable.just(version), formFileObs)
                .first((Func1<Integer, Boolean>) (Integer i) -> (i != 0))
                .onErrorReturn((Throwable t) -> 0);
    }

    /**
     * Same scheme for labels, with null or empty meaning unknown; if neither memory nor file gives
     * one, the result is null.
     */
    Observable<String> fetchLabelVersion() {
        Observable<String> formFileObs = Observable.fromCallable(new Func0<String>() {
            @Override
            public String call() {
                loadLabelsFromDisk();
                return labelVersion;
            }
        }).subscribeOn(Schedulers.io());

        return Observable.concat(Observable.just(labelVersion), formFileObs).
                first((String version) -> (!TextUtils.isEmpty(version))).
                onErrorReturn((Throwable t) -> null);
    }

    int getVersion() {
        return version;
    }

    /**
     * Memory lookup first; on a miss the file is reloaded on the IO scheduler and the map checked
     * again. A miss in both ends in null through first() and onErrorReturn.
     */
    synchronized Observable<GiftResourceModel> fetchResource(int giftId) {
        Observable<GiftResourceModel> formMMObs = Observable.just(giftId)
                .map((Integer integer) -> resourceMap.get(integer));

        Observable<GiftResourceModel> formFileObs = Observable.just(giftId)
                .observeOn(Schedulers.io())
                .map((Integer integer) -> {
                    loadResourcesFromDisk();
                    return resourceMap.get(integer);
                });


        return Observable.concat(formMMObs, formFileObs)
                .first((GiftResourceModel resource) -> resource != null)
                .onErrorReturn((Throwable t) -> null);
    }


    /**
     * Updates the maps before writing the file; a null list changes nothing.
     */
    @WorkerThread
    synchronized void storeResourceList(GiftResourceListModel model) {
        if (model == null) {
            return;
        }
        cacheResources(model);
        persistResources(model);
    }

    @WorkerThread
    synchronized void storeLabelList(GiftLabelResourceListModel model) {
        if (model == null) {
            return;
        }
        cacheLabels(model);

        persistLabels(model);
    }


    /**
     * Overwrites version even when the list carries 0. Plain, Spine and SVGA entries share one id
     * space, so for a repeated id the SVGA entry beats Spine, which beats plain; null entries are
     * skipped.
     */
    private synchronized void cacheResources(GiftResourceListModel model) {
        if (model == null) {
            return;
        }

        //cache version
        version = model.version;

        //cache Resources
        if (model.resources != null) {
            for (GiftResourceModel resource : model.resources) {
                if (resource == null) {
                    continue;
                }
                resourceMap.put(resource.id, resource);
            }
        }

        if (model.spine_resource != null) {
            for (SpineResourcesModel spineResource : model.spine_resource) {

                if (spineResource == null) {
                    continue;
                }
                resourceMap.put(spineResource.id, spineResource);
            }
        }

        if (model.svga_resource != null) {
            for (SVGAResourceModel svgaResource : model.svga_resource) {
                if (svgaResource == null) {
                    continue;
                }
                resourceMap.put(svgaResource.id, svgaResource);
            }
        }
    }

    /**
     * labelVersion is replaced by the list's version; each non-null icon_info entry is put under
     * its icon_id, replacing any earlier label with that id.
     */
    private synchronized void cacheLabels(GiftLabelResourceListModel model) {
        if (model == null) {
            return;
        }
        //cache version
        labelVersion = model.version;

        //cache Label
        for (GiftLabelResourceModel icon_info : model.icon_info) {
            if (icon_info == null) {
                continue;
            }
            labelMap.put(icon_info.icon_id, icon_info);
        }
    }

    @WorkerThread
    private synchronized void persistResources(GiftResourceListModel model) {
        FileUtils2.writeJson(GiftPaths.giftResourceCache, model);
    }

    @WorkerThread
    private synchronized void persistLabels(GiftLabelResourceListModel model) {
        FileUtils2.writeJson(GiftPaths.giftLabelCache, model);
    }


    /**
     * Like getResource: the label file is read only when the map is empty.
     */
    GiftLabelResourceModel getLabel(int labelId) {
        if (labelMap == null || labelMap.size() == 0) {
            loadLabelsFromDisk();
        }
        return labelMap == null ? null : labelMap.get(labelId);
    }


    BundleResourceModel getBundle(int bundleId) {
        if (bundleMap == null || bundleMap.size() == 0) {
            loadResourcesFromDisk();
        }
        return bundleMap == null ? null : bundleMap.get(bundleId);
    }


    /**
     * A missing or empty file leaves memory unchanged; otherwise the parsed list is merged in as
     * if just fetched, including its version. Since nothing is cached when the file is empty, each
     * later lookup on an empty map reads it again.
     */
    @WorkerThread
    private synchronized void loadResourcesFromDisk() {
        String giftResString = FileUtils2.readFile(GiftPaths.giftResourceCache);
        if (TextUtils.isEmpty(giftResString)) {
            return;
        }

        GiftResourceListModel giftResourceListModel = SafeJsonUtils.fromJson(giftResString, GiftResourceListModel.class);
        if (giftResourceListModel != null) {
            cacheResources(giftResourceListModel);
        }
    }

    @WorkerThread
    private synchronized void loadLabelsFromDisk() {
        String labelResString = FileUtils2.readFile(GiftPaths.giftLabelCache);
        if (TextUtils.isEmpty(labelResString)) {
            return;
        }

        GiftLabelResourceListModel giftLabelResourceListModel = SafeJsonUtils.fromJson(labelResString, GiftLabelResourceListModel.class);
        if (giftLabelResourceListModel != null) {
            cacheLabels(giftLabelResourceListModel);
        }
    }


}
