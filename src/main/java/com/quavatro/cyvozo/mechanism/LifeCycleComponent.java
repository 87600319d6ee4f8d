package com.quavatro.cyvozo.mechanism;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavatro.cyvozo.mechanism.helper.LifeCycleHelper;

/**
 * 生命周期组件<br/>
 * App 生命周期托管
 */
public abstract class LifeCycleComponent implements ComponentCallbacks2 {

  public LifeCycleComponent() {
  }

  /**
   * 附加至应用上下文
   */
  public void attachContext(@NonNull Context context) {
    // nothing implements
  }

  /**
   * 应用创建
   */
  public void onAppCreate(@NonNull Application application) {
    // nothing implements
  }

  public void onResume() {
    // nothing implements
  }

  public void onPause() {
    // nothing implements
  }

  public void onDestroy() {
    // nothing implements
  }

  /**
   * @see ComponentCallbacks2#onTrimMemory
   */
  @Override
  public void onTrimMemory(final int level) {
    // nothing implements
  }

  /**
   * @see ComponentCallbacks2#onConfigurationChanged(Configuration)
   */
  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    // nothing implements
  }

  /**
   * @see ComponentCallbacks2#onLowMemory
   */
  @Override
  public void onLowMemory() {
    // nothing implements
  }

  /**
   * 是否可用
   */
  public boolean isEnabled() {
    return LifeCycleHelper.isComponentEnabled();
  }

  /**
   * 应用结束
   */
  public void onTerminate() {
    Log.i("LifeCycleComponent", "***** onTerminate *****");
  }

}
