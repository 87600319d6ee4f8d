/*
 * Keeps the home sub-tab list in a single shared instance. loadTabs fetches tabs through
 * HomeHallRecNetManager.getHomeSubTabs and falls back to the "subTabs.cache" entry in the default
 * Pickle when the network yields nothing. It then drops null entries, moves the last selected tab
 * forward and replaces the held list on the main thread. A loading flag blocks overlapping loads.
 * saveTabsToCache and applyLastSelected both work on the held list, and applyLastSelected reorders
 * only after setNeedUpdate(true).
 */
package com.quavatro.cyvozo.business.main.recommend.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeSubTabEntity;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeSubTabResultEntity;
import com.quavatro.cyvozo.mechanism.config.Pickles;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 首页次级tab管理器
 */
public final class HomeSubTabManager {
    /**
     * Gates applyLastSelected and is changed only through setNeedUpdate. applyLastSelected does
     * not reset it.
     */
    private boolean needUpdate = false;

    /**
     * Set when a load starts and cleared by the subscriber on next, error or completion. Any
     * loadTabs call in between returns at once without invoking its callback.
     */
    private boolean loading = false;
    /**
     * The same list object is kept for the manager's lifetime and is refilled in place, so a
     * reference taken from getTabs sees later reloads.
     */
    private List<HomeSubTabEntity> tabs = new ArrayList<>();
    private static final HomeSubTabManager INSTANCE = new HomeSubTabManager();

    public interface SubTabCallback {
        void onLoaded();
    }

    private HomeSubTabManager() {

    }

    public static HomeSubTabManager getInstance() {
        return INSTANCE;
    }

    public List<HomeSubTabEntity> getTabs() {
        return tabs;
    }

    public boolean isTabsEmpty() {
        return CollectionUtils.isEmpty(tabs);
    }

    //从该位置起查找上次选中的tab
    private static final int OLD_TABS_COUNT = 4;

    public void reloadTabs() {
        loadTabs(null);
    }

