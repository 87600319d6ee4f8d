/*
 * Turns the Android TrafficStats byte counters into upload and download rates for Wi-Fi and
 * mobile, Wi-Fi being total minus mobile. sampleSpeed updates one snapshot holding the last
 * counters and the latest rates, and getSpeedInfo copies those rates out as ints.
 */
package com.wellara.inkenetinspector;

import android.net.TrafficStats;

class NicSpeedMonitor {
  private class TrafficSnapshot {
    long lastTime;
    long lastMobileUpload;
    long lastMobileDownload;
    long lastWifiUpload;
    long lastWifiDownload;
    long mobileUploadKbps;
    long mobileDownloadKbps;
    long wifiUploadKbps;
    long wifiDownloadKbps;
  }

  public class SpeedInfo {
    public int wifiUploadKbps;
    public int wifiDownloadKbps;
    public int mobileUploadKbps;
    public int mobileDownloadKbps;
  }

  private boolean trafficUnavailable;
  private TrafficSnapshot snapshot;

  public NicSpeedMonitor() {
    trafficUnavailable = false;
    snapshot = new TrafficSnapshot();
    snapshot.lastTime = 0;
    snapshot.lastMobileUpload = 0;
    snapshot.lastMobileDownload = 0;
    snapshot.lastWifiUpload = 0;
    snapshot.lastWifiDownload = 0;
    snapshot.mobileUploadKbps = 0;
    snapshot.mobileDownloadKbps = 0;
    snapshot.wifiUploadKbps = 0;
    snapshot.wifiDownloadKbps = 0;
  }

  /**
   * Returns -1 when no rates were computed, and 0 when they were or when counters are unsupported.
   * The first call sees lastTime 0, so its huge gap only sets the baseline and returns -1.
   */
  public int sampleSpeed() {
    if (trafficUnavailable) {
      return 0;
    }

    int ret = -1;
    long timeNow = System.currentTimeMillis();
    long timeDelta = timeNow - snapshot.lastTime;

    // Samples under 860 ms apart leave the snapshot untouched.
    if (timeDelta >= 860) {
      long totalTx = TrafficStats.getTotalTxBytes();
      long totalRx = TrafficStats.getTotalRxBytes();
      long mobileTx = TrafficStats.getMobileTxBytes();
      long mobileRx = TrafficStats.getMobileRxBytes();
      if (!(totalTx == TrafficStats.UNSUPPORTED ||
              totalRx == TrafficStats.UNSUPPORTED ||
              mobileTx == TrafficStats.UNSUPPORTED ||
              mobileRx == TrafficStats.UNSUPPORTED)) {

        long wifiTx = totalTx - mobileTx;
        long wifiRx = totalRx - mobileRx;

        // Byte delta times 1000 over elapsed ms gives bytes per second, then divided by 1024:
        // 204800 more bytes over 1000 ms gives 204800*1000/1000/1024 = 200. Gaps of 3200 ms or
        // more zero the rates and only reset the baseline.
        if (timeDelta < 3200) {
          snapshot.mobileUploadKbps = (mobileTx - snapshot.lastMobileUpload) * 1000 / timeDelta / 1024;
          snapshot.mobileDownloadKbps = (mobileRx - snapshot.lastMobileDownload) * 1000 / timeDelta / 1024;
          snapshot.wifiUploadKbps = (wifiTx - snapshot.lastWifiUpload) * 1000 / timeDelta / 1024;
          snapshot.wifiDownloadKbps = (wifiRx - snapshot.lastWifiDownload) * 1000 / timeDelta / 1024;
        }
        else {
          snapshot.mobileUploadKbps = 0;
          snapshot.mobileDownloadKbps = 0;
          snapshot.wifiUploadKbps = 0;
          snapshot.wifiDownloadKbps = 0;
        }
        snapshot.lastTime = timeNow;
        snapshot.lastMobileUpload = mobileTx;
        snapshot.lastMobileDownload = mobileRx;
        snapshot.lastWifiUpload = wifiTx;
        snapshot.lastWifiDownload = wifiRx;

        // At exactly 3200 ms the rates are zeroed yet 0 is returned; above it the result is -1.
        if (timeDelta <= 3200) {
          ret = 0;
        }
      }
      else {
        ret = 0;
        // Stays set for good: later calls return 0 without reading counters, leaving the last
        // rates in place.
        trafficUnavailable = true;
      }
    }

    return ret;
  }

  public SpeedInfo getSpeedInfo() {
    SpeedInfo info = new SpeedInfo();
    // Rates are narrowed from long to int.
    info.wifiUploadKbps = (int)snapshot.wifiUploadKbps;
    info.wifiDownloadKbps = (int)snapshot.wifiDownloadKbps;
    info.mobileUploadKbps = (int)snapshot.mobileUploadKbps;
    info.mobileDownloadKbps = (int)snapshot.mobileDownloadKbps;
    return info;
  }
}
