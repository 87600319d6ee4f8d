package com.quavatro.meelivevideo.utilities;

import android.content.Context;
import android.util.Log;

import com.quavatro.meelivevideo.BuildConfig;
import com.quavatro.meelivevideo.VideoEngine;
import com.zalvolix.NetworkLinkPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FastServerSelector {

    public static String lastStreamURL = "";
    public static Pattern addressPattern;
    public static Map<String, String> requestQueue = new HashMap<String, String>();
    private static final String TAG = "FastServerSelector";
    private static FastServerSelector instance = null;
    private boolean isInited = false;
    protected String mUrl = null;
    protected String mUrlKey = null;
    static {
        addressPattern = Pattern.compile("^.*?://.*?(?=/)");
        VideoEngine.loadLibraries();
    }

    protected FastServerSelector(String url, String urlKey) {
        mUrl = url;
        mUrlKey = urlKey;
    }

    public FastServerSelector() {
    }

    protected void finalize() {

    }

    /**
     * Synchronized so concurrent first calls build only one instance; it uses the no-argument
     * constructor, which leaves mUrl and mUrlKey null.
     */
    public static synchronized FastServerSelector getInstance() {
        if (instance == null) {
            Log.e("devlog", "new FastServerSelector");
            instance = new FastServerSelector();
        }
        return instance;
    }

    public synchronized void initFastServer(Context context) {
        if (!isInited) {
            isInited = true;
        }
    }

    public void preloadLiveStream(String url) {
        if (url.startsWith("pzsp://") && !url.contains("ikPath=1")
                && !url.contains("ikPath=2")) {
            IjkMediaPlayer.psglobal_preload(url);
        }
    }

    public void preloadLiveStream(String[] url) {
        for (String aMUrlKey : url) {
            final String item = aMUrlKey;
            if (item != null && !item.isEmpty() && item.contains("?")
                    && item.startsWith("pzsp://") && !item.contains("ikPath=1")
                    && !item.contains("ikPath=2"))
                IjkMediaPlayer.psglobal_preload(item);
        }
        // The probe gets the whole array, including entries skipped above.
        NetworkLinkPreference.inkeProbeLiveStream(url);
    }

    public synchronized void findServer(String url, boolean ping) {

    }

    public static void networkChanged() {
        SDKToolkit.networkChanged();
        // While lastStreamURL is the empty string, it fails the preload filter and only reaches
        // the probe.
        String[] urls = {FastServerSelector.lastStreamURL};
        FastServerSelector.getInstance().preloadLiveStream(urls);
    }

    public void onSuccess(String url, List fastips) {
        Log.e("devlog", "fastIP onSuccess");
        if (!fastips.isEmpty()) {
            // Only the first list entry is used, and it must be a String.
            String fastip = (String) fastips.get(0);
            SDKToolkit.updateAddress(url, fastip);
            PingLite.ping(fastip);
            Log.e("devlog", "fastIP result:" + url + " fastIP:" + fastip);
        }
        // Each callback clears the pending entry for this instance's key, whether the lookup
        // succeeded or failed.
        if (requestQueue.containsKey(this.mUrlKey)) {
            requestQueue.remove(this.mUrlKey);
        }
    }

    public void onStart() {
        Log.e("devlog", "fastIP onStart");
    }

    public void onFailed(int err, String reason) {
        Log.e("devlog", "fastIP onFailed errCode:" + err + " msg:" + reason);
        if (requestQueue.containsKey(this.mUrlKey)) {
            requestQueue.remove(this.mUrlKey);
        }
        if (BuildConfig.DEBUG) {
            com.quavatro.meelivevideo.Log.e(TAG, "error:" + err + " reason:" + reason);
        }
    }

}