    public void loadTabs(final SubTabCallback callback) {
        // A call made while another load runs is dropped, and its callback is never invoked.
        if (loading) return;

        loading = true;

        //从server拉取,如果失败则从ROM读取
        fetchTabsFromNet()
                .flatMap(new Func1<List<HomeSubTabEntity>, Observable<List<HomeSubTabEntity>>>() {
                    @Override
                    public Observable<List<HomeSubTabEntity>> call(List<HomeSubTabEntity> tabEntities) {
                        // A failed or empty network result arrives here as null or an empty list
                        // and is replaced by the cached list.
                        if (CollectionUtils.isEmpty(tabEntities)) {
                            return loadTabsFromCache();
                        } else {
                            return Observable.just(tabEntities);
                        }
                    }
                }).filter(new Func1<List<HomeSubTabEntity>, Boolean>() {
            @Override
            public Boolean call(List<HomeSubTabEntity> tabEntities) {
                if (CollectionUtils.isEmpty(tabEntities)) {
                    return false;
                } else {
                    // Removes null entries in place. If nothing is left, the list is filtered out:
                    // the subscriber's next handler and the callback do not run, but completion
                    // still clears loading.
                    for (Iterator<HomeSubTabEntity> it = tabEntities.iterator(); it.hasNext(); ) {
                        HomeSubTabEntity tabEntity = it.next();
                        if (tabEntity == null) {
                            it.remove();
                        }
                    }

                    if (CollectionUtils.isEmpty(tabEntities)) {
                        return false;
                    }
                    return true;
                }
            }
        }).doOnNext(new Action1<List<HomeSubTabEntity>>() {
            @Override
            public void call(List<HomeSubTabEntity> tabEntities) {
                //将上次选中的tab放在前面
                moveLastSelectedToFront(tabEntities);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<HomeSubTabEntity>>() {
                    @Override
                    public void call(List<HomeSubTabEntity> tabEntities) {
                        // Replaces the contents instead of the reference, which keeps existing
                        // holders of the list in sync.
                        loading = false;
                        tabs.clear();
                        tabs.addAll(tabEntities);
                        if (callback != null) {
                            callback.onLoaded();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        loading = false;
                    }
                });
    }

    private Observable<List<HomeSubTabEntity>> fetchTabsFromNet() {
        return HomeHallRecNetManager.getHomeSubTabs()
                .observeOn(Schedulers.io())
                .map(new Func1<ObjectResponse<HomeSubTabResultEntity>, HomeSubTabResultEntity>() {
                    @Override
                    public HomeSubTabResultEntity call(ObjectResponse<HomeSubTabResultEntity> response) {
                        // A null or unsuccessful response becomes null, which the next map turns
                        // into null so that loadTabs falls back to the cache.
                        if (response == null || !response.isSuccess()) {
                            Logger.debugRecord(true,
                                    "HomeHallSubTabManager.getSubTabsFromNet fail ,return null");
                            return null;
                        }

                        return response.getData();
                    }
                })
                .map(new Func1<HomeSubTabResultEntity, List<HomeSubTabEntity>>() {
                    @Override
                    public List<HomeSubTabEntity> call(HomeSubTabResultEntity resultEntity) {
                        // Writes to the cache only for a non-empty network list. Failed fetches
                        // therefore never overwrite the last good cached tabs.
                        if (resultEntity == null || CollectionUtils.isEmpty(resultEntity.tabs)) {
                            Logger.debugRecord(true,
                                    "HomeHallSubTabManager.getSubTabsFromNet data invalid ," +
                                            "return null");
                            return null;
                        }

                        //将新的tabs缓存到ROM
                        Pickles.getDefaultPickle().put("subTabs.cache", resultEntity.tabs);

                        return resultEntity.tabs;
                    }
                });
    }

    private Observable<List<HomeSubTabEntity>> loadTabsFromCache() {
        // Reads the cache on the io scheduler. The TypeToken supplies the generic list type that
        // deserialization needs.
        return Observable.just("subTabs.cache")
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<HomeSubTabEntity>>() {
                    @Override
                    public List<HomeSubTabEntity> call(String cacheKey) {
                        Type type = new TypeToken<List<HomeSubTabEntity>>() {
                        }.getType();

                        List<HomeSubTabEntity> tabEntities = (List<HomeSubTabEntity>) Pickles.getDefaultPickle()
                                .get(cacheKey, type);

                        return tabEntities;
                    }
                });
    }

    //将当前tabs保存到ROM
    public void saveTabsToCache() {
        // Copies the list on the calling thread, so changes made to tabs before the io write runs
        // do not affect what gets stored.
        final List<HomeSubTabEntity> snapshot = new ArrayList<>(tabs);
        Observable.just("")
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        Pickles.getDefaultPickle().put("subTabs.cache", snapshot);
                    }
                })
                .subscribe(new DefaultSubscriber(""));
    }


    //将上次选中的tab放在前面以便优先显示
    private List<HomeSubTabEntity> moveLastSelectedToFront(List<HomeSubTabEntity> tabs) {
        // Reads the last selected tab key from a daily record whose default is null. A null or
        // empty key leaves the order unchanged.
        LocalCacheFactory.DailyRecord record = LocalCacheFactory.create(
                "Hall_SubTab_LastSelect_TabKey", (String) null);
        String lastSelectedTab = record.get();
        if (!TextUtils.isEmpty(lastSelectedTab)) {
            HomeSubTabEntity lastSelectedTabEntity = null;
            int tabSize = tabs.size();
            // Example: with 6 tabs and the saved key at index 5, that tab is removed and
            // reinserted at 0, or at 1 when tab 0 has tab_id "web" in any case. With 4 or fewer
            // tabs the loop does not run.
            for (int i = OLD_TABS_COUNT; i < tabSize; i++) {
                HomeSubTabEntity tabEntity = tabs.get(i);
                if (lastSelectedTab.equals(tabEntity.tab_key)) {
                    lastSelectedTabEntity = tabEntity;
                    break;
                }
            }

            if (lastSelectedTabEntity != null) {
                tabs.remove(lastSelectedTabEntity);
                int insertPos = 0;
                //web类型tab保持在首位
                HomeSubTabEntity tabEntity = tabs.get(0);
                if ("web".equalsIgnoreCase(tabEntity.tab_id)) {
                    insertPos = 1;
                }
                tabs.add(insertPos, lastSelectedTabEntity);
            }

        }

        // Returns the same list it was given, reordered in place.
        return tabs;
    }

    public void applyLastSelected() {
        if (CollectionUtils.isEmpty(tabs) || !needUpdate) return;

        // Reorders a copy and then refills the held list, so getTabs holders keep the same object.
        List<HomeSubTabEntity> newTabs = new ArrayList<>(tabs.size());
        newTabs.addAll(tabs);
        this.tabs.clear();
        this.tabs.addAll(moveLastSelectedToFront(newTabs));

    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return this.needUpdate;
    }
}
