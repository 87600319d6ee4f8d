// Stand-in for the Zego live-room SDK (com.zego.*), which no registry serves: only the members the
// project calls. No network or media: calls answer at once on the caller's thread.
package com.zego.zegoavkit2.error;

public class ZegoError {
    public static final int kOK = 0;
    public static final int kNotLoginError = 10000105;
    public static final int kMediaServerNetWorkError = 10009001;
    public static final int kDNSResolveError = 52001001;

    public static boolean isNotLoginError(int code) {
        return code == kNotLoginError;
    }

    public static boolean isMediaServerNetWorkError(int code) {
        return code == kMediaServerNetWorkError;
    }

    public static boolean isDNSResolveError(int code) {
        return code == kDNSResolveError;
    }
}
