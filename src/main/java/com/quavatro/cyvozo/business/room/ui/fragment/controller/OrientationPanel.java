/*
 * Shows a button that posts TypeFlagEvent(1) over EventBus when tapped, inflated from a stub the
 * first time it is requested visible. orientationShown records the requested state.
 * runPendingActions hides the button with GONE, and showOrientationIfNeeded restores it if it is
 * still requested. After inflation, and again after the next layout when onLayoutReady is called,
 * the button is positioned from the root view height and a 16:9 video height derived from the
 * screen width.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.mechanism.event.TypeFlagEvent;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

import de.greenrobot.event.EventBus;

/**
 * 独立模块: 横竖屏切换面板
 * <p>
 * 点击时通过 EventBus 发送 TypeFlagEvent.
 */
public class OrientationPanel extends BaseRoomModule {

    @Nullable
    private View orientationView = null;
    /**
     * The last state requested through setOrientationVisible. It is kept when runPendingActions
     * hides the view.
     */
    private boolean orientationShown = false;

    public OrientationPanel(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    // ---- orientation view 懒加载 (不能暴露给其他模块) ----

    private void inflateOrientationView() {
        if (orientationView != null) return;
        ViewStub stub = (ViewStub) getRootView().findViewById(R.id.room_orientation_stub);
        if (stub == null) return;
        orientationView = stub.inflate().findViewById(R.id.oriention_iv);
        // The view starts INVISIBLE, so it takes up layout space but stays unseen until
        // positionOrientationView has set its margins.
        orientationView.setVisibility(View.INVISIBLE);
        orientationView.setOnClickListener(v -> EventBus.getDefault().post(new TypeFlagEvent(1)));
        // Positioning is posted to the main looper, so it runs after the current main-thread work
        // instead of inside inflation.
        new Handler(Looper.getMainLooper()).post(() -> positionOrientationView());
    }

    /**
     * 隐藏 orientation view.
     */
    public void runPendingActions() {
        if (orientationView != null) {
            orientationView.setVisibility(View.GONE);
        }
    }

    /**
     * 需要显示时恢复 orientation view.
     */
    public void showOrientationIfNeeded() {
        if (orientationShown && orientationView != null) {
            orientationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置是否显示 orientation view, 需要时懒加载.
     */
    public void setOrientationVisible(boolean isShowOrientation) {
        orientationShown = isShowOrientation;
        if (orientationView == null && isShowOrientation) {
            inflateOrientationView();
        }
        if (orientationView != null) {
            // Hiding here uses INVISIBLE, whereas runPendingActions uses GONE, which
            // positionOrientationView treats as a hide it must not undo.
            orientationView.setVisibility(isShowOrientation ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // ---- 布局完成后重新定位 orientation view ----
    public void onLayoutReady() {
        if (orientationView == null) return;
        View rootView = getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionOrientationView();
                // The listener removes itself after the first layout pass, so each onLayoutReady
                // call repositions the view once.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    // ---- 按 16:9 视频高度定位 (不能暴露给其他模块) ----

    private void positionOrientationView() {
        Contracts.assertValid(orientationView != null);
        assert orientationView != null;
        // Positioning makes the view visible only if it is requested shown and was not hidden by
        // runPendingActions.
        if (orientationShown && orientationView.getVisibility() != View.GONE) {
            orientationView.setVisibility(View.VISIBLE);
        }

        Point screenSize = DensityUtils.getScreenSize(getRoomActivity());
        int mScreenHeight = getRootView().getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) orientationView.getLayoutParams();
        // Example: a screen 1080 px wide gives 1080 * 9 / 16 = 607 with integer division. With a
        // root height of 1920, the bottom margin is (1920 - 607) / 2 = 656, which puts the button
        // at the lower edge of a vertically centred 16:9 area.
        int videoHeight = screenSize.x * 9 / 16;
        params.bottomMargin = (mScreenHeight - videoHeight) / 2;
        params.rightMargin = 0;
        orientationView.setLayoutParams(params);
    }

}
