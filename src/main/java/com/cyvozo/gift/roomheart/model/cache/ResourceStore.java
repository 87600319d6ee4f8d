/*
 * Keeps the like resource list in two places, a list saved through a JSON file cache and a
 * separately updated in-memory list, plus a bitmap cache keyed by resource id. saveResources sets
 * the saved list and writes the file; loadResources returns that field or, failing that, the file
 * contents. getResources returns the in-memory list when it has entries and the saved one
 * otherwise, and clearLikes empties the in-memory list so the saved one is used again.
 */
package com.cyvozo.gift.roomheart.model.cache;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.cyvozo.gift.roomheart.model.RootResource;
import com.cyvozo.gift.util.BitmapUtils;
import com.cyvozo.gift.util.GiftResourcePaths;
import com.cyvozo.gift.util.SerializedFileStore;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.common.plugin.model.Resource;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ResourceStore {
    private static final String TAG = ResourceStore.class.getSimpleName();
    SparseArray<Bitmap> bitmapCache = new SparseArray();
    /**
     * Set only by saveResources; reading the file does not fill it.
     */
    RootResource diskResources;
    /**
     * Never reassigned; only its resources list is swapped or dropped.
     */
    RootResource memoryResources = new RootResource();
    private Random random = new Random();

    synchronized Observable<RootResource> loadResources() {
        // Emits the held saved list if non-null, else the file contents; emits null when both are
        // missing, since first fails and onErrorReturn replaces the failure.
        return Observable.concat(Observable.just(this.diskResources), loadFromDisk()).first(new Func1<RootResource, Boolean>() {
            public Boolean call(RootResource rootResources) {
                return Boolean.valueOf(rootResources != null);
            }
        }).onErrorReturn(new Func1<Throwable, RootResource>() {
            public RootResource call(Throwable throwable) {
                return null;
            }
        });
    }

    synchronized Observable<RootResource> loadFromDisk() {
        // A failed read emits null instead of an error.
        return Observable.fromCallable(new Callable<RootResource>() {
            public RootResource call() throws Exception {
                return SerializedFileStore.loadJson(GiftResourcePaths.likeResourceInfoCachePath, RootResource.class);
            }
        }).onErrorReturn(new Func1<Throwable, RootResource>() {
            public RootResource call(Throwable throwable) {
                return null;
            }
        }).subscribeOn(Schedulers.computation());
    }

    synchronized Observable<RootResource> saveResources(RootResource resources) {
        // A null root, or a list that CollectionUtils counts as empty, is filtered out and leaves
        // the observable empty; otherwise the field is set before the file write, and the same
        // object is emitted.
        return Observable.just(resources).filter(new Func1<RootResource, Boolean>() {
            public Boolean call(RootResource rootResource) {
                return Boolean.valueOf(rootResource != null && !CollectionUtils.isEmpty(rootResource.resources));
            }
        }).doOnNext(new Action1<RootResource>() {
            public void call(RootResource rootResources) {
                ResourceStore.this.setDiskResources(rootResources);
            }
        }).doOnNext(new Action1<RootResource>() {
            public void call(RootResource rootResources) {
                SerializedFileStore.saveJson(GiftResourcePaths.likeResourceInfoCachePath, rootResources);
            }
        }).subscribeOn(Schedulers.computation());
    }

    synchronized Observable<ArrayList<Resource>> updateLikes(ArrayList<Resource> likes) {
        return Observable.just(likes).filter(new Func1<ArrayList<Resource>, Boolean>() {
            public Boolean call(ArrayList<Resource> resources) {
                return Boolean.valueOf(likes != null && likes.size() != 0);
            }
        }).doOnNext(new Action1<ArrayList<Resource>>() {
            public void call(ArrayList<Resource> resources) {
                // A new list is filled first and then swapped in, so a list already handed out is never changed here.
                ArrayList<Resource> copy = new ArrayList<Resource>(likes);
                synchronized (ResourceStore.this) {
                    ResourceStore.this.memoryResources.resources = copy;
                }
            }
        }).subscribeOn(Schedulers.computation());
    }

    private void setDiskResources(RootResource resources) {
        this.diskResources = resources;
    }

    // Prefers the separately updated likes over the cached list.
    synchronized RootResource getResources() {
        RootResource rootResources;
        if (CollectionUtils.isEmpty(this.memoryResources.resources)) {
            rootResources = this.diskResources;
        } else {
            rootResources = this.memoryResources;
        }
        return rootResources;
    }

    void putBitmap(int resourceId, Bitmap bitmap) {
        // Bitmaps rejected by isValidBitmap are not stored; a valid one replaces any earlier entry
        // for the same id.
        if (BitmapUtils.isValidBitmap(bitmap)) {
            this.bitmapCache.put(resourceId, bitmap);
        }
    }

    SparseArray<Bitmap> getBitmapCache() {
        return this.bitmapCache;
    }

    /**
     * Clears the list in place before dropping it, so anyone still holding that list sees it
     * emptied.
     */
    void clearLikes() {
        if (this.memoryResources != null && !CollectionUtils.isEmpty(this.memoryResources.resources)) {
            this.memoryResources.resources.clear();
            this.memoryResources.resources = null;
        }
    }

    Random getRandom() {
        return this.random;
    }
}
