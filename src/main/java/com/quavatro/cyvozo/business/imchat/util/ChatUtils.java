package com.quavatro.cyvozo.business.imchat.util;

import android.view.View;

import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * 私信的小判断
 */
public final class ChatUtils {

    private ChatUtils() {
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * A view that is gone or invisible, or missing.
     */
    public static boolean isHidden(View view) {
        return view == null || view.getVisibility() != View.VISIBLE;
    }

    /**
     * True when no permission is left to ask for.
     */
    public static boolean isAllGranted(String[] deniedPermissions) {
        return deniedPermissions == null || deniedPermissions.length == 0;
    }

    /**
     * The system-message peer has no user of its own (no user, or id 0).
     */
    public static boolean isSystemUser(UserModel user) {
        return user == null || user.id == 0;
    }

    /**
     * A stored message that could not be turned into a shown one (unknown type or unreadable
     * content) is skipped.
     */
    public static boolean isInvalidMessage(UiMessageEntity message) {
        return message == null;
    }
}
