/*
 * Obtains and holds a device identifier, the smid. init sets up Main and, when no smid is known in
 * memory or LocalStorage, starts a timer and a one-off thread that call queryAndReportSmid, and
 * listens on the package's _dna preferences for a device_id write. When that write arrives, its
 * value becomes the smid, is saved, and the change listener is told. getSmid and resolveSmid read
 * the static field, then LocalStorage, with resolveSmid also falling back to the preferences.
 */
package com.quavatro.cyvozo.mechanism.smid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import com.quavatro.cyvozo.DeviceIdentity;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicSmidQuery;

import java.util.Timer;
import java.util.TimerTask;

public class SmidManager {
    public static final String TAG = SmidManager.class.getSimpleName();

    /**
     * Static and reassigned by init, readDeviceIdFromPrefs and resolveSmid.
     */
    private static SharedPreferences sharedPrefs = null;

    /**
     * Empty means not yet known; getSmid and resolveSmid fill it from storage on first success so
     * later calls skip the lookup.
     */
    private static String smid = "";

    private OnSmidChangeListener smidChangeListener;

    public void setOnSmidChangeListener(OnSmidChangeListener onSmidChangeListener) {
        this.smidChangeListener = onSmidChangeListener;
    }

    public void clearOnSmidChangeListener() {
        smidChangeListener = null;
    }

    public static SmidManager getInstance() {
        return Holder.instance;
    }

    public void init(final Context context) {
        try {
            sharedPrefs = getPrefs(context);
            // Runs before any query is scheduled, since the timer and thread below call
            // Main.getQueryID.
            Main.init(context, "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANGNe7scN6UuPmr3RjYOUNB26VPXrbntP2wWaeahMNvx2Sm+d54mZ59I3JA7joGaGy3/fht6qWM7AREiBlhydIcCAwEAAQ==");
            String tmpSmid = getSmid();
            if(!StringUtils.isBlank(tmpSmid)){
                smid = tmpSmid;
            } else {
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // queryAndReportSmid does not assign the static smid, so this timer, first
                        // firing after 3 s and then every 5 s, stops only once something else,
                        // such as the preference listener, fills it.
                        if (!TextUtils.isEmpty(smid)){
                            timer.cancel();
                        } else {
                            queryAndReportSmid(context);
                        }
                    }
                };
                timer.schedule(task, 3000L, 5000L);
                if(sharedPrefs != null) {
                    prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                        @Override
                        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                            // Reacts only to the device_id key and unregisters after the first
                            // such change, even when the value read is blank.
                            if (!TextUtils.isEmpty(key) && key.equals("device_id")) {
                                String deviceId = readDeviceIdFromPrefs(context);
                                if(!StringUtils.isBlank(deviceId)) {
                                    smid = deviceId;
                                    AppConfig.smid = deviceId;
                                    saveSmid(deviceId);
                                    if(smidChangeListener != null) {
                                        smidChangeListener.onSmidChanged();
                                    }
                                }
                                unregisterPrefsListener();
                            }
                        }
                    };
                    sharedPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
                }
                // One immediate query on its own thread, skipped when offline; the timer keeps
                // retrying regardless of connectivity.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (Networks.isConnected()) {
                            queryAndReportSmid(context);
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.setName("ShuzilmManager-" + System.currentTimeMillis());
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();// 此处在新线程进行操作
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryAndReportSmid(Context context) {
        try {
            TrackBasicSmidQuery trackBasicSmidQuery = new TrackBasicSmidQuery();
            trackBasicSmidQuery.start_timestamp = "" + System.currentTimeMillis();
            String channel = ChannelConfig.getChannelCode();
            IKLog.debug(TAG, "channel:" + channel);
            // This local shadows the static smid: the result is only reported with its start and
            // end timestamps, not stored.
            String smid = Main.getQueryID(context, channel, "");
            trackBasicSmidQuery.end_timestamp = "" + System.currentTimeMillis();
            trackBasicSmidQuery.smid = smid;
            Trackers.sendTrackData(trackBasicSmidQuery);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Kept in a field so unregisterPrefsListener removes the same instance, and so it stays
     * strongly reachable while registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private void unregisterPrefsListener() {
        try {
            sharedPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            IKLog.debug(TAG, "unregisterOnSharedPreferenceChangeListener_smid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readDeviceIdFromPrefs(Context context) {
        // Also replaces the shared static prefs reference.
        sharedPrefs = getPrefs(context);
        return (sharedPrefs == null ? "" : readDeviceId(sharedPrefs));
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_dna", Context.MODE_PRIVATE);
    }

    private static String readDeviceId(SharedPreferences sp) {
        return (sp == null ? "" : sp.getString("device_id", ""));
    }

    private static void saveSmid(String smid) {
        // Persisted and committed before the page tag refresh and the DeviceIdentity notification.
        LocalStorage.getInstance().putString("PHONE_SMID", smid);
        LocalStorage.getInstance().commit();
        HttpParamsManager.getInstance().refreshPageTag();
        DeviceIdentity.onSmidSaved();
    }

    public static String getStoredSmid() {
        return LocalStorage.getInstance().getString("PHONE_SMID", "");
    }

    public String getSmid() {
        String tmpSmid;
        if(!StringUtils.isBlank(smid)) {
            tmpSmid = smid;
        } else {
            // Unlike resolveSmid, this never reads the preferences, so it returns "" until a smid
            // has been saved.
            tmpSmid = getStoredSmid();
            if(!StringUtils.isBlank(tmpSmid)) {
                smid = tmpSmid;
            } else {
                tmpSmid = "";
            }
        }
        return tmpSmid;
    }

    /**
     * smid可能保存在本地，也可能在shared prefs里
     * @return 返回真正的可用的smid，如果没有则为""
     */
    public String resolveSmid() {
        String tmpSmid;
        if(!StringUtils.isBlank(smid)) {
            tmpSmid = smid;
        } else {
            tmpSmid = getStoredSmid();
            if(!StringUtils.isBlank(tmpSmid)) {
                smid = tmpSmid;
            } else {
                if(sharedPrefs == null) {
                    sharedPrefs = getPrefs(AppContexts.getAppContext());
                }
                // Last fallback: device_id in the _dna preferences is adopted and saved so later
                // calls find it in memory or LocalStorage; e.g. with nothing stored and device_id
                // "abc", this returns "abc" and writes it under PHONE_SMID.
                tmpSmid = readDeviceId(sharedPrefs);
                if(StringUtils.isBlank(tmpSmid)) {
                    tmpSmid = "";
                } else {
                    smid = tmpSmid;
                    saveSmid(tmpSmid);
                }
            }
        }
        return tmpSmid;
    }

    public interface OnSmidChangeListener {
        void onSmidChanged();
    }

    /**
     * The JVM initialises Holder once, on the first getInstance call, so the single instance is
     * created lazily.
     */
    private static final class Holder {
        private static final SmidManager instance = new SmidManager();
    }

}
