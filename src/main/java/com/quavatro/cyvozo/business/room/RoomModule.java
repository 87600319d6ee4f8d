/*
 * Hooks the room module into app startup: when its context is attached it registers
 * RoomManager::ins with ServiceCenter as the source of RoomInfoProvider, and on app creation it
 * starts activity launch timing for the application.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.log.ActivityLaunchTimer;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.room.RoomInfoProvider;

public class RoomModule extends LifeCycleComponent {

    @Override
    public void attachContext(@NonNull Context base) {
        super.attachContext(base);
        ServiceCenter.register(RoomInfoProvider.class, RoomManager::ins);
    }

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        ActivityLaunchTimer.getInstance().registerTracking(application);
    }
}
