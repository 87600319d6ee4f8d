package com.quavatro.cyvozo.common.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The panel under an input (emoji, gifts) that takes the keyboard's place: it hides when the
 * keyboard shows, and the input's owner shows it instead of the keyboard.
 */
public class KeyboardPanelLayout extends LinearLayout {

    private boolean keyboardShowing;

    private boolean ignoreRecommendHeight;

    public KeyboardPanelLayout(Context context) {
        super(context);
    }

    public KeyboardPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onKeyboardShow() {
        keyboardShowing = true;
        setVisibility(GONE);
    }

    public void onKeyboardHide() {
        keyboardShowing = false;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    public boolean isPanelVisible() {
        return getVisibility() == VISIBLE;
    }

    /** Whether the panel keeps its own height rather than the keyboard's. */
    public void setIgnoreRecommendHeight(boolean ignore) {
        this.ignoreRecommendHeight = ignore;
    }
}
