/*
 * Singleton entry point for gift resources: it fetches the gift and label lists from GiftWallApi
 * as RxJava observables, stores them through its GiftResourceRepository and answers lookups from
 * that repository's in-memory and on-disk cache. A latest-list fetch first asks the repository for
 * the known version, which may load the cache file and move the Spine folder from the cache
 * directory to the files directory, then requests the list for that version. Each accepted list is
 * cached, written to disk, and its Spine entries handed to SpineResourceManager. It also reads
 * Spine head configs and turns them into scaled avatar bitmaps for the animation.
 */
package com.cyvozo.gift.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallApi;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.spine.model.download.SpineResourceManager;
import com.cyvozo.gift.util.BitmapUtils;
import com.cyvozo.gift.util.FileUtils2;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ErrorMapper;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.SpineHeadEntity;

import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Gift资源管理器
 *
 */

public final class GiftResourceManager {

    private static final String TAG = GiftResourceManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GiftResourceManager instance;

    /**
     * Passed to SpineResourceManager.prepareResources along with the Spine entries of each stored
     * list.
     */
    private boolean forceSpineRefresh = true;

    private GiftResourceRepository repository;

    /**
     * Private, so the single instance owns one repository and every lookup shares that
     * repository's maps.
     */
    private GiftResourceManager() {
        repository = new GiftResourceRepository();
    }

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static GiftResourceManager getInstance() {
        if (instance == null) {
            synchronized (GiftResourceManager.class) {
                if (instance == null) {
                    instance = new GiftResourceManager();
                }
            }
        }
        return instance;
    }

    public int getVersion() {
        return repository.getVersion();
    }

    /**
     * May read and parse the cache file on the calling thread when the repository's map is empty;
     * returns null for an unknown id.
     */
    public GiftResourceModel getResource(int resID) {
        return repository.getResource(resID);
    }

    /**
     * The start's preload step: fetches the latest resource and label lists in the background,
     * fire and forget (a failure leaves the cached lists as they are).
     */
    public void preload() {
        fetchLatestResourceList().subscribe(new DefaultSubscriber<GiftResourceListModel>("gift resource preload"));
        fetchLatestLabelList().subscribe(new DefaultSubscriber<GiftLabelResourceListModel>("gift label preload"));
    }

    /**
     * Looked up in the repository's bundle map, reloading the resource cache file first when that
     * map is empty.
     */
    public BundleResourceModel getBundle(int bundleId) {
        return repository.getBundle(bundleId);
    }

    /**
     * Tries the repository (memory, then cache file) first; concat subscribes the fallback, which
     * downloads the list with version 0 and looks again, only if that yields no non-null model.
     * When neither gives one, first() raises an error that onErrorReturn turns into a null item,
     * so subscribers get null rather than an error. The lock only guards building the chain; the
     * work runs on subscription.
     */
    public synchronized Observable<GiftResourceModel> fetchResource(int resId) {
        return Observable.concat(
                repository.fetchResource(resId),
                fetchResourceFallback(resId))
                .first((GiftResourceModel resourceModel) -> resourceModel != null)
                .onErrorReturn((Throwable t) -> null);
    }


    /**
     * Emits nothing when the response fails the list filter, so the caller's first() then ends in
     * null.
     */
    private synchronized Observable<GiftResourceModel> fetchResourceFallback(int giftID) {
        return fetchResourceList(0)
                .flatMap((GiftResourceListModel list) -> repository.fetchResource(giftID));
    }


    /**
     * Requests the list for the given version and moves later steps to the IO scheduler. Responses
     * that failed, lack data or carry no plain resources are dropped, leaving an empty observable;
     * the rest are merged into the repository and written to disk, then their Spine entries are
     * prepared and the data is emitted.
     */
    public Observable<GiftResourceListModel> fetchResourceList(int version) {
        return GiftWallApi.fetchGiftResourceList(version)
                .observeOn(Schedulers.io())
                .filter((BeanResponse<GiftResourceListModel> resListRspInkeDefault) ->
                        resListRspInkeDefault.isSuccess() &&
                                resListRspInkeDefault.getData() != null &&
                                !CollectionUtils.isEmpty(resListRspInkeDefault.getData().resources)
                )
                .doOnNext((BeanResponse<GiftResourceListModel> resListRspInkeDefault) -> repository.storeResourceList(resListRspInkeDefault.getData()))
                .doOnNext((resListRspInkeDefault) -> {
                    if (resListRspInkeDefault.getData() != null) {
                        // Runs after the repository store in the chain, so the list is already
                        // cached and on disk when its Spine entries are handed over.
                        SpineResourceManager.getInstance().prepareResources(resListRspInkeDefault.getData().spine_resource, forceSpineRefresh);
                    }
                })
                .doOnNext((resListRspInkeDefault) -> {
                    if (resListRspInkeDefault.getData() != null) {
                    }
                })
                .map((BeanResponse<GiftResourceListModel> resListRspInkeDefault) -> resListRspInkeDefault.getData());
    }


