package com.quavatro.cyvozo.common.widget.keyboard.util;

import android.view.View;
import android.widget.EditText;

import com.quavatro.cyvozo.common.widget.keyboard.widget.KPSwitchPanelLinearLayout;

/**
 * The chat input's panel (emoji, gifts) and the soft keyboard that share the bottom of the page.
 */
public class KeyboardShow {

    /**
     * Hides the panel and the soft keyboard together, leaving the input at the bottom.
     */
    public static void hidePanelAndKeyboard(KPSwitchPanelLinearLayout panel, EditText editText) {
        if (editText != null) {
            KeyboardUtils.hideSoftInput(editText, editText.getContext());
            editText.clearFocus();
        }
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }
}
