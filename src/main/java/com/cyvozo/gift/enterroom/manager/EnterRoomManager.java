/*
 * Singleton facade over one EnterRoomModelStore: preloadResources moves the resource-list request
 * onto the IO executor, and getFile looks up an already extracted animation file by resource id,
 * returning null until its download has finished.
 */
package com.cyvozo.gift.enterroom.manager;

import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.io.File;

/**
 * EnterRoomManager
 * 入场动效接口
 */

public class EnterRoomManager {
    private static final EnterRoomManager INSTANCE = new EnterRoomManager();
    private final EnterRoomModelStore modelStore = new EnterRoomModelStore();

    public static EnterRoomManager getInstance() {
        return INSTANCE;
    }

    private EnterRoomManager() {
    }

    //获取进场列表资源
    public void preloadResources() {
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {//开启新的线程，去获取资源
                ThreadUtils.checkWorkerThread();
                modelStore.preload();
            }
        });
    }

    //获取进场动画资源文件
    @Nullable
    public File getFile(int type) {
        // A miss also makes the store send a fresh list request, so callers can simply ask again
        // later.
        return modelStore.getFile(type);
    }

}
