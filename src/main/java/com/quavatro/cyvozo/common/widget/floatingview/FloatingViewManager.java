/*
 * Process-wide singleton that keeps one FloatingMagnetView and moves it into the content
 * FrameLayout of the current Activity. The visible flag gates attachTo and all three EventBus
 * handlers. setFloatingView must run before anything can be added. setCallback plus
 * setShowAnim(true) make the next visible attachTo fire onAttached once. detachFrom removes the
 * view from an Activity's content layout and clears the callback. The constructor registers the
 * singleton with EventBus, so refresh, dialog and foreground events reach the view.
 */
package com.quavatro.cyvozo.common.widget.floatingview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.alert.AlertMessageCenter;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.event.AppStatusEvent;
import com.quavatro.cyvozo.event.FloatingViewDialogEvent;
import com.quavatro.cyvozo.event.FloatingViewRefreshEvent;
import com.quavatro.cyvozo.logger.IKLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

/**
 * 悬浮球在框架中的添加与删除管理
 */
public class FloatingViewManager {

    private static volatile FloatingViewManager instance;
    //悬浮球View
    private FloatingMagnetView floatingView;
    //负载悬浮球的容器视图
    private FrameLayout container;
    //当前正在显示的Activity
    private SoftReference<Activity> activityRef;
    private FloatingViewCallback callback;
    private boolean visible = false;
    /**
     * This is a one-shot flag: attachTo clears it after firing onAttached, so a later attach fires
     * nothing until setShowAnim(true) is called again.
     */
    private boolean showAnim = false;

    private FloatingViewManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, matching by
     * parameter type. Each handler here does nothing while visible is false.
     */
    public void onEventMainThread(FloatingViewRefreshEvent event) {
        if (event != null && visible && floatingView != null) {
            floatingView.onDragEnd();
        }
    }

    public void onEventMainThread(FloatingViewDialogEvent event) {
        if (event != null && visible) {
            // The dialog gets the number 5 and the event's message. When its listener fires,
            // onDragEnd runs on whatever view is set at that moment.
            AlertMessageCenter.INSTANCE.showCountDownDialog(5, event.message, (dialog) -> {
                if (floatingView != null) {
                    floatingView.onDragEnd();
                }
            });
        }
    }

    public void onEventMainThread(AppStatusEvent event) {
        if (event != null && visible && floatingView != null) {
            floatingView.onForegroundChanged(event.isForeground());
        }
    }

    public static FloatingViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatingViewManager.class) {
                if (instance == null) {
                    instance = new FloatingViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * 移除悬浮球
     */
    public FloatingViewManager removeFloatingView() {
        if (container != null) {
            // Removal is posted to the container's queue, and floatingView is nulled only inside
            // that post, so getFloatingView still returns the old view until it runs. With no
            // container set, nothing happens and floatingView is kept.
            container.post(() -> {
                if (floatingView != null) {
                    if (ViewCompat.isAttachedToWindow(floatingView) && container != null) {
                        try {
                            container.removeView(floatingView);
                        } catch (Exception e) {
                            IKLog.debug(e.getMessage());
                        }
                    }
                    floatingView = null;
                }
            });
        }
        return this;
    }

    /**
     * 从全局Application中获取添加上去
     */
    public FloatingViewManager attachToTopActivity() {
        // refreshView does not use the application context. The call only reapplies the default
        // layout params and re-adds the view to the current container.
        refreshView(AppContexts.getApplication());
        return this;
    }

    /**
     * 从当前的Activity中添加该用户级悬浮球
     */
    public FloatingViewManager attachTo(Activity activity) {
        if (visible) {
            // When visible is false, the Activity is neither recorded nor used, so the view stays
            // wherever it was.
            activityRef = new SoftReference<>(activity);
            setContainer(findContentLayout(activity));
            if (callback != null) {
                if (showAnim) {
                    callback.onAttached(activity);
                    showAnim = false;
                }
            }
        }
        return this;
    }

    /**
     * 替换附着的容器
     */
    public FloatingViewManager setContainer(FrameLayout container) {
        if (container != null && floatingView != null) {
            // The view is only moved when it is not already in this container. addView throws
            // IllegalStateException for a view that still has a parent, so the old parent is
            // removed first.
            if (floatingView.getParent() != container) {
                if (floatingView.getParent() instanceof ViewGroup) {
                    try {
                        ((ViewGroup) floatingView.getParent()).removeView(floatingView);
                    } catch (Exception e) {
                        IKLog.debug(e.getMessage());
                    }
                }
                this.container = container;
                container.addView(floatingView);
            }
        } else {
            // With no view set or a null container, the container is just stored, possibly as
            // null, and nothing is added.
            this.container = container;
        }
        return this;
    }

    /**
     * 将activity的布局中当前的悬浮组件删除
     */
    public FloatingViewManager detachFrom(Activity activity) {
        detachFromContainer(findContentLayout(activity));
        return this;
    }

    /**
     * 从指定容器中删除悬浮组件
     */
    public FloatingViewManager detachFromContainer(FrameLayout container) {
        // The view is removed only while it is attached to a window. The stored container is
        // cleared only if it is the one passed in, but the callback is cleared every time.
        if (container != null && floatingView != null && ViewCompat.isAttachedToWindow(floatingView)) {
            container.removeView(floatingView);
            floatingView.setTouchDelegate(null);
        }
        if (this.container == container) {
            this.container = null;
        }
        callback = null;
        return this;
    }

    public View getFloatingView() {
        return floatingView;
    }

    private void refreshView(Context context) {
        synchronized (this) {
            if (floatingView != null) {
                floatingView.setLayoutParams(createLayoutParams());
                addToContainer(floatingView);
            }
        }
    }

    private void addToContainer(View view) {
        if (container != null) {
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    // Any current parent is detached first, because addView refuses a view that
                    // still has one.
                    try {
                        ((ViewGroup) parent).removeView(view);
                    } catch (Exception e) {
                        IKLog.debug(e.getMessage());
                    }
                }
            }

            container.addView(view);
        }
    }

    //设置悬浮球的默认位置
    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The default place is the bottom end corner, 15 px from the end edge and 84 dp above the
        // bottom. The dp conversion reads floatingView's context, so floatingView must already be
        // set.
        params.gravity = GravityCompat.END | Gravity.BOTTOM;
        params.setMargins(params.leftMargin, params.topMargin, 15, DensityUtils.dip2px(floatingView.getContext(), 84));
        return params;
    }

    private FrameLayout findContentLayout(Activity activity) {
        FrameLayout layout = null;
        try {
            // Any failure, such as a content view that is not a FrameLayout, is printed and yields
            // null. The setters and detach methods treat null as no container.
            layout = activity == null ? null : (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 是否显示用户级悬浮球
     */
    public void setVisible(boolean isShowFloatingView) {
        visible = isShowFloatingView;
    }

    /**
     * 是否带有动画显示用户级悬浮球
     */
    public void setShowAnim(boolean showFloatingViewAnim) {
        showAnim = showFloatingViewAnim;
    }

    /**
     * 设置显示的悬浮球View
     */
    public void setFloatingView(FloatingMagnetView floatingView) {
        this.floatingView = floatingView;
        this.floatingView.setLayoutParams(createLayoutParams());
    }

    public void setCallback(FloatingViewCallback callBack) {
        this.callback = callBack;
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

}
