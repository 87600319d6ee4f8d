/*
 * Hooks the room module into app startup. At attach time it registers RoomManager::ins as the
 * provider behind the RoomStatus service; at create time it registers the room duration timer with
 * the application and hands the music downloader's cache config to the storage manager.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.room.presenter.MusicDownloader;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.log.RoomDurationTimer;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.room.RoomStatus;
import com.quavatro.cyvozo.storage.StorageManager;

public class RoomApplication extends AppModule {
    @Override
    public void onAppAttach(@NonNull Context base) {
        super.onAppAttach(base);
        ServiceCenter.register(RoomStatus.class, RoomManager::ins);
    }

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        RoomDurationTimer.getInstance().register(app);
        StorageManager.register(MusicDownloader.cacheConfig);
    }
}
