/*
 * Helpers that build a TipPopup and either show it at once against an anchor view or return it
 * unshown.
 */
package com.quavatro.cyvozo.business.room.roompk.util;

import android.app.Activity;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.common.widget.TipPopup;

public class PkTipPopups {
    /**
     * 显示TIP
     *
     * @param context 上下文
     * @param parent  anchorView
     * @param content 显示的消息
     * @return
     */

    public static TipPopup showTip(Activity context, int duration, int layout, View parent, String content, boolean outside, int drawableId) {
        TipPopup tipPopUp = TipPopup.create(context, duration, layout, outside, drawableId);
        // Exceptions from show are printed and swallowed, so the popup is still returned even when
        // showing it failed.
        try {
            tipPopUp.show(parent, content);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return tipPopUp;
    }

    /**
     * Builds the popup in the same way as showTip but returns it without calling show.
     */
    public static TipPopup createTip(Activity context, int duration, int layout, boolean outside, int drawableId) {
        return TipPopup.create(context, duration, layout, outside, drawableId);
    }
}
