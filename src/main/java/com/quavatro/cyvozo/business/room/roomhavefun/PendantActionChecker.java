/*
 * A lazily created singleton that answers two questions about a CommonAction: does it count as a
 * pendant action, and is it visible. A null action gives false for both.
 */
package com.quavatro.cyvozo.business.room.roomhavefun;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.room.entity.CommonActionClick;
import com.quavatro.cyvozo.business.room.entity.roomparam.CommonAction;

import java.util.List;

/**
 * CommonAction 的判断工具
 */
public class PendantActionChecker {
    private static volatile PendantActionChecker instance;

    /**
     * Double-checked locking over the volatile field, so concurrent first calls build only one
     * instance.
     */
    public static PendantActionChecker getInstance() {
        if (instance == null) {
            synchronized (PendantActionChecker.class) {
                if (instance == null) {
                    instance = new PendantActionChecker();
                }
            }
        }
        return instance;
    }

    public boolean isPendantAction(CommonAction action) {
        boolean result = false;
        if (action != null) {
            List<CommonActionClick> clicks = action.getClick();
            CommonActionClick click = null;
            if (clicks != null && clicks.size() > 0) {
                click = clicks.get(0);
            }
            String id = action.getId();
            // Any of the four fixed ids counts as a pendant action whatever the clicks are;
            // otherwise only a first click of type "open_h5" does, and an empty or null click list
            // gives false.
            if (!TextUtils.isEmpty(id) && (TextUtils.equals(id, "imchatmsg")
                    || TextUtils.equals(id, "imtoastmsg")
                    || TextUtils.equals(id, "impendant")
                    || TextUtils.equals(id, "imroomtitlemsg"))) {
                result = true;
            } else if (click != null) {
                // 其他情况只认打开h5的点击
                result = "open_h5".equals(click.getT());
            }
        }

        return result;
    }

    public boolean isVisible(CommonAction action) {
        // Only a visibility value of 0 counts as visible.
        if (action != null && action.getVisibility() == 0) {
            return true;
        }
        return false;
    }
}
