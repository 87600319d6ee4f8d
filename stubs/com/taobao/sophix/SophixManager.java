/*
 * Stand-in for the Sophix hot-patch SDK (com.taobao.sophix), which no registry serves.
 * It loads no patch: initialize reports "no patch" to the listener and a query finds nothing.
 */
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public final class SophixManager {
    /** Mode reported to the listener: the stand-in loads nothing. */
    private static final int MODE_NONE = 0;
    /** Code reported when no patch is available. */
    private static final int CODE_NO_PATCH = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private PatchLoadStatusListener listener;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        report();
    }

    public void queryAndLoadNewPatch() {
        report();
    }

    private void report() {
        if (listener != null) {
            listener.onLoad(MODE_NONE, CODE_NO_PATCH, "no patch (stand-in)", 0);
        }
    }
}
