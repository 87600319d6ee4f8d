package com.quavatro.cyvozo.mechanism.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * Drops what keeps a finished screen in memory.
 */
public final class DestroyHelper {
    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    private DestroyHelper() {
    }

    /**
     * The input method manager keeps the last focused views; those of this activity are let go.
     */
    public static void clearActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // the field is not there on this platform version
            }
        }
    }

    public static void clearContext(Context context) {
        if (context instanceof Activity) {
            clearActivity((Activity) context);
        }
    }

    /**
     * An object still registered with the EventBus is unregistered.
     */
    public static void clearObject(Object object) {
        if (object != null && EventBus.getDefault().isRegistered(object)) {
            EventBus.getDefault().unregister(object);
        }
    }
}
