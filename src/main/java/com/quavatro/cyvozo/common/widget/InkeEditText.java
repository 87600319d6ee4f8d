/*
 * EditText that can show a clear icon as its right compound drawable and empties the field when
 * that icon's area is touched. The icon appears only while showClear is set, the field has focus
 * and the text is non-empty. Focus changes and a text watcher re-check these conditions, and
 * setEnabled ties showClear to the enabled state. In layout preview neither the icon nor the
 * watcher is created.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quavatro.cyvozo.R;

public class InkeEditText extends EditText {

    private ClearTextWatcher textWatcher;
    private boolean showClear = false;
    private Drawable clearIcon;

    public InkeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Loaded once per view. onTouchEvent compares the right drawable to this same instance
            // by identity, so another drawable placed there does not trigger clearing.
            clearIcon = context.getApplicationContext().getResources().getDrawable(
                    R.drawable.icon_cancel);
            textWatcher = new ClearTextWatcher();
            addTextChangedListener(textWatcher);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            if (showClear) {
                showClearIcon();
            }
        } else {
            if (showClear) {
                hideClearIcon();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showClear) {
            int x = (int) event.getX();
            // While the clear icon is shown, any touch action in the strip from the icon's left edge
            // to the right edge clears the text. For example, width 300, right padding 20 and icon 40
            // give x >= 240. The event still reaches super.
            if (getCompoundDrawables()[2] == clearIcon
                    && x >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                // Clearing the text fires the watcher, which removes the icon because the text is
                // now empty.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    public void setShowClear(boolean showClear) {
        this.showClear = showClear;
    }

    protected void showClearIcon() {
        if (getText().toString().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * 设置文本最大长度
     */
    public void setMaxLength(int maxLength) {
        // Replaces every existing input filter with this single length cap rather than adding to
        // them.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        setFilters(filters);
    }

    protected void hideClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private class ClearTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            if (showClear) {
                if (hasFocus()) {
                    showClearIcon();
                } else {
                    hideClearIcon();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // This runs before afterTextChanged, which hides the icon again if the field lacks
            // focus. The net result therefore follows focus, even though this step ignores it.
            if (showClear) {
                showClearIcon();
            }
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling turns the clear feature off but does not remove an icon already shown. Every
        // later path checks showClear first, so that icon stays until the view is enabled again
        // and the text or focus changes.
        setShowClear(enabled);
        super.setEnabled(enabled);
    }

}
