/*
 * Holds the entering-room resource list and the resources loaded for each id: bitmaps, Lottie
 * compositions with their asset folders, files and URL strings. Each of these sits in a
 * ConcurrentHashMap keyed by resource id, so background loaders and readers can share it. The list
 * itself lives in a volatile field and in a JSON file. saveAsync writes both, and loadResList
 * reads memory first, then disk. Neither touches disk until a caller subscribes to the observable
 * it returns.
 */
package com.cyvozo.gift.enterroom.manager;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieComposition;
import com.cyvozo.gift.util.GiftResourcePaths;
import com.cyvozo.gift.util.SerializedFileStore;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EnterRoomResCache {
    /*位图资源*/
    private final Map<Integer, Bitmap> bitmaps = new ConcurrentHashMap<>();
    /*lottie动画资源*/
    private final Map<Integer, LottieComposition> lottieCompositions = new ConcurrentHashMap<>();
    /*lottie文件夹资源*/
    private final Map<Integer, String> assetPaths = new ConcurrentHashMap<>();
    /*svga动画资源*/
    private final Map<Integer, File> files = new ConcurrentHashMap<>();
    /*资源链接*/
    private final Map<Integer, String> paths = new ConcurrentHashMap<>();

    /**
     * Written by saveAsync on a computation thread and read when loadResList is called, so
     * volatile makes that write visible across threads.
     */
    private volatile EnterRoomResListModel resListModel;

    /**
     * Only a non-null model with a non-empty common_resource list passes the filter. Once
     * subscribed, that model replaces the in-memory one and is written as JSON to the cache path,
     * on the computation scheduler. A null or empty model emits nothing and leaves both copies
     * untouched.
     */
    synchronized Observable<EnterRoomResListModel> saveAsync(EnterRoomResListModel resListModel) {
        return Observable
                .just(resListModel)
                .filter(new Func1<EnterRoomResListModel, Boolean>() {
                    @Override
                    public Boolean call(EnterRoomResListModel resListModel) {
                        return isValid(resListModel);
                    }

                    public Boolean isValid(EnterRoomResListModel resListModel) {
                        return resListModel != null && !CollectionUtils.isEmpty(resListModel.common_resource);
                    }
                })
                .doOnNext(new Action1<EnterRoomResListModel>() {
                    @Override
                    public void call(EnterRoomResListModel resListModel) {
                        save(resListModel);
                    }

                    public void save(EnterRoomResListModel resListModel) {
                        // Memory is updated before the disk write, so a later loadResList can
                        // return the new model before the file exists.
                        setResListModel(resListModel);
                        SerializedFileStore.saveJson(GiftResourcePaths.enterRoomResourceCachePath, resListModel);
                    }
                })
                .subscribeOn(Schedulers.computation());
    }


    /**
     * Observable.just captures resListModel when this method is called, not at subscription.
     * concat tries that value first, and first() stops at the first non-null item, so the disk is
     * read only when memory held null. If both are null, first() signals NoSuchElementException,
     * which onErrorReturn turns into a single null item.
     */
    synchronized Observable<EnterRoomResListModel> loadResList() {
        return Observable
                .concat(Observable.just(resListModel), loadFromDisk())
                .first(new Func1<EnterRoomResListModel, Boolean>() {
                    @Override
                    public Boolean call(EnterRoomResListModel enterRoomResListModel) {
                        return isNotNull(enterRoomResListModel);
                    }

                    public Boolean isNotNull(EnterRoomResListModel enterRoomResListModel) {
                        return enterRoomResListModel != null;
                    }
                }).onErrorReturn(new Func1<Throwable, EnterRoomResListModel>() {
                    @Override
                    public EnterRoomResListModel call(Throwable throwable) {
                        return fallback(throwable);
                    }

                    public EnterRoomResListModel fallback(Throwable throwable) {
                        return null;
                    }
                });
    }

    /**
     * fromCallable defers the JSON read until subscription. A read error becomes a null item,
     * which loadResList's first() skips before falling back to its own null result.
     */
    private synchronized Observable<EnterRoomResListModel> loadFromDisk() {
        return Observable
                .fromCallable(new Callable<EnterRoomResListModel>() {
                    @Override
                    public EnterRoomResListModel call() throws Exception {
                        return readFromDisk();
                    }

                    public EnterRoomResListModel readFromDisk() {
                        EnterRoomResListModel o = SerializedFileStore.loadJson(GiftResourcePaths.enterRoomResourceCachePath, EnterRoomResListModel.class);
                        if (o == null) o = null;
                        return o;
                    }
                })
                .onErrorReturn(new Func1<Throwable, EnterRoomResListModel>() {
                    @Override
                    public EnterRoomResListModel call(Throwable throwable) {
                        return fallback(throwable);
                    }

                    public EnterRoomResListModel fallback(Throwable throwable) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.computation());
    }

    private void setResListModel(EnterRoomResListModel resourceListModel) {
        this.resListModel = resourceListModel;
    }

    /**
     * The put methods store into a ConcurrentHashMap, which throws NullPointerException on a null
     * value, so callers must not pass a null bitmap, file, composition or path. The getters return
     * null for ids never stored.
     */
    void putBitmap(int id, Bitmap bitmap) {
        this.bitmaps.put(id, bitmap);
    }

    public Bitmap getBitmap(int id) {
        return this.bitmaps.get(id);
    }

    public void putFile(int id, File file) {
        this.files.put(id, file);
    }

    public File getFile(int id) {
        return this.files.get(id);
    }

    public void putComposition(int id, LottieComposition composition) {
        this.lottieCompositions.put(id, composition);
    }

    LottieComposition getComposition(int id) {
        return this.lottieCompositions.get(id);
    }

    void putAssetPath(int id, String assetPath) {
        this.assetPaths.put(id, assetPath);
    }

    String getAssetPath(int id) {
        return this.assetPaths.get(id);
    }

    public void putPath(int id, String path) {
        this.paths.put(id, path);
    }

    public String getPath(int id) {
        return this.paths.get(id);
    }
}
