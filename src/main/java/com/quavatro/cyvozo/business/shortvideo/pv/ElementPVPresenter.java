/*
 * Tells an ElementPVView when it becomes visible or hidden, following onResume, onPause and
 * onDestroy of its host. The view is held weakly, so a collected view is skipped. onResume
 * schedules a visible notice one second later with RxJava, and onPause and onDestroy first cancel
 * any notice still pending.
 */
package com.quavatro.cyvozo.business.shortvideo.pv;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ElementPVPresenter {
    private boolean paused = false;
    private Subscription subscription;
    private WeakReference<ElementPVView> viewRef;

    public ElementPVPresenter(ElementPVView roomPVView) {
        this.viewRef = new WeakReference(roomPVView);
    }

    private ElementPVView getView() {
        return this.viewRef == null || this.viewRef.get() == null ? null : this.viewRef.get();
    }

    public void onPause() {
        cancelSubscription();
        // paused is set only while a view is attached. An exception from the view is printed and
        // reported to CrashReport instead of reaching the caller.
        if (getView() != null) {
            this.paused = true;
            try {
                getView().onPVVisibilityChanged(false);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                CrashReport.postCatchedException(e);
            }
        }
    }

    private void cancelSubscription() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
    }

    public void onResume() {
        cancelSubscription();
        this.paused = false;
        // Notify the view only if it is still resumed one second later
        this.subscription = Observable.just("").delay(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<String, Boolean>() {

            public Boolean call(String o) {
                return !paused;
            }
        }).doOnNext(new Action1<String>() {
            public void call(String o) {
                if (getView() != null) {
                    getView().onPVVisibilityChanged(true);
                    paused = true;
                }
            }
        }).subscribe(new DefaultSubscriber("ElementPVPresenter onResume"));
    }

    public void onDestroy() {
        cancelSubscription();
    }
}
