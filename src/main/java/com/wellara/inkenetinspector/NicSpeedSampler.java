/*
 * Estimates upload and download throughput for mobile and Wi-Fi. Each sample call reads the
 * device-wide and mobile TrafficStats byte counters, but only if at least 860 ms have passed since
 * the last accepted sample. Wi-Fi is taken as total minus mobile, and the byte deltas since the
 * stored snapshot become rates. getSpeedInfo copies the latest rates into a new result as ints.
 * Once any counter reports UNSUPPORTED, a flag makes every later sample return 0 without reading
 * counters.
 */
package com.wellara.inkenetinspector;

import android.net.TrafficStats;

class NicSpeedSampler
{
    /**
     * Carries the previous counters and the last computed rates from one sample call to the next.
     */
    private class SpeedSnapshot
    {
        long lastSampleTime;
        long lastMobileTx;
        long lastMobileRx;
        long lastWifiTx;
        long lastWifiRx;
        long mobileUpKbps;
        long mobileDownKbps;
        long wifiUpKbps;
        long wifiDownKbps;
    }

    public class SpeedInfo
    {
        public int wifiUpKbps;
        public int wifiDownKbps;
        public int mobileUpKbps;
        public int mobileDownKbps;
    }

    private boolean unsupported = false;
    private SpeedSnapshot snapshot = new SpeedSnapshot();

    public NicSpeedSampler()
    {
        // A zero last-sample time makes the first interval equal the current epoch millis, so the
        // first sample only records a baseline with zero rates and returns -1.
        snapshot.lastSampleTime = 0;
        snapshot.lastMobileTx = 0;
        snapshot.lastMobileRx = 0;
        snapshot.lastWifiTx = 0;
        snapshot.lastWifiRx = 0;
        snapshot.mobileUpKbps = 0;
        snapshot.mobileDownKbps = 0;
        snapshot.wifiUpKbps = 0;
        snapshot.wifiDownKbps = 0;
    }

    public int sample()
    {
        // Stays -1 when a call comes too soon or after a long gap; it becomes 0 for a rate sample
        // or when unsupported.
        int err = -1;

        if (unsupported)
        {
            err = 0;
        } else
        {
            long currTime = System.currentTimeMillis();
            long interval = currTime - snapshot.lastSampleTime;

            // A call within 860 ms of the last accepted sample leaves the snapshot untouched.
            if (interval >= 860 /* 125 * 6.88 */)
            {
                // 过去总流量
                long totalTxBytes = TrafficStats.getTotalTxBytes();
                long totalRxBytes = TrafficStats.getTotalRxBytes();
                // 过去移动总流量
                long mobileTxBytes = TrafficStats.getMobileTxBytes();
                long mobileRxBytes = TrafficStats.getMobileRxBytes();

                if (totalTxBytes != TrafficStats.UNSUPPORTED
                        && totalRxBytes != TrafficStats.UNSUPPORTED
                        & mobileTxBytes != TrafficStats.UNSUPPORTED
                        & mobileRxBytes != TrafficStats.UNSUPPORTED)
                {
                    long wifiTxBytes = totalTxBytes - mobileTxBytes;
                    long wifiRxBytes = totalRxBytes - mobileRxBytes;

                    // Each rate is in 1024-byte units per second; for example, 512000 bytes over
                    // 1000 ms gives 512000 * 1000 / 1000 / 1024 = 500. At exactly 3200 ms the
                    // rates are zeroed, yet the call returns 0.
                    if (interval < 3200L) /* 5 * 640 */
                    {
                        snapshot.mobileUpKbps = (mobileTxBytes - snapshot.lastMobileTx) * 1000 / interval / 1024;
                        snapshot.mobileDownKbps = (mobileRxBytes - snapshot.lastMobileRx) * 1000 / interval / 1024;
                        snapshot.wifiUpKbps = (wifiTxBytes - snapshot.lastWifiTx) * 1000 / interval / 1024;
                        snapshot.wifiDownKbps = (wifiRxBytes - snapshot.lastWifiRx) * 1000 / interval / 1024;
                    } else
                    {
                        snapshot.mobileUpKbps = 0;
                        snapshot.mobileDownKbps = 0;
                        snapshot.wifiUpKbps = 0;
                        snapshot.wifiDownKbps = 0;
                    }

                    // The baseline moves forward even after a long gap, so the next call measures
                    // from this point.
                    snapshot.lastSampleTime = currTime;
                    snapshot.lastMobileTx = mobileTxBytes;
                    snapshot.lastMobileRx = mobileRxBytes;
                    snapshot.lastWifiTx = wifiTxBytes;
                    snapshot.lastWifiRx = wifiRxBytes;

                    err = (interval <= 3200L) ? 0 : -1;
                } else
                {
                    err = 0;
                    // This flag is never cleared, so later calls skip sampling for the life of the
                    // object.
                    unsupported = true;
                }
            }
        }

        return err;
    }

    public SpeedInfo getSpeedInfo()
    {
        // The long rates are narrowed to int when copied into a fresh object each call.
        SpeedInfo info = new SpeedInfo();

        info.wifiUpKbps = (int) snapshot.wifiUpKbps;
        info.wifiDownKbps = (int) snapshot.wifiDownKbps;
        info.mobileUpKbps = (int) snapshot.mobileUpKbps;
        info.mobileDownKbps = (int) snapshot.mobileDownKbps;

        return info;
    }
}
