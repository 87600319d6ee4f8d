/*
 * A lazily created singleton whose init registers one broadcast receiver for network, call, audio
 * and shutdown actions. It then checks on a background thread whether the client version differs
 * from the one last stored, and sets the static versionChanged flag when it does.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.content.IntentFilter;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;

public class ConfigManager {
    private static ConfigManager instance = null;
    public static boolean versionChanged = false;
    public static long lastUpdateTime = 0;
    private InkeReceiver receiver;

    private class VersionCheckTask implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            ConfigManager.this.checkClientVersion();
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init() {
        registerReceiver2();
        Thread thread = new Thread(new VersionCheckTask(), "sInitThread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    private void registerReceiver2() {
        // The null check keeps repeated init or refresh calls from registering a second receiver,
        // while the version check still runs on each call.
        if (this.receiver == null) {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("com.tencent.auth.BROWSER");
            intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
            intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            // The highest priority places this receiver first among the recipients of ordered
            // broadcasts.
            intentFilter.setPriority(Integer.MAX_VALUE);
            this.receiver = new InkeReceiver();
            AppContexts.getApplication().registerReceiver(this.receiver, intentFilter);
        }
    }

    public static String getImageScaleUrl() {
        return ConfigUrl.IMAGE_SCALE.getUrl();
    }

    private void checkClientVersion() {
        // On a first run nothing is stored, so the default "none" differs from the version.
        // versionChanged then becomes true, and the current version is saved and committed.
        if (!LocalStorage.getInstance().getString5("app_client_version", "none").equals(ChannelConfig.getClientVersion())) {
            versionChanged = true;
            LocalStorage.getInstance().putString("app_client_version", ChannelConfig.getClientVersion());
            LocalStorage.getInstance().commit();
        }
    }

    /**
     * Same as init: registers the receiver once and checks the client version again.
     */
    public void refresh() {
        init();
    }
}
