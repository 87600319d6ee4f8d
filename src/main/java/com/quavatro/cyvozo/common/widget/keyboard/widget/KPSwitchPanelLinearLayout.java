/*
 * Adds nothing to KeyboardPanelLayout; both constructors pass their arguments straight through, so
 * the panel's keyboard-state handling is unchanged.
 */
package com.quavatro.cyvozo.common.widget.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.common.widget.keyboard.KeyboardPanelLayout;

/**
 * The keyboard panel, under the name layouts use.
 */
public class KPSwitchPanelLinearLayout extends KeyboardPanelLayout {

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
