/*
 * Logs network diagnostics for a reported connection error: the stack trace, network type and
 * state, the mobile operator, and a two-second traffic-speed sample. measureSpeed reads
 * TrafficStats counters for the whole device and for this app's uid, waits with a bolts
 * Task.delay, reads them again and logs the rate of each difference. The volatile measuring flag
 * turns calls into no-ops while a sample is running.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.util;

import android.net.TrafficStats;
import android.os.Process;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

import java.util.Locale;

public class NetworkDiagnostics {
    private static volatile boolean measuring = false;

    /**
     * Runs on the caller's thread. measureSpeed returns right away, so the speed lines appear in
     * the log about two seconds after the operator line.
     */
    public static void reportError(String tag, Throwable e) {
        Logger.i(true, tag, new Object[]{"发生异常，堆栈:"});
        Logger.i(true, tag, new Object[]{Log.getStackTraceString(e)});
        Logger.i(true, "%s: network type: %s", new Object[]{tag, Networks.getNetworkType()});
        Logger.i(true, "%s: network isConnected Now ? %s", new Object[]{tag, Networks.isConnected()});
        Logger.i(true, "%s: network isAvailable Now ? %s", new Object[]{tag, Networks.isAvailable()});

        measureSpeed();

        // The operator name comes from the LDNetDiagnoUtils helper using the app context.
        String operatorChineseName = com.netease.LDNetDiagnoUtils.LDNetUtil.getMobileOperator(ResourceUtils.getContext());
        Logger.i(true, "%s: 运行商: %s", new Object[]{tag, operatorChineseName});
    }

    /**
     * Samples device-wide and app traffic counters over a 2 second window and logs the speeds.
     * Calls made while a measurement is running are ignored.
     */
    public static void measureSpeed() {
        if (!measuring) {
            measuring = true;
            final int interval = 2000;
            // Start counters are read before the delay so each difference covers the two-second
            // wait. On devices without support, TrafficStats returns UNSUPPORTED (-1) for both
            // reads, so the logged speed is 0.00.
            final long startTotalRxBytes = TrafficStats.getTotalRxBytes();
            final long startTotalTxBytes = TrafficStats.getTotalTxBytes();
            final int uid = Process.myUid();
            final long appStartTx = TrafficStats.getUidTxBytes(uid);
            final long appStartRx = TrafficStats.getUidRxBytes(uid);
            Task.delay(interval)
                    .onSuccess(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            // Checks that the flag was not cleared while the delay ran.
                            Contracts.assertValid(measuring);
                            try {
                                long endTotalRxBytes = TrafficStats.getTotalRxBytes();
                                long endTotalTxBytes = TrafficStats.getTotalTxBytes();
                                Logger.i(true, "device total upstream speed Now ? %s Kb/s",
                                        new Object[]{formatSpeed(endTotalTxBytes, startTotalTxBytes, interval)});
                                Logger.i(true, "device total downstream speed Now ? %s Kb/s",
                                        new Object[]{formatSpeed(endTotalRxBytes, startTotalRxBytes, interval)});

                                long appEndTx = TrafficStats.getUidTxBytes(uid);
                                long appEndRx = TrafficStats.getUidRxBytes(uid);

                                Logger.i(true, "acme upstream speed now ? %s Kb/s",
                                        new Object[]{formatSpeed(appEndTx, appStartTx, interval)});
                                Logger.i(true, "acme downstream speed now ? %s Kb/s",
                                        new Object[]{formatSpeed(appEndRx, appStartRx, interval)});
                            } finally {
                                // Clearing the flag in finally lets a later call measure again
                                // even if logging threw.
                                measuring = false;
                                Contracts.assertValid(!measuring);
                            }
                            return null;
                        }
                    });
        }
    }

    // bytes per millisecond divided by 1.024 gives KiB per second
    private static String formatSpeed(long totalEndTxBytes, long totalStartTxBytes, int interval) {
        // Example: 4096 bytes over 2000 ms is 2.048 bytes per ms, and dividing by 1.024 gives
        // 2.00.
        double speed = (double) (totalEndTxBytes - totalStartTxBytes) / (double) interval / 1.024;
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "%.2f", speed);
    }
}
