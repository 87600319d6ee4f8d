/*
 * Obtains and caches a device identifier named smid. It is held in a static field, stored in
 * PreferenceManager under PHONE_SMID, and read from this package's private preferences under
 * device_id. When init() finds no stored value, it asks Main for a query on a Timer and once on a
 * separate thread, reporting each attempt to Trackers, and waits for device_id to be written. That
 * write caches and persists the value, copies it to AppConfig2.smid and tells the optional
 * SmidChangeListener. getSmid and fetchSmid read the cache first, then PHONE_SMID; only fetchSmid
 * falls back to device_id.
 */
package com.quavatro.cyvozo.mechanism.smid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicSmidQuery;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceIdManager {
    public static final String TAG = DeviceIdManager.class.getSimpleName();
    private static SharedPreferences prefs = null;
    /**
     * Empty means not yet known; every reader treats empty as missing and falls through to the
     * stored values.
     */
    private static String cachedSmid = "";
    private SmidChangeListener smidChangeListener;
    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly, and a listener
     * referenced only there could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public DeviceIdManager() {
    }

    public void setOnSmidChangeListener(SmidChangeListener onSmidChangeListener) {
        this.smidChangeListener = onSmidChangeListener;
    }

    public void removeSmidChangeListener() {
        this.smidChangeListener = null;
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once under the class-loading rules.
     */
    public static DeviceIdManager getInstance() {
        return DeviceIdManager.SingletonHolder.INSTANCE;
    }

    public void init(final Context context) {
        try {
            prefs = getPrefs(context);
            Main.init(context, "");
            // getSmid checks only the cache and PHONE_SMID, so a device_id already in preferences
            // doesn't stop the querying below.
            String tmpSmid = this.getSmid();
            if (!StringUtils.isEmpty(tmpSmid)) {
                cachedSmid = tmpSmid;
            } else {
                final Timer timer = new Timer();
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // cachedSmid is filled only by the device_id callback or by a getSmid or
                        // fetchSmid call, and the timer keeps querying until one of them does.
                        if (!TextUtils.isEmpty(cachedSmid)) {
                            timer.cancel();
                        } else {
                            querySmid(context);
                        }
                    }
                };
                // The first run comes 3000 ms after scheduling, then every 5000 ms: at 3 s, 8 s,
                // 13 s and so on.
                timer.schedule(task, 3000L, 5000L);
                if (prefs != null) {
                    prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                            if (!TextUtils.isEmpty(key) && key.equals("device_id")) {
                                String deviceId = DeviceIdManager.loadDeviceId(context);
                                if (!StringUtils.isEmpty(deviceId)) {
                                    cachedSmid = deviceId;
                                    AppConfig2.smid = deviceId;
                                    persistSmid(deviceId);
                                    if (smidChangeListener != null) {
                                        smidChangeListener.onSmidChanged();
                                    }
                                }
                                // This sits outside the empty check, so the listener is dropped
                                // after the first device_id change even when the value read back
                                // is empty.
                                unregisterPrefsListener();
                            }
                        }
                    };
                    prefs.registerOnSharedPreferenceChangeListener(prefsListener);
                }
                Runnable n = new Runnable() {
                    @Override
                    public void run() {
                        // Only this one-off attempt checks connectivity; the timer task queries
                        // regardless.
                        if (Networks.isConnected()) {
                            querySmid(context);
                        }
                    }
                };
                Thread querySmidThread = new Thread(n);
                querySmidThread.setPriority(Thread.MAX_PRIORITY);
                querySmidThread.start();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Records timestamps around Main.getQueryID and sends them, with the returned value, to
     * Trackers; the value is only tracked, not cached.
     */
    private void querySmid(Context context) {
        try {
            TrackBasicSmidQuery smidQuery = new TrackBasicSmidQuery();
            smidQuery.start_timestamp = "" + System.currentTimeMillis();
            String channel = AppConfig.getChannel();
            Logger.debug(TAG, new Object[]{});
            String smid = Main.getQueryID(context, channel, "");
            smidQuery.end_timestamp = "" + System.currentTimeMillis();
            smidQuery.smid = smid;
            Trackers.sendTrackData(smidQuery);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    private void unregisterPrefsListener() {
        try {
            // Unregisters from whatever prefs holds at this point; loadDeviceId reassigns that
            // field before this runs.
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            Logger.debug(TAG, new Object[]{});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Also replaces the static prefs field as a side effect.
     */
    private static String loadDeviceId(Context context) {
        prefs = getPrefs(context);
        return prefs == null ? "" : readDeviceId(prefs);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "", Context.MODE_PRIVATE);
    }

    private static String readDeviceId(SharedPreferences sp) {
        return sp == null ? "" : sp.getString("device_id", "");
    }

    /**
     * Saves first, then asks HttpParamsManager to refresh the session info.
     */
    private static void persistSmid(String smid) {
        PreferenceManager.getInstance().putString("PHONE_SMID", smid);
        PreferenceManager.getInstance().save();
        HttpParamsManager.getInstance().refreshSessionInfo();
    }

    public static String loadSmid() {
        return PreferenceManager.getInstance().getString("PHONE_SMID", "");
    }

    /**
     * Returns "" when neither the cache nor PHONE_SMID has a value, and fills the cache from
     * PHONE_SMID when it does.
     */
    public String getSmid() {
        String tmpSmid;
        if (!StringUtils.isEmpty(cachedSmid)) {
            tmpSmid = cachedSmid;
        } else {
            tmpSmid = loadSmid();
            if (!StringUtils.isEmpty(tmpSmid)) {
                cachedSmid = tmpSmid;
            } else {
                tmpSmid = "";
            }
        }

        return tmpSmid;
    }

    /**
     * Adds a third fallback to getSmid: the device_id preference. When that value is non-empty, it
     * is cached and copied to PHONE_SMID so later getSmid calls find it. Unlike the init callback,
     * this path neither sets AppConfig2.smid nor calls the change listener.
     */
    public String fetchSmid() {
        String tmpSmid;
        if (!StringUtils.isEmpty(cachedSmid)) {
            tmpSmid = cachedSmid;
        } else {
            tmpSmid = loadSmid();
            if (!StringUtils.isEmpty(tmpSmid)) {
                cachedSmid = tmpSmid;
            } else {
                // Lets fetchSmid work before init() by opening the same preferences with the
                // application context.
                if (prefs == null) {
                    prefs = getPrefs(AppContextUtils.getAppContext());
                }

                tmpSmid = readDeviceId(prefs);
                if (StringUtils.isEmpty(tmpSmid)) {
                    tmpSmid = "";
                } else {
                    cachedSmid = tmpSmid;
                    persistSmid(tmpSmid);
                }
            }
        }

        return tmpSmid;
    }

    public interface SmidChangeListener {
        void onSmidChanged();
    }

    private static final class SingletonHolder {
        private static final DeviceIdManager INSTANCE = new DeviceIdManager();

        private SingletonHolder() {
        }
    }
}
