/*
 * Detects the soft keyboard opening or closing by watching layout passes of the activity's decor
 * view, and reports each change through the callback given to the constructor. onStart resets the
 * state and registers a layout listener, and onStop removes that same listener, so onStart must
 * run before onStop.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewTreeObserver;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;

import rx.functions.Action1;

public class KeyboardVisibilityController extends BaseRoomModule {

    private final Action1<Boolean> keyboardCallback;

    private boolean keyboardShowing;
    
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public KeyboardVisibilityController(@NonNull RoomFragment fragment, Action1<Boolean> onKeyboardChange) {
        super(fragment);
        keyboardCallback = onKeyboardChange;
    }

    @Override
    public void onStart() {
        super.onStart();

        keyboardShowing = false;
        // Screen height is read once per onStart and captured by the listener, so the threshold
        // stays fixed while the listener is registered.
        int screenHeight = DensityUtils.getScreenHeight(getRoomActivity());

        layoutListener = () -> {
            Rect r = new Rect();
            getRoomActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // r.bottom is the lowest visible pixel; e.g. with screenHeight 1920 and r.bottom 1100
            // the covered height is 820, which is above 640 (a third), so the keyboard counts as
            // shown.
            int heightDifference = screenHeight - r.bottom;

            // 可见区域被遮挡超过屏幕高度的三分之一时认为键盘弹出
            boolean visible = false;
            if (heightDifference > screenHeight / 3) {
                visible = true;
            }

            // Only changes are reported; repeated layout passes with the same result do not call
            // the callback again.
            if ((keyboardShowing && !visible) || (!keyboardShowing && visible)) {
                keyboardShowing = visible;

                notifyKeyboardState(visible);
            }
        };

        getRoomActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void notifyKeyboardState(boolean isShowing) {
        keyboardCallback.call(isShowing);
    }

    @Override
    public void onStop() {
        super.onStop();

        getRoomActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

}
