package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Bugly crash report SDK (not served by a registry): nothing is uploaded; caught
 * exceptions are written to the log, the rest only keeps its settings.
 */
public class CrashReport {
    private static volatile String userId = "";
    private static volatile UserStrategy strategy;

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy userStrategy) {
        strategy = userStrategy;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception, user " + userId, throwable);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static class UserStrategy {
        private String appChannel;
        private boolean uploadProcess;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
        }
    }

    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                   String errorMessage, String errorStack) {
            return null;
        }
    }
}
