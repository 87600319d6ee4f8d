/*
 * Calls a view's reload once after a delay, and separately builds and sends live-show tracking
 * data for a hall list. The view is held weakly, so a collected view silently skips the callback.
 * Each schedule cancels any pending subscription and resets pvReported; the delayed emission then
 * passes a filter on pvReported and calls reload, setting the flag only if the view still exists.
 * onPause cancels the pending delay. The static trackHallShow maps each non-null hall item to a
 * TrackLiveShow info entry, then adds city, gender interest and tab key.
 */
package com.quavatro.cyvozo.business.main.presenter;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.ui.listener.ReloadView;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.common.helper.StringHelper;
import com.quavatro.cyvozo.common.plugin.model.GenderInterest;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveShow;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ElementPVPresenter {
    /**
     * Set once reload has been called; while it is true the filter drops the delayed emission.
     */
    private boolean pvReported = false;
    /**
     * The pending delayed emission, kept so cancelPending can stop it; it is not cleared after
     * completion.
     */
    private Subscription subscription;

    private WeakReference<ReloadView> viewRef;

    public ElementPVPresenter(ReloadView view) {
        this.viewRef = new WeakReference<>(view);
    }

    private ReloadView getView() {
        // Null when there is no reference or the view has been collected.
        return viewRef == null || viewRef.get() == null ? null : viewRef.get();
    }


    /**
     * 延迟指定秒数后回调视图，只回调一次
     */
    public void schedulePV(int delaytime) {
        // Cancelling first means only the latest schedule can fire; earlier pending delays are
        // dropped.
        cancelPending();
        pvReported = false;
        // Example: schedulePV(3) emits once after 3 s, and observeOn moves it to a computation
        // thread, so reload runs off the main thread.
        subscription = Observable.just("")
                .delay(delaytime, TimeUnit.SECONDS)
                .observeOn(Schedulers.computation())
                .filter(new Func1<String,Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !pvReported;
                    }
                })
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        markReported((String) o);
                    }

                    public void markReported(String key) {
                        if (getView() != null) {
                            ElementPVPresenter.this.getView().reload();
                            // If the view is gone, the flag stays false, but the single emission
                            // is spent and nothing retries.
                            pvReported = true;
                        }
                    }
                })
                .subscribe(new DefaultSubscriber<String>("ElementPVPresenter onResume"));
    }

    /**
     * 立即回调视图
     */
    @Deprecated
    public void reportPV() {
        cancelPending();
        if (getView() == null)
            return;

        pvReported = true;
        try {
            getView().reload();
        } catch (Exception e) {
            // An exception from reload is printed and sent to the crash reporter instead of
            // propagating.
            ThrowableExtension.printStackTrace(e);
            CrashReport.postCatchedException(e);
        }
    }

    private void cancelPending() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * 延迟一秒后在主线程回调视图，只回调一次
     */
    @Deprecated
    public void scheduleDelayedPV() {
        cancelPending();
        pvReported = false;
        // Same chain as schedulePV, but with a fixed 1 s delay and delivery on the Android main
        // thread.
        subscription = Observable.just("")
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<String,Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !pvReported;
                    }
                })
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        markReported((String) o);
                    }

                    public void markReported(String key) {
                        if (getView() != null) {
                            ElementPVPresenter.this.getView().reload();
                            pvReported = true;
                        }
                    }
                })
                .subscribe(new DefaultSubscriber<String>("ElementPVPresenter onResume"));
    }

    public void onPause() {
        // Stops any pending delayed reload and leaves pvReported as it is.
        cancelPending();
    }

    // 统计上传数据
    public static void trackHallShow(ArrayList<HallItemModel> dataList, long showTime, long endTime, String tab_key, String selectGender) {
        // A null or empty list sends nothing.
        if (dataList == null || dataList.size() < 1)
            return;
        TrackLiveShow msg = new TrackLiveShow();
        msg.infos = new ArrayList();
        int size = dataList.size();
        for (int i = 0; i <= size - 1; i++) {
            HallItemModel item = dataList.get(i);
            // Null items are skipped, so infos can be shorter than the list.
            if (item != null) {
                TrackLiveShow.Info info = toTrackInfo(item);
                msg.infos.add(info);
            }
        }
        msg.duration_ms = String.valueOf(showTime);

        // The stored gender choice, 3 when unset, is converted to an interest value for fsex
        // below.
        int lastGender = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
        String lastCity = LocalCacheFactory.create("roam_recent_select_city_key", (String) null).get();

        // A cached city of exactly two underscore parts keeps the first: 'Paris_FR' gives 'Paris'.
        // An empty value, no underscore or three parts falls back to the GeoLocation country, and
        // so does 'Paris_', because split drops the trailing empty part and leaves length 1.
        if (!TextUtils.isEmpty(lastCity) && lastCity.split("_").length == 2)
            lastCity = lastCity.split("_")[0];
        else
            lastCity = GeoLocation.getInstance().country;
        msg.fcity = lastCity;
        msg.fsex = "" + GenderInterest.toInterest(lastGender);
        // A blank tab key leaves msg.tab_key unset.
        if (!StringHelper.isBlank(tab_key)) {
            msg.tab_key = tab_key;
        }
        Trackers.sendTrackData(msg);
    }

    private static TrackLiveShow.Info toTrackInfo(HallItemModel item) {
        TrackLiveShow.Info info;
        // Items without a live model record only their position.
        if (item.live != null) {
            info = toLiveTrackInfo(item.live, item.position);
        } else {
            info = new TrackLiveShow.Info();
            info.pos = String.valueOf(item.position);
        }
        return info;
    }

    private static TrackLiveShow.Info toLiveTrackInfo(LiveModel item, int position) {
        TrackLiveShow.Info info = new TrackLiveShow.Info();
        // An empty or null id becomes an empty string; a null creator leaves live_uid unset.
        info.live_id = StringUtils.isEmpty((CharSequence) item.id) ? "" : item.id;
        if (item.creator != null) {
            info.live_uid = String.valueOf(item.creator.id);
        }
        info.pos = String.valueOf(position);
        // 判断token是否存在
        if (!StringHelper.isBlank(item.token)) {
            info.token = item.token;
        } else {
            info.token = "";
        }
        info.subkey = "live";
        // 判断距离是否为空
        if (!StringUtils.isEmpty((CharSequence) item.distance)) {
            info.distance = item.distance;
        }
        return info;
    }
}
