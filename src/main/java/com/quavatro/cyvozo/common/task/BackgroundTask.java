/*
 * Runs runInBackground on the Rx io scheduler, then onComplete on the Android main thread. An
 * exception goes to the handler from IterableOps.logError(), and onComplete is then skipped. Each
 * call to execute starts a new run.
 */
package com.quavatro.cyvozo.common.task;

import com.quavatro.cyvozo.common.functional.IterableOps;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Deprecated
public abstract class BackgroundTask {
    public final void execute() {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                runInBackground();
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void avoid) {
                onComplete();
            }
        }, IterableOps.logError());
    }

    protected abstract void runInBackground();

    protected void onComplete() {
    }
}
