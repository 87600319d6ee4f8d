/*
 * Detects the soft keyboard from layout changes and drives the input panel from it. attach
 * registers a global layout listener on root that, on each layout, measures how much of the
 * window's bottom the visible frame leaves uncovered; when that crosses the 120dp line it updates
 * the panel first, then the listener. showKeyboard and hideKeyboard ask the input method service
 * directly and leave the panel alone; the panel hears of the change on the next layout.
 */
package com.quavatro.cyvozo.common.widget.keyboard.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavatro.cyvozo.common.widget.keyboard.KeyboardPanelLayout;

/**
 * Tells when the soft keyboard comes and goes: the visible part of the window shrinks by more
 * than getMinKeyboardHeight while it shows.
 */
public class KeyboardHelper {

    /**
     * Told only on a change of state, never twice in a row with the same value.
     */
    public interface KeyboardStateListener {
        void onKeyboardShowing(boolean isShowing);
    }

    /**
     * At density 3.0 this is 360px, so a smaller uncovered strip at the bottom does not count as a
     * keyboard.
     */
    public static int getMinKeyboardHeight(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Watches root's window; the panel hides when the keyboard shows, and the listener hears each
     * change.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity, final View root,
                                                                 final KeyboardPanelLayout panel,
                                                                 final KeyboardStateListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first layout with the keyboard down reports nothing.
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                View decor = activity.getWindow().getDecorView();
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                // E.g. a root height of 2340 and a visible bottom of 1500 leave 840 hidden pixels,
                // a keyboard at density 3.0.
                int hidden = decor.getRootView().getHeight() - visible.bottom;
                boolean nowShowing = hidden >= getMinKeyboardHeight(activity);
                if (nowShowing == showing) {
                    return;
                }
                showing = nowShowing;
                if (panel != null) {
                    if (nowShowing) {
                        panel.onKeyboardShow();
                    } else {
                        panel.onKeyboardHide();
                    }
                }
                if (listener != null) {
                    listener.onKeyboardShowing(nowShowing);
                }
            }
        };
        // The caller removes the returned listener from the same root's observer; nothing here
        // removes it.
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void showKeyboard(EditText view, Context context) {
        // Focus comes first, so the input method has a focused view to show for.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (view != null) {
            view.clearFocus();
        }
    }
}
