/*
 * Declares a holder for the bound Android Context, a settable monitor path and two directory
 * getters.
 */
package com.quavatro.cyvozo.monitor.api;

import android.content.Context;

public interface MonitorContext {

    void bindContext(Context context);

    Context getContext();

    void setMonitorPath(String path);

    String getMonitorPath();

    String getExternalCacheDir();

    String getDataDir();
}
