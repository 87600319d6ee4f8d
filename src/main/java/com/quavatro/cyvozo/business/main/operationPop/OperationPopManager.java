/*
 * Drives popup retrieval on top of OperationPopApi and OperationPopCache.
 * fetchPopupsAndStartPolling makes one request only to learn the polling interval, then pollPopups
 * starts a timer that runs fetchAndCachePopups on every tick. Each fetch restores the saved shown
 * list, drops unsuccessful or empty responses and merges the rest into the cache. The remaining
 * methods forward tab registration, popup lookup and saving to the shared cache.
 */
package com.quavatro.cyvozo.business.main.operationPop;

import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationPopModel;
import com.quavatro.cyvozo.business.main.operationPop.parser.JsonObjectParser;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.network.http.HttpCallback;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 运营位轮询数据获取
 */

public class OperationPopManager {

    private static final String TAG = OperationPopManager.class.getSimpleName();

    private static volatile OperationPopManager instance;


    public static OperationPopManager getInstance() {
        if (instance == null) {
            synchronized (OperationPopManager.class) {
                if (instance == null) {
                    instance = new OperationPopManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化tab状态
     *
     * @param titles
     */
    public void initTabStates(List<TabCategory> titles) {
        // Tabs must be registered here before getPopupForTab can return a popup for them.
        OperationPopCache.getInstance().initTabStates(titles);
    }

    /**
     * 请求运营位数据并缓存
     *
     * @param callback
     * @return
     */
    public Observable<JsonObjectParser<OperationPopModel>> fetchAndCachePopups(HttpCallback<JsonObjectParser<OperationPopModel>> callback) {
        // Loading from preferences runs before handlePopupModel, so the merge compares new popups
        // against the shown list restored from earlier sessions; both steps run on the computation
        // scheduler.
        return OperationPopApi.fetchOperationPopups(callback)
                .observeOn(Schedulers.computation())//将下面的操作放到子线程中运行
                .doOnNext(new Action1<JsonObjectParser<OperationPopModel>>() {
                    @Override
                    public void call(JsonObjectParser<OperationPopModel> rsp) {
                        OperationPopCache.getInstance().loadTabPopupsFromCache();//尝试从缓存中加载本地tab运营位
                    }
                }).filter(new Func1<JsonObjectParser<OperationPopModel>, Boolean>() {
                    // Responses rejected here never reach subscribers or the cache, though the
                    // load step above has already run for them.
                    @Override
                    public Boolean call(JsonObjectParser<OperationPopModel> rsp) {
                        //判断是否有运营位数据
                        return rsp != null && rsp.success && rsp.getData() != null
                                && rsp.getData().popups != null;
                    }
                })
                .doOnNext(new Action1<JsonObjectParser<OperationPopModel>>() {
                    @Override
                    public void call(JsonObjectParser<OperationPopModel> rsp) {
                        //解析运营位数据并缓存
                        OperationPopCache.getInstance().handlePopupModel(rsp.getData());
                    }
                });
    }


    /**
     * 开始轮询运营位
     *
     * @param callback
     * @return
     */
    public Observable<JsonObjectParser<OperationPopModel>> pollPopups(final HttpCallback<JsonObjectParser<OperationPopModel>> callback) {
        // The interval emits at once and then every pollingTime seconds; the period is read once
        // here, so later changes from responses do not affect a running poll.
        return Observable.interval(0, OperationPopCache.getInstance().getPollingTime(), TimeUnit.SECONDS)
                .onBackpressureBuffer(1000)
                .onBackpressureDrop()
                .flatMap(new Func1<Long, Observable<JsonObjectParser<OperationPopModel>>>() {
                    @Override
                    public Observable<JsonObjectParser<OperationPopModel>> call(Long val) {
                        // Each tick starts a fresh request, and flatMap merges their results into
                        // one stream.
                        return fetchAndCachePopups(callback);
                    }
                });
    }


    /**
     * 首次进入页面，请求一次运营位数据，取到运营位后再setPollingTime(long polling_time),然后开始轮询
     *
     * @param callback
     * @return Observable<JsonObjectParser < OperationPopModel>>
     */
    public Observable<JsonObjectParser<OperationPopModel>> fetchPopupsAndStartPolling(HttpCallback<JsonObjectParser<OperationPopModel>> callback) {
        // The first response is not merged into the cache; it only sets the polling time, and the
        // poll's immediate first tick fetches and caches again.
        return OperationPopApi.fetchOperationPopups(callback)
                .filter(new Func1<JsonObjectParser<OperationPopModel>, Boolean>() {
                    // If this response fails the check, no item reaches flatMap and polling never
                    // starts.
                    @Override
                    public Boolean call(JsonObjectParser<OperationPopModel> rsp) {
                        //判断是否有运营位数据
                        return rsp != null && rsp.success && rsp.getData() != null
                                && rsp.getData().popups != null;
                    }
                })
                .doOnNext(new Action1<JsonObjectParser<OperationPopModel>>() {
                    @Override
                    public void call(JsonObjectParser<OperationPopModel> rsp) {
                        //设置轮询时间
                        OperationPopCache.getInstance().setPollingTime(rsp.getData().polling_time);
                    }
                })
                .flatMap(new Func1<JsonObjectParser<OperationPopModel>, Observable<JsonObjectParser<OperationPopModel>>>() {
                    @Override
                    public Observable<JsonObjectParser<OperationPopModel>> call(JsonObjectParser<OperationPopModel> rsp) {
                        // Every valid first response starts its own polling stream.
                        return pollPopups(callback);
                    }
                });
    }

    /**
     * 在进入tab页的时候获取可用的tab运营位信息
     *
     * @param tab_key
     * @return
     */
    public OperationDetailModel getPopupForTab(String tab_key) {
        // Returns null when no pending popup qualifies; a non-null result has already been marked
        // shown and saved.
        return OperationPopCache.getInstance().nextPopupForTab(tab_key);
    }

    /**
     * 将该tab的运营位存入本地
     */
    public void saveTabPopups() {
        // Writes the current tab shown list to preferences; nothing is written while no such list
        // exists.
        OperationPopCache.getInstance().saveTabPopups();
    }


}
