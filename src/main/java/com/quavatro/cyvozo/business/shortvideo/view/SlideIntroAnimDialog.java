/*
 * A full-screen dialog that hosts a FreshIntroLayout guide and closes on taps, swipes or
 * two-finger touches. create builds it and init stores the dismiss and status-bar options;
 * onCreate then sizes the window to the screen and installs the layout with a click listener and a
 * gesture listener. showWithGuide shows the dialog and starts the layout's animation 200 ms later
 * on the main thread. dismissOnTouch, also read by DismissOnClickListener, governs taps and
 * cancelling, while swipes and multi-touch always dismiss.
 */
package com.quavatro.cyvozo.business.shortvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoUtils;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.panel.gestureDetector.GestureListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 沉浸式全屏引导全局弹层
 */

    public class SlideIntroAnimDialog extends Dialog {

    /**
     * Content view and gesture target; when null, onCreate installs nothing and the guide never
     * starts.
     */
    private FreshIntroLayout introLayout;

    private SlideIntroAnimDialog(Context context, FreshIntroLayout introLayout, boolean includeStatus, boolean dismissOnTouch) {
        super(context, R.style.CommonDialog);
        init(introLayout, includeStatus, dismissOnTouch);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return super.dispatchTrackballEvent(event);
    }

    /**
     * onPrimaryAction runs on swipe up and onSecondaryAction on swipe down, each just before
     * dismissal; the returned values are ignored.
     */
    public interface DismissListener{
     boolean onPrimaryAction();

     boolean onSecondaryAction();
  }

    private TouchListener touchListener;

    private DismissListener dismissListener;

    private TwoFingerListener gestureListener;

    public void setGestureListener(TwoFingerListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Two-finger callbacks, forwarded from the gesture listener before the dialog dismisses.
     */
    public interface TwoFingerListener{
        public boolean onMultiTouchStart(int touch_action, int pointer_count,
                                      int x_0, int y_0, int x_1, int y_1);
        public boolean onMultiTouchEnd(int touch_action, int pointer_count,
                                    int x_0, int y_0, int x_1, int y_1);
    }
    /**
     * Receives single taps on the layout before the optional dismissal.
     */
    public interface TouchListener {
    boolean onTouch(MotionEvent event);
  }

    /**
   * 创建一个含有引导动画的沉浸式引导全局弹层
   *
   * @param context 上下文对象
   * @param introLayout 承载动画的layout
   * @param includeStatus 弹层是否包含StatusBar高度
   * @return 弹层对象
   */
  public static SlideIntroAnimDialog create(Context context, FreshIntroLayout introLayout, boolean includeStatus, boolean dismissOnTouch) {
    // dismissOnTouch decides whether taps, the back key and outside touches close the dialog.
    SlideIntroAnimDialog dialog =
        new SlideIntroAnimDialog(context, introLayout, includeStatus, dismissOnTouch);
    return dialog;
  }

  /**
   * Package-private so DismissOnClickListener can read it.
   */
  boolean dismissOnTouch = true;
  private boolean includeStatus = false;

  /**
   * Runs in the constructor, before onCreate, which later reads the stored flags when it builds
   * the window.
   */
  private void init(FreshIntroLayout introLayout, boolean includeStatus, boolean dismissOnTouch) {
    this.introLayout = introLayout;
      this.dismissOnTouch = dismissOnTouch;
      this.includeStatus = includeStatus;
    Window window = this.getWindow();
    if (window != null) {
      window.setGravity(Gravity.CENTER);
    }
    this.setCancelable(dismissOnTouch);
    this.setCanceledOnTouchOutside(dismissOnTouch);
  }

  @Override
  public void show() {
    super.show();
  }

  public SlideIntroAnimDialog showWithGuide() {
    this.show();
    // Gives the just-shown dialog 200 ms before the guide starts; delay runs on RxJava's
    // computation scheduler, so observeOn moves showGuide back to the main thread, and the filter
    // skips it when there is no layout.
    Observable.just(introLayout)
        .delay(200, TimeUnit.MILLISECONDS)
        .filter(freshGuideLayout -> introLayout != null)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(freshGuideLayout -> introLayout.showGuide())
        .subscribe(new DefaultSubscriber("LiveSlideIntroAnimDialog showGuide()"));
    return this;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (introLayout != null) {
      int mWidth = ScreenUtils.getScreenWidth(this.getContext());
      // Screen height, plus the status bar height when includeStatus is true, so the dialog can
      // also cover the status bar area.
      int mHeight =
          !includeStatus ? ScreenUtils.getScreenHeight(this.getContext()) : ScreenUtils.getScreenHeight(this.getContext())
              + VideoUtils.getStatusBarHeight(this.getContext());
      ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(mWidth, mHeight);
      Window window = this.getWindow();
      WindowManager.LayoutParams wl = window.getAttributes();
      wl.width = mWidth;
      wl.height = mHeight;
      // The window attributes and the content LayoutParams both get the screen size, so the layout
      // spans the whole screen.
      window.setAttributes(wl);
      window.setGravity(Gravity.CENTER);
      window.setContentView(introLayout, llp);
      introLayout.setOnClickListener(new DismissOnClickListener(this));

      // The layout gets both a click listener and a touch listener.
      introLayout.setOnTouchListener(new GuideGestureListener(getContext()));
    }
  }

    /**
     * Turns gestures into dismissal: a tap dismisses only with dismissOnTouch, while swipes and
     * two-finger touches always dismiss after telling any listener.
     */
    private class GuideGestureListener extends GestureListener {
    public GuideGestureListener(Context context) {
      super(context);
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
      if (touchListener != null) touchListener.onTouch(e);
      if (dismissOnTouch) SlideIntroAnimDialog.this.dismiss();
      return super.onSingleTapUp(e);
    }

      @Override
      public boolean onSwipeUp() {
          if (dismissListener!=null) dismissListener.onPrimaryAction();
          // Dismisses whatever the listener returned.
          SlideIntroAnimDialog.this.dismiss();
          return super.onSwipeUp();
      }

      @Override
      public boolean onSwipeDown() {
          if (dismissListener!=null) dismissListener.onSecondaryAction();
          SlideIntroAnimDialog.this.dismiss();
          return super.onSwipeDown();
      }

      @Override
      public boolean onMultiTouchStart(int touch_action, int pointer_count, int x_0, int y_0, int x_1, int y_1) {
          if (gestureListener!=null){
              gestureListener.onMultiTouchStart(touch_action, pointer_count, x_0, y_0, x_1, y_1);
          }
          // Dismisses on multi-touch start even when no listener is set.
          SlideIntroAnimDialog.this.dismiss();
          return super.onMultiTouchStart(touch_action, pointer_count, x_0, y_0, x_1, y_1);
      }

      @Override
      public boolean onMultiTouchEnd(int touch_action, int pointer_count, int x_0, int y_0, int x_1, int y_1) {
          if (gestureListener!=null){
              gestureListener.onMultiTouchEnd( touch_action,  pointer_count,  x_0,  y_0,  x_1,  y_1);
          }
          SlideIntroAnimDialog.this.dismiss();
          return super.onMultiTouchEnd( touch_action,  pointer_count,  x_0,  y_0,  x_1,  y_1);
      }
  }
}
