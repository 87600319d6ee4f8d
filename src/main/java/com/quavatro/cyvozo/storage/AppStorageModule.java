/*
 * Once start permissions are granted, runs two StorageManager cleanup calls off the main thread.
 * onAppAttach only defers to the parent, while onAppStartPermissionGranted calls the parent first
 * and then chains clearAll and clearDiscarded in that order on the background executor.
 */
package com.quavatro.cyvozo.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.AppModule;

import bolts.Continuation;
import bolts.Task;

public class AppStorageModule extends AppModule {
    @Override
    public void onAppAttach(@NonNull Context context) {
        super.onAppAttach(context);
    }

    @Override
    public void onAppStartPermissionGranted() {
        super.onAppStartPermissionGranted();
        // Task.delay takes milliseconds, so the cleanup starts about 10 ms after permission is
        // granted.
        Task.delay(10)
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        StorageManager.clearAll();
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR)
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // onSuccess skips its continuation when the previous task faulted, so this
                        // runs only if clearAll finished without throwing.
                        StorageManager.clearDiscarded();
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);

    }
}
