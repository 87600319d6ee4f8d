package com.quavatro.meelivevideo.quality;

/**
 * The sender's process-wide quality settings: the log type that its quality reports go under.
 */
public class QualityAssurance {
    private static int sLogType;

    public static void changeLogType(int logType) {
        sLogType = logType;
    }

    public static int getLogType() {
        return sLogType;
    }
}