    /**
     * Same flow as fetchResourceList for labels: a response is kept only if it succeeded and has
     * at least one icon_info entry, then it is cached, written to disk and emitted.
     */
    public Observable<GiftLabelResourceListModel> fetchLabelList(String version) {

        return GiftWallApi.fetchGiftLabelResourceList(version)
                .observeOn(Schedulers.io())
                .filter((BeanResponse<GiftLabelResourceListModel> giftResListRspInkeDefault) ->

                        giftResListRspInkeDefault.isSuccess() &&
                                giftResListRspInkeDefault.getData() != null &&
                                !CollectionUtils.isEmpty(giftResListRspInkeDefault.getData().icon_info))

                .doOnNext((giftResListRspInkeDefault) -> {

                    // Runs on the IO scheduler set by observeOn above, which suits the
                    // repository's @WorkerThread store method.
                    repository.storeLabelList(giftResListRspInkeDefault.getData());
                })
                .map((BeanResponse<GiftLabelResourceListModel> giftResListRspInkeDefault) -> giftResListRspInkeDefault.getData());
    }

    /**
     * Scans every cached resource in map order and keeps those whose type() is
     * SPINE_GIFT_RESOURCE; returns an empty list, never null, when none match. Only memory is
     * read, so the result stays empty until a list has been loaded or fetched.
     */
    public List<SpineResourcesModel> getSpineResources() {
        List<GiftResourceModel> giftResourceModels = repository.getAllResources();
        List<SpineResourcesModel> spineResourcesModels = new ArrayList<>();
        if (giftResourceModels != null) {
            for (GiftResourceModel model : giftResourceModels) {
                // The cast assumes every entry reporting the Spine type is a SpineResourcesModel.
                if (model != null && model.type() == GiftResourceModel.SPINE_GIFT_RESOURCE) {
                    spineResourcesModels.add((SpineResourcesModel) model);
                }
            }
        }
        return spineResourcesModels;
    }

    /**
     * Gets the known version from the repository (memory first, else the cache file, else 0) and
     * requests the list for it. Any error, including a failed version lookup, is mapped by
     * ErrorMapper.convertError to a null item, so subscribers such as preload see null or nothing
     * instead of an error.
     */
    public synchronized Observable<GiftResourceListModel> fetchLatestResourceList() {
        return repository
                .fetchVersion()
                .flatMap((Integer version) -> fetchResourceList(version))
                .onErrorReturn(new ErrorMapper() {
                    @Override
                    public Object convertError(Throwable throwable) {
                        return null;
                    }
                });
    }


