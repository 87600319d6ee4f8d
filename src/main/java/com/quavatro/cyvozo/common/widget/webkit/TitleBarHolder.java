/*
 * Wraps the title bar's right button so callers can attach a click handler and change its
 * visibility.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.view.View;
import android.widget.ImageButton;

import com.quavatro.cyvozo.mechanism.user.UserManager;

public class TitleBarHolder {
    private final View rightButton;

    TitleBarHolder(ImageButton rightBtn) {
        this.rightButton = rightBtn;
    }

    /**
     * The listener parameter is typed as the web activity, which acts as the click handler.
     */
    public void setRightButtonClickListener(InKeWebActivity onClickListener) {
        this.rightButton.setOnClickListener(onClickListener);
    }

    public void setRightButtonVisibility(int visibility) {
        // Visitor users get no visibility change, so the button keeps its current state for them.
        if (!UserManager.getInstance().isVisitor()) {
            this.rightButton.setVisibility(visibility);
        }
    }
}
