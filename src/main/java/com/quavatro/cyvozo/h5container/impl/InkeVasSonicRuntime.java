package com.quavatro.cyvozo.h5container.impl;

import android.content.Context;
import android.util.Log;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * What the app hands to VasSonic: its context and its log.
 */
public class InkeVasSonicRuntime extends SonicRuntime {

    public InkeVasSonicRuntime(Context context) {
        super(context);
    }

    @Override
    public void log(String tag, int level, String message) {
        Log.println(level, tag, message);
    }
}
