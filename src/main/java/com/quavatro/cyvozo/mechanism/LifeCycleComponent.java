package com.quavatro.cyvozo.mechanism;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavatro.cyvozo.mechanism.helper.LifeCycleHelper;

/**
 * 生命周期组件<br/>
 * App 生命周期托管
 */
public abstract class LifeCycleComponent extends AppModule {

  public LifeCycleComponent() {
  }

  /**
   * 附加至应用上下文
   */
  public void attachContext(@NonNull Context context) {
    // nothing implements
  }

  /**
   * ComponentManager's attach phase reaches a component here.
   */
  @Override
  public void onAppAttach(@NonNull Context context) {
    attachContext(context);
  }

  @Override
  public boolean shouldInitialOnThisProcess() {
    return isEnabled();
  }

  /**
   * 应用创建
   */
  @Override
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
