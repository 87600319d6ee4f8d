package com.quavatro.cyvozo.mechanism.helper;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import rx.functions.Action1;

/**
 * An Rx error handler that logs the error and sends it to the crash reporter under the given tag.
 */
public class CrashReportAction1 implements Action1<Throwable> {
    private final String tag;

    public CrashReportAction1(String tag) {
        this.tag = tag;
    }

    @Override
    public void call(Throwable throwable) {
        Log.e("CrashReportAction1", tag, throwable);
        CrashReport.postCatchedException(new RuntimeException(tag, throwable));
    }
}
