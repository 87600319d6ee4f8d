package com.quavatro.cyvozo.conn.diag;

import android.net.TrafficStats;
import android.util.Log;

import bolts.Task;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.helper.Preconditions;
import com.netease.LDNetDiagnoUtils.LDNetUtil;

import java.util.Locale;

public class NetworkDiagnostics {

    /**
     * exception stack trace and network info logger.
     * <ul>
     * <li>exception stack trace</li>
     * <li>phone network type</li>
     * <li>network isConnected now ?</li>
     * <li>network isAvailable now ?</li>
     * <li>speed of upstream/downstream of phone data usage in Kb/s now</li>
     * <li>speed of upstream/downstream of in-app data usage in Kb/s now</li>
     * <li>current operator</li>
     * </ul>
     *
     * @param scene whose name should be specific to the calling scene, e.g. it can be activity class name, for network error scene context can be the failing domain name
     * @param error to be logged exception
     */
    public static void logException(final String scene, final Throwable error) {
        IKLog.info(scene, "发生异常，堆栈:");
        IKLog.info(scene, Log.getStackTraceString(error));

        IKLog.info("%s: network type: %s", scene, Networks.getNetworkType());
        IKLog.info("%s: network isConnected Now ? %s", scene, Networks.isConnected());
        IKLog.info("%s: network isAvailable Now ? %s", scene, Networks.isAvailable());

        // Traffic speeds are logged later and without the scene tag. They are skipped while an
        // earlier sample is still pending.
        logTrafficSpeed();

        final String appInfo = LDNetUtil.getMobileOperator(AppContexts.getAppContext());
        IKLog.info("%s: 运行商: %s", scene, appInfo);
    }

    /**
     * Allows one traffic sample in flight. A call made while one is pending logs nothing for
     * traffic.
     */
    private static volatile boolean running = false;

    public static void logTrafficSpeed() {
        if (!running) {
            running = true;

            // This is also the divisor in formatSpeed, so the logged speed is taken over this
            // interval.
            final int sampleMillis = 2000;
            // Start counters are read now and end counters inside the task. Their difference over
            // sampleMillis gives the speed.
            final long startRx = TrafficStats.getTotalRxBytes();
            final long startTx = TrafficStats.getTotalTxBytes();
            final int uid = android.os.Process.myUid();
            final long inkeStartTx = TrafficStats.getUidTxBytes(uid);
            final long inkeStartRx = TrafficStats.getUidRxBytes(uid);

            Task.delay(sampleMillis).continueWith(task -> {
                Preconditions.checkState(running);
                try {
                    final long endRx = TrafficStats.getTotalRxBytes();
                    final long endTx = TrafficStats.getTotalTxBytes();
                    IKLog.info("device total upstream speed Now ? %s Kb/s", formatSpeed(endTx, startTx, sampleMillis));
                    IKLog.info("device total downstream speed Now ? %s Kb/s", formatSpeed(endRx, startRx, sampleMillis));

                    final long inkeEndTx = TrafficStats.getUidTxBytes(uid);
                    final long inkeEndRx = TrafficStats.getUidRxBytes(uid);
                    IKLog.info("inke upstream speed now ? %s Kb/s", formatSpeed(inkeEndTx, inkeStartTx, sampleMillis));
                    IKLog.info("inke downstream speed now ? %s Kb/s", formatSpeed(inkeEndRx, inkeStartRx, sampleMillis));

                } finally {
                    // reset even if logging above failed
                    running = false;
                    Preconditions.checkState(!running);
                }
                return null;
            });
        }
    }

    /**
     * Bytes per millisecond, truncated to an integer, then divided by 1.024 gives KiB/s. For
     * example, 409600 bytes over 2000 ms gives 204, which prints as "199.22".
     */
    private static String formatSpeed(long endByte, long startByte, int sampleInterval) {
        // U.S. locale always uses a dot(".") as decimal separator
        return String.format(Locale.US, "%.2f", ((endByte - startByte) / sampleInterval) / 1.024);
    }
}
