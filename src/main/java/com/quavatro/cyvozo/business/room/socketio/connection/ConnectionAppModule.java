/*
 * Ties the app's lifecycle to the long-lived connections. For a logged-in user, app creation and
 * the start-up permission grant each schedule a delayed connect. Login and logout connect or drop
 * every user connection. Network changes arriving over the default EventBus trigger a reconnect.
 * The broadcast connection is only closed on logout and only checked on reconnect; opening it goes
 * through BroadcastManager. The module runs in the main process only.
 */
package com.quavatro.cyvozo.business.room.socketio.connection;

import android.app.Application;
import android.support.annotation.NonNull;

import bolts.Task;

import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.config.ConnConfigManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.helper.ProcessChecker;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

public class ConnectionAppModule extends AppModule {
    /**
     * Set while a delayed connect is pending, so onAppCreate and onAppStartPermissionGranted,
     * which can both fire for a logged-in user, start at most one connect within the wait.
     */
    private volatile boolean initScheduled = false;

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        if (UserManager.getInstance().isLoggedIn()) {
            scheduleInit();
        }
        ConnConfigManager.start();

        EventBus bus = EventBus.getDefault();
        // Guards against a second registration if onAppCreate runs again, which would deliver each
        // network event twice.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    public void onAppStartPermissionGranted() {
        super.onAppStartPermissionGranted();
        if (UserManager.getInstance().isLoggedIn()) {
            scheduleInit();
        }
    }

    private void scheduleInit() {
        if (!initScheduled) {
            initScheduled = true;
            // Waits one second (1000 ms) before connecting. The flag is cleared in the finally
            // block, so a connectAll that throws still lets a later call schedule again.
            Task.delay(1000L).continueWith(task -> {
                Contracts.assertValid(initScheduled);
                try {
                    UserConnectionManager.connectAll();
                } finally {
                    initScheduled = false;
                    Contracts.assertValid(!initScheduled);
                }
                return null;
            });
        }
    }

    @Override
    public void onLogin() {
        super.onLogin();
        Logger.infoRecord(true, "用户登陆成功, 重新建立用户链接", UserManager.getInstance().getUid());
        // Connects at once, with no delay and without touching the pending flag.
        UserConnectionManager.connectAll();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        Logger.infoRecord(true, "用户退出登陆成功，断开所有长链接");
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(NetworkChangeEvent ev) {
        if (Networks.isConnected()) {
            UserConnectionManager.reconnectAll();
            BroadcastManager.checkConnection();
        }
    }

    @Override
    public boolean shouldInitialOnThisProcess() {
        return ProcessChecker.isMainProcess();
    }


}
