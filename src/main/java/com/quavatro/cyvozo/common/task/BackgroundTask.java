package com.quavatro.cyvozo.common.task;

import java.util.concurrent.Callable;

import rx.b.b;
import rx.c_2;

@Deprecated
public abstract class BackgroundTask {
    public final void execute() {
        c_2.a(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                runInBackground();
                return null;
            }
        }).b(rx.e.a_2.c()).a(rx.a.b.a_2.a()).c(new b<Void>() {
            @Override
            public void call(Void avoid) {
                onComplete();
            }
        });
    }

    protected abstract void runInBackground();

    protected void onComplete() {
    }
}
