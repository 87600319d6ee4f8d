package com.quavatro.cyvozo.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

public class StorageModule extends LifeCycleComponent {
    @Override
    public void attachContext(@NonNull Context ctx) {
        super.attachContext(ctx);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts 10 ms after resume, with both steps on Task.BACKGROUND_EXECUTOR. clearDiscarded
        // runs only if clearAll completed, so per-storage expiry runs before abandoned storages are
        // removed.
        Task.delay(10L).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                StorageManager.clearAll();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR)
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        StorageManager.clearDiscarded();
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
    }
}
