/*
 * Controls the red-dot badges in the UI by asking RedDotModel whether an entry should show a dot
 * and showing or hiding the RedDotCallback that matches. attachBadge builds that callback by
 * wrapping a target view in a RedDotView. refreshBadge shows or hides it from the model's current
 * state. clickBadge and consumeBadge mark the entry as seen in the model and hide the badge only
 * when the model reports success.
 */
package com.quavatro.cyvozo.mechanism.red.dot;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.quavatro.cyvozo.mechanism.red.dot.model.RedDotModel;
import com.quavatro.cyvozo.mechanism.red.dot.view.RedDotCallback;
import com.quavatro.cyvozo.mechanism.red.dot.view.RedDotView;

public final class RedDotManager {
    /**
     * One colour is shared by every badge created through attachBadge.
     */
    private int badgeColor = Color.parseColor("#FF506D");

    private RedDotManager() {
    }

    /**
     * A lazily created singleton, held in InstanceHolder so class loading makes creation
     * thread-safe.
     */
    public static RedDotManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only reads the model, so calling it repeatedly has no side effects; dv must be non-null.
     */
    public void refreshBadge(String entry, RedDotCallback dv) {
        if (RedDotModel.getInstance().isShown(entry)) {
            dv.show();
        } else {
            dv.hide(false);
        }
    }

    /**
     * Always asks for the click to be reported, which the model does only if the item still has
     * clkAck set.
     */
    public boolean clickBadge(String entry, RedDotCallback dv) {
        return consumeBadge(entry, dv, true);
    }

    /**
     * consume red dot
     *
     * @param entry        the red dot configuration entry
     * @param dv           the red dot view
     * @param shouldUpdate whether the click should be reported to the server
     * @return consumed or not
     */
    public boolean consumeBadge(String entry, RedDotCallback dv, boolean shouldUpdate) {
        // A null view returns false before the model is touched, so nothing is consumed or saved.
        if (dv != null) {
            boolean ok = RedDotModel.getInstance().consumeRedDot(entry, shouldUpdate);
            if (ok) dv.hide(false);
            return ok;
        }
        return false;
    }

    /**
     * The default placement puts the badge at the top end corner of the view.
     */
    public RedDotCallback attachBadge(Context context, View v) {
        return attachBadge(context, v, Gravity.END | Gravity.TOP);
    }

    public RedDotCallback attachBadge(Context context, View v, int gravity) {
        // The returned view is already bound to v, so the caller only needs to keep the callback
        // for later refreshBadge or clickBadge calls.
        return new RedDotView(context)
                .bindTarget(v)
                .setBadgeNumber(-1)
                .setExactMode(false)
                .setGravityOffset(0.0F, 0.0F, true)
                .setBadgeGravity(gravity)
                .setBadgePadding(3.5f, true)
                .setBadgeBackgroundColor(badgeColor);
    }

    private static final class InstanceHolder {
        private static final RedDotManager instance = new RedDotManager();
    }

}
