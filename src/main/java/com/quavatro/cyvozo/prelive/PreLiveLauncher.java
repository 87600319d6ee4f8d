/*
 * Opens the pre-live screen: a LaunchPreLiveView is built and initialised, then handed to a
 * PreLivePresenter along with the source mapped by RoomManager.fromOf, and enter() is called.
 * startPreLive also takes an optional topic and, for a hall source, finishes the calling activity
 * 1.5 seconds later; startWithoutTopic skips both.
 */
package com.quavatro.cyvozo.prelive;

import android.content.Context;

import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PreLiveLauncher {
    public static void startPreLive(Context context, String topicName, String from) {
        LaunchPreLiveView preLiveView;
        // A blank or null topic falls back to the no-topic view constructor.
        if (StringUtils.isBlank(topicName)) {
            preLiveView = new LaunchPreLiveView(context);
        } else {
            preLiveView = new LaunchPreLiveView(context, topicName);
        }
        preLiveView.initView();
        PreLivePresenter preLivePresenter = new PreLivePresenter(preLiveView, RoomManager.fromOf(from));

        // "2" starts an audio live; the presenter creates the live either way (audio or video on)
        if ("2".equals(from)) {
            preLivePresenter.enter();
        } else {
            preLivePresenter.enter();

        }

        // One-shot stream: the empty item is delayed 1500 ms, then moved to the main thread so
        // finish() runs on the UI thread.
        Observable<String> finishObservable = Observable.just("")
                .delay(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // When launched from the hall, close the hosting activity after the delay
                        if (context != null) {
                            // The source match ignores case, so "Hall" also qualifies; contexts
                            // that are not CyvoZoBaseActivity are left open.
                            if (!StringUtils.isBlank(from) &&
                                    from.equalsIgnoreCase("hall")
                                    && context instanceof CyvoZoBaseActivity) {
                                ((CyvoZoBaseActivity) context).finish();
                            }
                        }
                    }
                });
        // The delay and the finish run only once this subscribe call starts the stream.
        finishObservable.subscribe();
    }

    /**
     * Same launch path, but with no topic and no delayed finish of the caller.
     */
    public static void startWithoutTopic(Context context, String sourceFrom) {
        LaunchPreLiveView preLiveView = new LaunchPreLiveView(context);
        preLiveView.initView();
        PreLivePresenter preLivePresenter = new PreLivePresenter(preLiveView, RoomManager.fromOf(sourceFrom));
        if ("2".equals(sourceFrom)) {
            preLivePresenter.enter();
        } else {
            preLivePresenter.enter();
        }
    }
}
