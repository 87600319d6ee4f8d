package com.quavatro.cyvozo.monitor.biz.behavior;

import android.app.Activity;

/**
 * 统一跟踪服务接口
 */
public interface TrackAgent {
    
    /**
     * Activity创建时调用
     *
     * @param activity 创建的Activity
     */
    void onActivityCreate(Activity activity);

    /**
     * window焦点变化时调用
     *
     * @param activity    焦点变化的Activity
     * @param hasFocus Whether the window of this activity has focus.
     */
    void onActivityWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * 相当于 onResume
     *
     * @param activity 相当于onResume
     */
    void onActivityResume(Activity activity);

    /**
     * 相当于 onPause
     *
     * @param activity 相当于 onPause
     */
    void onActivityPause(Activity activity);

    /**
     * 相当于 onDestroy
     *
     * @param activity 相当于 onDestroy
     */
    void onActivityDestroy(Activity activity);


}
