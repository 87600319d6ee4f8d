/*
 * Holds process-wide settings for the HTTP backup: timeouts, the factory that makes HttpChannel
 * instances, and a function from a route number to a backup server URL. setConfig publishes a
 * whole instance through a volatile field, and the package reads it with getConfig, which requires
 * that setConfig has already run.
 */
package com.wellara.conn.extend.sa.backup;

import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;

import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import java.util.concurrent.TimeUnit;

import xin.banana.function.Codec;
import xin.banana.function.Provider;

/**
 * http备份配置
 */
public class SaBackupConfig {
  public static final int DEFAULT_CONNECT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(3);
  /**
   * Two minutes, 120000 ms, against 3000 ms for connecting.
   */
  public static final int DEFAULT_READ_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(2);
  public static final Provider<HttpChannel> DEFAULT_CHANNEL_FACTORY = HttpBackupChannel::new;
  @GuardedBy("this") private static volatile SaBackupConfig instance;
  public int connectTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;
  public int readTimeoutInMills = DEFAULT_READ_TIMEOUT;
  @NonNull public Provider<HttpChannel> httpChannelFactory = DEFAULT_CHANNEL_FACTORY;
  /**
   * Applied to the route from the connection; SaBackupTask skips the request when the result is
   * null or empty.
   */
  @NonNull public final Codec<Integer, String> getServer;

  /**
   * param 路由到server，返回该路由的备份服务器url
   */
  public SaBackupConfig(@NonNull Codec<Integer, String> getServer) {
    this.getServer = getServer;
  }

  @Override public String toString() {
    return "SaBackupConfig{" + "connectTimeoutInMills=" + connectTimeoutInMills
        + ", readTimeoutInMills=" + readTimeoutInMills + ", httpChannelFactory="
        + httpChannelFactory + ", getServer=" + getServer + "}";
  }

  public static void setConfig(SaBackupConfig config) {
    LogHelper.info("SaBackupConfig", "new config: " + config);
    instance = config;
  }

  static SaBackupConfig getConfig() {
    CoreUtils.checkState(instance != null);
    return instance;
  }

  /**
   * Calls the factory on each use, so each backup request gets a fresh channel unless the factory
   * hands out a shared one.
   */
  static HttpChannel newHttpChannel() {return getConfig().httpChannelFactory.get();}
}
