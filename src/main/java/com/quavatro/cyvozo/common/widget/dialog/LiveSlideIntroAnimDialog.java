/*
 * Full-screen dialog that hosts a FreshIntroLayout guide and closes on taps, swipes or two-finger
 * touches. create builds it, and setup stores the layout and flags. On first creation, onCreate
 * sizes the window to the screen, adding the status bar height when asked, installs the layout as
 * content, and attaches the click and gesture listeners. showGuide2 shows the dialog and, after
 * 200 ms on the main thread, calls initViews on the layout. Gesture callbacks notify the optional
 * listeners when present, then dismiss.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.FreshIntroLayout;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.panel.gestureDetector.GestureListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class LiveSlideIntroAnimDialog extends Dialog {
    /**
     * When null, onCreate leaves the window without content and showGuide2 skips initViews.
     */
    private FreshIntroLayout introLayout;
    /**
     * 点击是否关闭
     */
    boolean dismissOnTouch = true;
    /**
     * 是否覆盖statusbar 范围
     */
    private boolean includeStatus;
    /**
     * tap listener
     */
    private TapListener tapListener;

    /**
     * 背景点击上下滑动触摸类型
     */
    public interface SwipeListener {
        boolean onSwipeUp();
        boolean onSwipeDown();
    }
    /**
     * Notified before the dialog closes on a vertical swipe; its return value is ignored.
     */
    private SwipeListener swipeListener;

    /**
     * 新手引导两指触摸类型
     */
    public interface GuideGestureListener {
        /**
         * Receives the coordinates of the first two pointers unchanged; the dialog ignores the
         * boolean result.
         */
        boolean onMultiTouchStart(int touch_action, int pointer_count, int x0, int y0, int x1, int y1);

        boolean onMultiTouchEnd(int touch_action, int pointer_count, int x0, int y0, int x1, int y1);
    }
    /**
     * Optional; two-finger touches dismiss the dialog whether or not it is set.
     */
    private GuideGestureListener guideListener;

    /**
     * Plain delegation, so trackball input gets no special handling.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * set GuideGestureListener
     */
    public void setGuideListener(GuideGestureListener vlistener){
        guideListener = vlistener;
    }

    /**
     * handle touch gestures on the intro layout
     */
    private class IntroGestureListener extends GestureListener {
        public IntroGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The listener sees the tap before the dialog closes, and its result is ignored.
            if (tapListener != null){
                tapListener.onTap(e);
            }
            if (dismissOnTouch) {
                dismiss();
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSwipeUp() {
            if (swipeListener != null) swipeListener.onSwipeUp();
            // Unlike a tap, a swipe dismisses even when dismissOnTouch is false.
            dismiss();
            return super.onSwipeUp();
        }

        @Override
        public boolean onSwipeDown() {
            if (swipeListener != null) swipeListener.onSwipeDown();
            dismiss();
            return super.onSwipeDown();
        }

        @Override
        public boolean onMultiTouchStart(int touch_action, int pointer_count, int x0, int y0, int x1, int y1) {
            if (guideListener != null){
                guideListener.onMultiTouchStart(touch_action, pointer_count, x0, y0, x1, y1);
            }
            // Dismisses on touch start regardless of dismissOnTouch, and the end callback calls
            // dismiss again.
            dismiss();
            return super.onMultiTouchStart(touch_action, pointer_count, x0, y0, x1, y1);
        }

        @Override
        public boolean onMultiTouchEnd(int touch_action, int pointer_count, int x0, int y0, int x1, int y1) {
            if (guideListener != null){
                guideListener.onMultiTouchEnd(touch_action, pointer_count, x0, y0, x1, y1);
            }
            dismiss();
            return super.onMultiTouchEnd(touch_action, pointer_count, x0, y0, x1, y1);
        }
    }

    /**
     * 生成新的实例
     * @param context
     * @return instance
     */
    public static LiveSlideIntroAnimDialog create(Context context, FreshIntroLayout layout, boolean includeStatusBar, boolean dismissTouch) {
        // The only way to build the dialog from outside, since the constructor is private.
        LiveSlideIntroAnimDialog dialog = new LiveSlideIntroAnimDialog(context, layout, includeStatusBar,dismissTouch);
        return dialog;
    }

    private LiveSlideIntroAnimDialog(Context context, FreshIntroLayout layout, boolean includeStatusBar,boolean dismissTouch) {
        // setup runs here, so the flags and layout are in place before onCreate reads them.
        super(context, R.style.CommonDialog);
        setup(layout,includeStatusBar,dismissTouch);
    }

    private void setup(FreshIntroLayout layout,boolean includeStatusBar,boolean dismissTouch) {
        introLayout = layout;
        dismissOnTouch = dismissTouch;
        includeStatus = includeStatusBar;
        // The null check guards setGravity; onCreate sets the gravity again after sizing the
        // window.
        final Window win = getWindow();
        if(win != null)
            win.setGravity(Gravity.CENTER);
        // With dismissTouch false, neither the back key nor an outside touch can close the dialog.
        setCancelable(dismissOnTouch);
        setCanceledOnTouchOutside(dismissOnTouch);
    }

    /**
     * show
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * shows the dialog, then initialises the intro layout on the main thread after a short delay
     */
    public LiveSlideIntroAnimDialog showGuide2() {
        // The first show triggers onCreate, so the layout is attached before initViews runs.
        show();
        // The delay runs on RxJava's default computation scheduler. The field is then checked
        // again, and the work moves to the main thread because initViews touches views. The
        // callbacks use the field, not the emitted value.
        Observable.just(introLayout)
                .delay(200, TimeUnit.MILLISECONDS)
                .filter(new Func1<FreshIntroLayout, Boolean>() {
                    @Override
                    public Boolean call(FreshIntroLayout freshIntroLayout) {
                        return introLayout != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<FreshIntroLayout>() {
                    @Override
                    public void call(FreshIntroLayout freshIntroLayout) {
                        introLayout.initViews();
                    }
                })
                .subscribe(new DefaultSubscriber("LiveSlideIntroAnimDialog showGuide()"));
        // Returns at once for chaining, while initViews still runs about 200 ms later.
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a layout, the dialog keeps the theme's default window.
        if (introLayout != null) {
            int mWidth = ScreenUtils.getScreenWidth(getContext());
            int mHeight;
            // For example, a 1080x1920 screen with a 72 px status bar gives 1080x1992 when
            // includeStatus is true, and 1080x1920 otherwise.
            if(!includeStatus){
                mHeight = ScreenUtils.getScreenHeight(getContext());
            }else {
                mHeight = ScreenUtils.getScreenHeight(getContext()) + CommonUtils.getStatusBarHeight(getContext());
            }
            // The same size goes into both the content params and the window attributes, so the
            // layout fills the window.
            ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(mWidth, mHeight);
            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = mWidth;
            wl.height = mHeight;
            window.setAttributes(wl);
            window.setGravity(Gravity.CENTER);
            window.setContentView(introLayout, llp);
            // The click listener dismisses only when dismissOnTouch is set, while the touch
            // listener handles taps, swipes and two-finger gestures.
            introLayout.setOnClickListener(new LiveSlideIntroAnimDialog$3(this));
            introLayout.setOnTouchListener(new IntroGestureListener(getContext()));
        }
    }

    /**
     * tap interface
     */
    public static interface TapListener {
        /**
         * The caller in onSingleTapUp ignores the returned value.
         */
        boolean onTap(MotionEvent e);
    }
}
