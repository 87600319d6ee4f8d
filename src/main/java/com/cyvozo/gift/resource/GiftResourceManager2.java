/*
 * Keeps one shared GiftResourceCache and fills it from the gift and label network APIs. Each fetch
 * pipeline drops failed or empty responses, writes the data into the cache, hands the spine part
 * to SpineResourceManager, and then emits the list. Single-gift loading checks the cache first and
 * fetches the full list only when the cache has no entry. It also reads a spine config.json and
 * turns its head slots into SpineHeadEntity objects, scaling the creator or sender avatar to each
 * slot's frame size.
 */
package com.cyvozo.gift.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftNetApi;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.spine.model.download.SpineResourceManager;
import com.cyvozo.gift.util.BitmapUtils;
import com.cyvozo.gift.util.FileUtils2;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.mechanism.image.BitmapLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.ErrorReturnFunc;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.SpineHeadEntity;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class GiftResourceManager2 {

    private final static String TAG = GiftResourceManager2.class.getSimpleName();
    /**
     * Volatile so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile GiftResourceManager2 instance;

    /**
     * Double-checked locking. The outer check avoids taking the lock once the instance exists. The
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static GiftResourceManager2 getInstance() {
        if (null == instance) {
            synchronized (GiftResourceManager2.class) {
                if (null == instance) {
                    instance = new GiftResourceManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing in this class reassigns it, so every list fetch passes true to
     * SpineResourceManager.prepareResources.
     */
    private boolean useSpineCache = true;//Spine资源下载时是否使用缓存，默认为true

    /**
     * Every cache lookup below reads from here, and every successful fetch writes into it.
     */
    private GiftResourceCache resourceCache;

    private GiftResourceManager2() {
        this.resourceCache = new GiftResourceCache();
    }

    public int getResourceVersion() {
        return this.resourceCache.getVersion();
    }

    /**
     * gift resource from the cache
     *
     * @param resID gift identifier
     */
    public GiftResourceModel getGiftResource(int resID) {
        return this.resourceCache.getResource(resID);
    }

    public BundleResourceModel getBundleResource(int bundleID) {
        return this.resourceCache.getBundle(bundleID);
    }

    //load a single giftResourceModel from cache, falling back to fetching the resource list
    public synchronized Observable<GiftResourceModel> loadGiftResource(final int resId) {
        // concat subscribes to the network branch only after the cache branch completes.
        // first(non-null) unsubscribes on the first hit, so a cached entry never triggers a
        // request. If neither branch yields a non-null model, first raises an error, and
        // onErrorReturn turns that into a single null item.
        return Observable.concat(resourceCache.observeResource(resId), loadGiftResourceFromList(resId))
                .first(new Func1<GiftResourceModel, Boolean>() {
                    @Override
                    public Boolean call(GiftResourceModel giftResourceModel) {
                        return null != giftResourceModel;
                    }
                })
                .onErrorReturn(new Func1<Throwable, GiftResourceModel>() {
                    @Override
                    public GiftResourceModel call(Throwable throwable) {
                        return null;
                    }
                });
    }

    /**
     * Always requests version 0, whatever the cached version. It then re-reads the id from the
     * cache that the fetch has just updated. A dropped response emits nothing, so concatMap
     * completes empty.
     */
    private synchronized Observable<GiftResourceModel> loadGiftResourceFromList(final int giftID) {
        return getGiftResourceList(0).concatMap(new Func1<GiftResourceListModel, Observable<GiftResourceModel>>() {
            @Override
            public Observable<GiftResourceModel> call(GiftResourceListModel giftResourceListModel) {
                return resourceCache.observeResource(giftID);
            }
        });
    }

    //获取礼物资源列表
    public Observable<GiftResourceListModel> getGiftResourceList(int version) {
        // observeOn moves the cache write and the spine preparation onto the computation
        // scheduler. The filter swallows unsuccessful, null or resource-less responses, so callers
        // get completion with no item rather than an error.
        return GiftNetApi.fetchGiftResources(version)
                .observeOn(Schedulers.computation())
                .filter(new Func1<ObjectResponse<GiftResourceListModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<GiftResourceListModel> rsp) {
                        return rsp.isSuccess()
                                && null != rsp.getData()
                                && !CollectionUtils.isEmpty(rsp.getData().resources);
                    }
                })
                .doOnNext(new Action1<ObjectResponse<GiftResourceListModel>>() {
                    @Override
                    public void call(ObjectResponse<GiftResourceListModel> rsp) {
                        // Runs before the map step, so anything that reads the cache after
                        // receiving the emitted list sees the new entries.
                        resourceCache.updateResources(rsp.getData());
                    }
                })
                .doOnNext(new Action1<ObjectResponse<GiftResourceListModel>>() {
                    @Override
                    public void call(ObjectResponse<GiftResourceListModel> rsp) {
                        if (rsp.getData() != null) {
                            SpineResourceManager.getInstance().prepareResources(rsp.getData().spine_resource, useSpineCache);
                        }
                    }
                })
                .doOnNext(new Action1<ObjectResponse<GiftResourceListModel>>() {
                    @Override
                    public void call(ObjectResponse<GiftResourceListModel> rsp) {
                        if (rsp.getData() != null) {
                        }
                    }
                })
                .map(new Func1<ObjectResponse<GiftResourceListModel>, GiftResourceListModel>() {
                    @Override
                    public GiftResourceListModel call(ObjectResponse<GiftResourceListModel> rsp) {
                        return rsp.getData();
                    }

                });
    }

    //标签接口信息模块
    public Observable<GiftLabelResourceListModel> getGiftLabelResourceList(String version) {
        // Same shape as the gift list pipeline. A response passes only if it succeeded and has a
        // non-empty icon_info list.
        return GiftNetApi.fetchGiftLabelResources(version)
                .observeOn(Schedulers.computation())
                .filter(new Func1<ObjectResponse<GiftLabelResourceListModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<GiftLabelResourceListModel> rsp) {
                        return rsp.isSuccess()
                                && null != rsp.getData()
                                && !CollectionUtils.isEmpty(rsp.getData().icon_info);
                    }
                })
                .doOnNext(new Action1<ObjectResponse<GiftLabelResourceListModel>>() {
                    @Override
                    public void call(ObjectResponse<GiftLabelResourceListModel> giftResListRspInkeDefault) {
                        // The label cache is updated before the list is emitted.
                        resourceCache.updateLabelResources(giftResListRspInkeDefault.getData());
                    }
                })
                .map(new Func1<ObjectResponse<GiftLabelResourceListModel>, GiftLabelResourceListModel>() {
                    @Override
                    public GiftLabelResourceListModel call(ObjectResponse<GiftLabelResourceListModel> giftResListRspInkeDefault) {
                        return giftResListRspInkeDefault.getData();
                    }
                });
    }

    //获取全部Spine资源
    public List<SpineResourcesModel> getSpineResources() {
        // A null list from the cache gives an empty result, not null.
        List<GiftResourceModel> giftResourceModels = this.resourceCache.getResourceList();
        List<SpineResourcesModel> spineResourcesModels = new ArrayList<>();
        if (giftResourceModels != null) {
            for (GiftResourceModel m : giftResourceModels) {
                // The cast relies on every type 1 or 3 model being a SpineResourcesModel. Any
                // other model with those types would throw ClassCastException here.
                if (m != null && (m.type() == 1 || m.type() == 3)) { //type 1、3 为Spine资源
                    spineResourcesModels.add((SpineResourcesModel) m);
                }
            }
        }
        return spineResourcesModels;
    }

    /**
     * @return Observable of list of gift resources
     */
    public synchronized Observable<GiftResourceListModel> fetchAllGiftResourceLists() {
        // Each version emitted by the cache starts a fetch for that version. concatMap runs these
        // fetches one after another, in order. A failure anywhere ends the stream with the null
        // value that onError returns.
        return resourceCache.observeVersion()
                .concatMap(new Func1<Integer, Observable<GiftResourceListModel>>() {
                    @Override
                    public Observable<GiftResourceListModel> call(Integer integer) {
                        return getGiftResourceList(integer);
                    }
                })
                .onErrorReturn(new ErrorReturnFunc<GiftResourceListModel>() {
                    @Override
                    public GiftResourceListModel onError(Throwable throwable) {
                        return null;
                    }
                });
    }

    public void moveSpineResourceDir() {
        //将spine_resource目录从缓存目录移到文件目录。
        try {
            // Both paths use the same folder name, one under the app cache directory and one under
            // the files directory. Any exception is caught and printed, so callers never see a
            // failure.
            String oldResPath = ResourceUtils.getContext().getCacheDir().getAbsolutePath() + File.separator + "spine_resource";
            String newResPath = ResourceUtils.getContext().getFilesDir().getAbsolutePath() + File.separator + "spine_resource";
            File oldResPathDir = new File(oldResPath);
            File newResPathDir = new File(newResPath);
            if (!newResPathDir.exists()) {
                newResPathDir.mkdirs();
            }
            boolean isSuccess = oldResPathDir.renameTo(newResPathDir);
            Logger.debug(TAG, new Object[]{});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public synchronized Observable<GiftLabelResourceListModel> fetchGiftLabelResources() {
        return resourceCache.observeLabelVersion()
                .concatMap(new Func1<String, Observable<GiftLabelResourceListModel>>() {
                    @Override
                    public Observable<GiftLabelResourceListModel> call(String version) {
                        // A null or empty stored label version is sent as "0".
                        return getGiftLabelResourceList(TextUtils.isEmpty(version) ? "0" : version);
                    }
                })
                .onErrorReturn(new ErrorReturnFunc<GiftLabelResourceListModel>() {
                    @Override
                    public GiftLabelResourceListModel onError(Throwable throwable) {
                        return null;
                    }
                });
    }

    public GiftLabelResourceModel getGiftLabelResource(int listId) {
        return this.resourceCache.getLabel(listId);
    }


    public synchronized Observable<Bitmap> loadBitmap(String url) {
        // The URL is rewritten to ask for a 100x100 image. fromCallable defers the download until
        // subscription, and subscribeOn runs it on the computation scheduler.
        final String netUrl = ImageUrlBuilder.buildSizedUrl(url, 100, 100);
        return Observable.fromCallable(new Func0<Bitmap>() {
            @Override
            public Bitmap call() {
                return BitmapLoader.fetchBitmap(netUrl);
            }
        }).subscribeOn(Schedulers.computation());
    }

    //读取Spine目录下config.json中的头像挂点配置
    public Observable<SpineHeadModel> loadSpineHead(final String spineZipPath) {
        // The argument is used as a directory that holds config.json. The read and the JSON parse
        // both run on the computation scheduler when subscribed.
        return Observable.fromCallable(new Func0<SpineHeadModel>() {
            @Override
            public SpineHeadModel call() {
                String strJson = FileUtils2.readFile(spineZipPath + File.separator + "config.json");
                return JsonUtils.fromJson(strJson, SpineHeadModel.class);
            }
        }).subscribeOn(Schedulers.computation());
    }


    /**
     * Returns null, not an empty list, for a null or empty set. So buildSpineHeadEntities returns
     * null whenever no slot matched.
     */
    private List<SpineHeadEntity> toList(Set<SpineHeadEntity> set) {
        if (set == null || set.size() == 0) {
            return null;
        }
        List<SpineHeadEntity> list = new ArrayList<>();
        for (SpineHeadEntity bean : set) {
            list.add(bean);
        }
        return list;
    }

    /**
     * @param spineHeadModel spineHead.json对象
     * @param senderBitmap   礼物发送者头像
     * @param creatorBitmap  直播间房主头像
     * @return spine礼物头像挂点数据，没有时返回null
     */
    public List<SpineHeadEntity> buildSpineHeadEntities(SpineHeadModel spineHeadModel, Bitmap senderBitmap, Bitmap creatorBitmap) {
        Set<SpineHeadEntity> headAnimBeenSet = new HashSet<>();
        // A null model or an empty param list yields null through toList.
        if (spineHeadModel == null || CollectionUtils.isEmpty(spineHeadModel.param)) {
            return toList(headAnimBeenSet);
        }
        List<SpineHeadModel.SpineTextHeadModel> list = spineHeadModel.param;
        for (SpineHeadModel.SpineTextHeadModel obj : list) {
            List<SpineHeadModel.TexHeadBean> texHead = obj.texHead;
            // Entries without any texHead slots are skipped.
            if (CollectionUtils.isEmpty(texHead) || texHead.size() == 0) {
                continue;
            }
            for (SpineHeadModel.TexHeadBean head : texHead) {
                // A null slot or null id ends the scan of this texHead list. Processing moves on
                // to the next param entry.
                if (head == null || head.id == null) {
                    break;
                }
                // Ids containing "_1" take the creator avatar and ids containing "_2" take the
                // sender avatar. An id such as "a_1_2" passes both checks and adds two entities.
                if (head.id.contains("_1")) {
                    // A missing avatar is replaced by the default_head drawable, decoded as
                    // ARGB_8888. Assigning it to the parameter lets later slots reuse that bitmap
                    // instead of decoding it again.
                    if (null == creatorBitmap) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        creatorBitmap = BitmapFactory.decodeResource(ResourceUtils.getContext().getResources(), R.drawable.default_head, options);
                    }
                    // Width and height come from the slot frame, and any value that is missing,
                    // non-positive or unparsable becomes 100. If w parses but h throws, w is kept:
                    // frame "80"/"abc" gives 80x100, and no frame gives 100x100.
                    int w = 0;
                    int h = 0;
                    if (head.frame != null) {
                        try {
                            w = Integer.parseInt(head.frame.w);
                            h = Integer.parseInt(head.frame.h);
                        } catch (NumberFormatException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    if (w <= 0) {
                        w = 100;
                    }
                    if (h <= 0) {
                        h = 100;
                    }
                    // Each entity gets its own scaled copy sized to the slot, paired with the
                    // slot's bone and spine names.
                    Bitmap bitmap = BitmapUtils.scaleBitmap(creatorBitmap, w, h);
                    SpineHeadEntity entity = new SpineHeadEntity();
                    entity.boneName = head.boneName;
                    entity.spineName = head.spineName;
                    entity.bitmap = bitmap;
                    headAnimBeenSet.add(entity);
                }

                if (head.id.contains("_2")) {
                    // Same default-avatar fallback and frame sizing as the creator branch, applied
                    // to the sender avatar.
                    if (null == senderBitmap) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        senderBitmap = BitmapFactory.decodeResource(ResourceUtils.getContext().getResources(), R.drawable.default_head, options);
                    }
                    int w = 0;
                    int h = 0;
                    if (head.frame != null) {
                        try {
                            w = Integer.parseInt(head.frame.w);
                            h = Integer.parseInt(head.frame.h);
                        } catch (NumberFormatException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    if (w <= 0) {
                        w = 100;
                    }
                    if (h <= 0) {
                        h = 100;
                    }
                    Bitmap bitmap = BitmapUtils.scaleBitmap(senderBitmap, w, h);
                    SpineHeadEntity entity = new SpineHeadEntity();
                    entity.boneName = head.boneName;
                    entity.spineName = head.spineName;
                    entity.bitmap = bitmap;
                    headAnimBeenSet.add(entity);
                }
            }
        }

        return toList(headAnimBeenSet);
    }

}
