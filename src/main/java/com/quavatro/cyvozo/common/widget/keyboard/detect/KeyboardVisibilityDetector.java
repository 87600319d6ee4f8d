/*
 * Infers soft-keyboard show and hide from changes in the root view's height, and forwards them to
 * the first KeyboardPanelLayout found under that root. Each onSizeChanged call compares the new
 * height with the last accepted one: a drop of at least the minimum keyboard height means shown,
 * and a rise of that size means hidden. The first valid call only records the baseline, so the
 * owner must pass every size change in order.
 */
package com.quavatro.cyvozo.common.widget.keyboard.detect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.keyboard.KeyboardPanelLayout;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardHelper;

public class KeyboardVisibilityDetector {
    private KeyboardPanelLayout keyboardPanel;
    /**
     * Status bar height; a change of exactly this size is treated as the status bar toggling, not
     * the keyboard.
     */
    private final int threshold;
    private final boolean fullScreen;

    private int lastHeight = -1;

    private final View rootView;

    public KeyboardVisibilityDetector(View rootView) {
        this.rootView = rootView;
        threshold = ScreenUtils.getStatusBarHeight(rootView.getContext());
        Activity activity = (Activity) rootView.getContext();
        fullScreen = ScreenUtils.isFullScreen(activity);
    }

    @TargetApi(16)
    public void onSizeChanged(int width, int height) {
        // In full-screen activities whose root fits system windows, the visible display frame
        // height replaces the passed height.
        if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (rootView.getFitsSystemWindows()) {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                height = r.bottom - r.top;
            }
        }
        // 高度有效性判断
        if (height < 0) {
            return;
        }
        // 初始化高度
        if (lastHeight < 0) {
            lastHeight = height;
            return;
        }
        // 键盘弹出/隐藏的高度
        int offset = lastHeight - height;
        // 不是键盘变化的闭弹
        if (offset == 0 || Math.abs(offset) == threshold) {
            return;
        }
        // The baseline moves only on real changes. Ignored status-bar changes keep the old value:
        // with lastHeight 1800 and height 1000, the offset is 800 and counts as a show if it is at
        // least the minimum keyboard height.
        lastHeight = height;

        KeyboardPanelLayout panel = findPanel(rootView);
        if (panel == null) {
            // not found
            return;
        }
        // Smaller changes still move the baseline but trigger no event.
        if (Math.abs(offset) >= KeyboardHelper.getMinKeyboardHeight(rootView.getContext())) {
            if (offset > 0) {
                panel.onKeyboardShow();
            } else {
                // 键盘隐藏需要是面板状态，才取消
                if (panel.isKeyboardShowing() && panel.isPanelVisible()) {
                    panel.onKeyboardHide();
                }
            }
        }
    }

    /**
     * Depth-first search that caches the first match; after a hit, every later call returns the
     * cached panel whatever view is passed. A miss is not cached, so each change searches again.
     */
    private KeyboardPanelLayout findPanel(View view) {
        if (keyboardPanel != null) {
            return keyboardPanel;
        }
        if (view instanceof KeyboardPanelLayout) {
            keyboardPanel = (KeyboardPanelLayout) view;
            return keyboardPanel;
        } else if (view instanceof ViewGroup) {
            for (int i = 0, size = ((ViewGroup) view).getChildCount(); i < size; i++) {
                KeyboardPanelLayout panel = findPanel(((ViewGroup) view).getChildAt(i));
                if (panel != null) {
                    keyboardPanel = panel;
                    return keyboardPanel;
                }
            }
        }
        return null;
    }
}
