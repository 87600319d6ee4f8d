/*
 * Provides one process-wide source of like resources and their icon bitmaps, backed by a
 * ResourceStore that keeps the list in memory and on disk. loadResources tries the stored list
 * first and asks the server only when that yields nothing non-empty; a result is saved back and
 * its icons are loaded into the store's bitmap cache, keyed by resource id. loadDiffLikeResource2
 * replaces the in-memory likes with a separately supplied list. getRandomResourceId picks from
 * whichever list the store currently prefers, and clearCache empties the bitmaps and that
 * in-memory list.
 */
package com.cyvozo.gift.roomheart.model.cache;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.cyvozo.gift.roomheart.model.RootResource;
import com.cyvozo.gift.roomheart.model.req.ReqLikeResourceParam;
import com.cyvozo.gift.util.BitmapUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.Resource;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Random;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class LikeResourceManager {
    public static final String TAG = LikeResourceManager.class.getSimpleName();
    private static LikeResourceManager INSTANCE = new LikeResourceManager();
    /**
     * Stores each loaded bitmap in the shared cache under the resource id it was requested for.
     */
    private BitmapUtils.BitmapCallBack bitmapCallback = new BitmapUtils.BitmapCallBack() {
        public void onBitmapLoaded(int id, Bitmap bitmap) {
            LikeResourceManager.this.store.putBitmap(id, bitmap);
        }
    };
    /**
     * Discards loaded bitmaps, so loads made with it add nothing to the bitmap cache.
     */
    private BitmapUtils.BitmapCallBack noopCallback = new BitmapUtils.BitmapCallBack() {
        public void onBitmapLoaded(int id, Bitmap bitmap) {
        }
    };
    private ResourceStore store = new ResourceStore();

    private LikeResourceManager() {
    }

    public static LikeResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized Observable<RootResource> loadResources() {
        // concat subscribes to the network only after the store's observable ends without a
        // non-empty list, and first stops at the first list with at least one entry. If neither
        // source yields one, first fails and onErrorReturn turns that into a single null. Example:
        // the store emits an empty list, which is skipped; the server returns three entries, and
        // those three are emitted.
        return Observable.concat(this.store.loadResources(), fetchResources()).first(new Func1<RootResource, Boolean>() {
            public Boolean call(RootResource rootResources) {
                return Boolean.valueOf((rootResources == null || rootResources.resources == null || rootResources.resources.size() == 0) ? false : true);
            }
        }).onErrorReturn(new Func1<Throwable, RootResource>() {
            public RootResource call(Throwable throwable) {
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<RootResource>() {
            public void call(RootResource resources) {
                if (resources != null) {
                    LikeResourceManager.this.store.saveResources(resources).subscribe(new DefaultSubscriber("LikeResManager loadResources()"));
                    LikeResourceManager.this.preloadIcons(resources.resources);
                }
            }
        });
    }

    public synchronized Observable<RootResource> fetchResources() {
        // Only successful responses whose data holds at least one resource get through; anything
        // else completes the observable without a value.
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(new ReqLikeResourceParam(), new ObjectResponse<RootResource>(RootResource.class), null, (byte) 0).filter(new Func1<ObjectResponse<RootResource>, Boolean>() {
            public Boolean call(ObjectResponse<RootResource> response) {
                return Boolean.valueOf(response.success);
            }
        }).map(new Func1<ObjectResponse<RootResource>, RootResource>() {
            public RootResource call(ObjectResponse<RootResource> rsp) {
                return rsp.getData();
            }
        }).filter(new Func1<RootResource, Boolean>() {
            public Boolean call(RootResource resources) {
                return Boolean.valueOf(resources != null && resources.resources != null && resources.resources.size() > 0);
            }
        }).concatMap(new Func1<RootResource, Observable<? extends RootResource>>() {
            // Icons are requested twice per entry: once with the discarding callback and once
            // through preloadIcons with the caching one. The returned save emits the same object
            // once it is stored.
            public Observable<? extends RootResource> call(RootResource resources) {
                if (resources != null) {
                    for (int i = 0; i < resources.resources.size(); i++) {
                        String likeUrl;
                        if (resources.resources.get(i) != null) {
                            likeUrl = ImageUrlBuilder.resolveUrl(resources.resources.get(i).icon);
                            BitmapUtils.loadAvatarAsync(likeUrl, resources.resources.get(i).id, LikeResourceManager.this.noopCallback);
                        }
                    }
                    LikeResourceManager.this.preloadIcons(resources.resources);
                    return LikeResourceManager.this.store.saveResources(resources);
                }
                return Observable.just(null);
            }
        });
    }

    /**
     * Runs on the computation scheduler and does nothing for a null or empty list; otherwise icons
     * are requested for the cache and the list becomes the store's in-memory likes, which
     * getResources then prefers.
     */
    public void loadDiffLikeResource2(ArrayList<Resource> likes) {
        Observable.just(likes).subscribeOn(Schedulers.computation()).filter(new Func1<ArrayList<Resource>, Boolean>() {
            public Boolean call(ArrayList<Resource> resources) {
                return Boolean.valueOf(resources != null && resources.size() != 0);
            }
        }).doOnNext(new Action1<ArrayList<Resource>>() {
            public void call(ArrayList<Resource> resources) {
                LikeResourceManager.this.downloadIcons(likes);
                LikeResourceManager.this.store.updateLikes(resources).subscribe();
            }
        }).subscribe(new DefaultSubscriber("LikeResManager loadDiffLikeResource()"));
    }

    private void preloadIcons(ArrayList<Resource> likeResourceList) {
        if (likeResourceList != null && likeResourceList.size() != 0) {
            downloadIcons(likeResourceList);
        }
    }

    /**
     * Every item must be non-null, since its icon and id are read without a check.
     */
    private void downloadIcons(ArrayList<Resource> iconResources) {
        int i = 0;
        while (i < iconResources.size()) {
            String url = ImageUrlBuilder.resolveUrl(iconResources.get(i).icon);
            BitmapUtils.loadAvatarAsync(url, iconResources.get(i).id, this.bitmapCallback);
            i++;
        }
    }

    /**
     * Errors while clearing bitmaps are reported, not thrown, so the likes are still cleared; the
     * disk-backed list stays, and getResources falls back to it.
     */
    public synchronized void clearCache() {
        try {
            this.store.getBitmapCache().clear();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        this.store.clearLikes();
    }

    /**
     * Returns 0 when no list is available; otherwise the id of a random entry.
     */
    public synchronized int getRandomResourceId() {
        int i;
        Resource resource = pickRandomResource();
        if (resource == null) {
            i = 0;
        } else {
            i = resource.id;
        }
        return i;
    }

    /**
     * Example: with three entries nextInt(3) yields 0, 1 or 2, each with equal chance.
     */
    private synchronized Resource pickRandomResource() {
        Resource resource;
        RootResource rootResources = this.store.getResources();
        if (rootResources == null || rootResources.resources == null || rootResources.resources.size() == 0) {
            resource = null;
        } else {
            resource = rootResources.resources.get(this.store.getRandom().nextInt(rootResources.resources.size()));
        }
        return resource;
    }

    public SparseArray<Bitmap> getBitmapCache() {
        return this.store.getBitmapCache();
    }

    public Random getRandom() {
        return this.store.getRandom();
    }
}