    /**
     * Moves the spine_resource folder from the app's cache directory to its files directory. The
     * target folder is created first if missing, and the rename result is only logged; any
     * exception is printed and swallowed, so callers such as the repository's version lookup carry
     * on either way.
     */
    public void migrateSpineResources() {
        try {
            String sourcePath =
                    AppContexts.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "spine_resource";

            String targetPath =
                    AppContexts.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "spine_resource";

            File sourceFile = new File(sourcePath);
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            boolean result = sourceFile.renameTo(targetFile);

            IKLog.debug(TAG, "rename : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Label counterpart of fetchLatestResourceList: an empty or null cached label version is sent
     * as "0", and errors become a null item.
     */
    public synchronized Observable<GiftLabelResourceListModel> fetchLatestLabelList() {
        return repository
                .fetchLabelVersion()
                .flatMap((String version) -> fetchLabelList(TextUtils.isEmpty(version) ? "0" : version))
                .onErrorReturn(new ErrorMapper() {
                    @Override
                    public Object convertError(Throwable throwable) {
                        return null;
                    }
                });
    }

    public GiftLabelResourceModel getLabel(int labelId) {
        return repository.getLabel(labelId);
    }


    /**
     * Reads config.json inside the given Spine head directory and parses it into a SpineHeadModel;
     * the file work runs on the IO scheduler when subscribed.
     */
    public Observable<SpineHeadModel> fetchSpineHead(String spineHeadPath) {
        return Observable.fromCallable(new Func0<SpineHeadModel>() {
            @Override
            public SpineHeadModel call() {
                IKLog.info("cocosSpineView playSpine : getSpineHeadModel():" + spineHeadPath);
                String json = FileUtils2.readFile(spineHeadPath + File.separator + "config.json");
                return SafeJsonUtils.fromJson(json, SpineHeadModel.class);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns null, not an empty list, when the set is null or empty, so buildSpineHeadEntities
     * returns null when no head entity was built.
     */
    private List<SpineHeadEntity> toList(Set<SpineHeadEntity> spineHeadEntities) {
        List<SpineHeadEntity> headAnimBeenList = null;
        if (spineHeadEntities != null && spineHeadEntities.size() != 0) {
            headAnimBeenList = new ArrayList();
            for (SpineHeadEntity headAnimBean : spineHeadEntities) {
                headAnimBeenList.add(headAnimBean);
            }
        }
        return headAnimBeenList;
    }

    /**
     * For each non-empty texHead list in the config, entries whose id contains "_1" get the
     * creator avatar and those containing "_2" get the sender avatar, scaled to the entry's frame
     * size; an id holding both markers yields two entities. A missing avatar is replaced once by
     * the default small head drawable and reused for later entries. Entities are collected in a
     * HashSet, so the returned order need not follow the config.
     */
    public List<SpineHeadEntity> buildSpineHeadEntities(SpineHeadModel headModel, Bitmap sender, Bitmap creator) {
        Set<SpineHeadEntity> headAnimBeenSet = new HashSet<>();
        if (headModel != null && !CollectionUtils.isEmpty(headModel.param)) {
            for (SpineHeadModel.SpineTextHeadModel spineTextHeadModel : headModel.param) {
                List<SpineHeadModel.TexHeadBean> texHead = spineTextHeadModel.texHead;
                if (CollectionUtils.isEmpty(texHead) || texHead.size() == 0) {
                    continue;
                }
                for (SpineHeadModel.TexHeadBean texHeadBean : texHead) {
                    // an entry without id ends this texHead list
                    if (texHeadBean == null || texHeadBean.id == null) {
                        break;
                    }
                    if (texHeadBean.id.contains("_1")) {
                        // Decoded as ARGB_8888 and assigned to the parameter, so later "_1"
                        // entries reuse this bitmap instead of decoding again.
                        if (creator == null) {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            creator = BitmapFactory.decodeResource(AppContexts.getAppContext().getResources(), R.drawable.default_head_small, opt);
                        }
                        int width = 0;
                        int height = 0;
                        if (texHeadBean.frame != null) {
                            // w and h are parsed in turn, so if w parses and h does not, width
                            // keeps its value. Example: w "120", h "abc" gives 120 by 100 after
                            // the defaults below.
                            try {
                                width = Integer.parseInt(texHeadBean.frame.w);
                                height = Integer.parseInt(texHeadBean.frame.h);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Missing, unparsable, zero or negative sizes fall back to 100 on that
                        // side.
                        if (width <= 0) {
                            width = 100;
                        }
                        if (height <= 0) {
                            height = 100;
                        }
                        Bitmap bitmap = BitmapUtils.scaleBitmap(creator, width, height);
                        SpineHeadEntity entity = new SpineHeadEntity();
                        entity.boneName = texHeadBean.boneName;
                        entity.spineName = texHeadBean.spineName;
                        entity.bitmap = bitmap;

                        headAnimBeenSet.add(entity);
                    }
                    // Same steps as the "_1" branch, using the sender bitmap and its own default.
                    if (texHeadBean.id.contains("_2")) {
                        if (sender == null) {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            sender = BitmapFactory.decodeResource(AppContexts.getAppContext().getResources(), R.drawable.default_head_small, opt);
                        }
                        int width = 0;
                        int height = 0;
                        if (texHeadBean.frame != null) {
                            try {
                                width = Integer.parseInt(texHeadBean.frame.w);
                                height = Integer.parseInt(texHeadBean.frame.h);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (width <= 0) {
                            width = 100;
                        }
                        if (height <= 0) {
                            height = 100;
                        }
                        Bitmap bitmap = BitmapUtils.scaleBitmap(sender, width, height);
                        SpineHeadEntity entity = new SpineHeadEntity();
                        entity.boneName = texHeadBean.boneName;
                        entity.spineName = texHeadBean.spineName;
                        entity.bitmap = bitmap;

                        headAnimBeenSet.add(entity);
                    }

                }
            }
        }
        return toList(headAnimBeenSet);
    }

}
