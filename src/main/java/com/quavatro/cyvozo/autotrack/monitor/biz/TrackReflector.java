/*
 * Reads and replaces a View's click listener through reflection, since View offers no public
 * getter for it. The single instance looks up and caches the needed Field objects once, in its
 * constructor. On API 14 and later the listener sits inside the View$ListenerInfo object held by
 * View.mListenerInfo; before that it sits directly in View.mOnClickListener. The public get and
 * set methods pick the matching private path by SDK level. A lookup that fails is logged and
 * leaves its field null, after which that path's getter returns null and its setter does nothing.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.os.Build;
import android.view.View;

import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.lang.reflect.Field;

/**
 * 反射
 *
 */
public class TrackReflector {
    private static TrackReflector INSTANCE = null;

    /**
     * Resolved once in the constructor; if it stays null, every later field lookup is skipped and
     * all click access becomes a no-op.
     */
    Class<?> mClassView = null; // View类

    // SDK < 14
    Field mFieldView_mOnClickListener = null; // 'View.mOnClickListener' 字段

    // SDK >= 14
    Field mFieldView_mListenerInfo = null; // 'View.mListenerInfo' 字段
    /**
     * ListenerInfo is a nested class that is not public, so it is found by name and its field is
     * made accessible before use.
     */
    Class<?> mClassViewListenerInfo = null; // 'android.view.View$ListenerInfo'类
    Field mFieldViewListenerInfo_mOnClickListener = null; // 'android.view.View$ListenerInfo.mOnClickListener'字段

    private TrackReflector() {
        // try to get class of view by classForName
        try {
            mClassView = Class.forName("android.view.View");
        } catch (ClassCastException e) {
            AutoTrackLogger.e("Class of view cast exception.");
        } catch (ClassNotFoundException e) {
            AutoTrackLogger.e("Class Not Found.");
        }

        // This SDK check must match the ones in getOnClickListener and setOnClickListener, because
        // each branch fills only the fields that its own path reads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) // Api Level 14
        {
            // Feature: try to get instance of mListenerInfo from class of view
            if (mClassView != null) {
                try {
                    mFieldView_mListenerInfo = mClassView.getDeclaredField("mListenerInfo");
                    mFieldView_mListenerInfo.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    AutoTrackLogger.e("No Such Field.");
                }
            }

            // Feature: try to get field of mOnClickListener from class of android.view.View$ListenerInfo
            if (mClassView != null) {
                try {
                    // 非公共类
                    mClassViewListenerInfo = Class.forName("android.view.View$ListenerInfo");
                    mFieldViewListenerInfo_mOnClickListener = mClassViewListenerInfo.getDeclaredField("mOnClickListener");
                    mFieldViewListenerInfo_mOnClickListener.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    AutoTrackLogger.e("No Such Field.");
                } catch (ClassNotFoundException e) {
                    AutoTrackLogger.e("Class Not Found.");
                }
            }
        } else if (mClassView != null) {
            try {
                mFieldView_mOnClickListener = mClassView.getDeclaredField("mOnClickListener");
                // Access is turned on only if it is off; the setter enables it again before every
                // write anyway.
                boolean b = mFieldView_mOnClickListener.isAccessible();
                if (!b) {
                    mFieldView_mOnClickListener.setAccessible(true);
                }
            } catch (NoSuchFieldException e) {
                AutoTrackLogger.e("No Such Field.");
            }
        }
    }

    /**
     * Created on the first call and then reused, so the reflective lookups run once and their
     * results are shared by every caller.
     */
    public static TrackReflector getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TrackReflector();
        }
        return INSTANCE;
    }

    /**
     * Returns null when no listener is set or when the reflective fields could not be resolved, so
     * callers must treat null as nothing to wrap.
     */
    public View.OnClickListener getOnClickListener(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) // Api Level 14
        {
            return getOnClickListenerV14(view);
        } else {
            return getOnClickListenerV(view);
        }
    }

    /**
     * Writes the field directly instead of calling View.setOnClickListener, so the view's
     * clickable state is left unchanged; passing null clears the stored listener.
     */
    public void setOnClickListener(View view, View.OnClickListener onClickListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) // Api Level 14
        {
            setOnClickListenerV14(view, onClickListener);
        } else {
            setOnClickListenerV(view, onClickListener);
        }
    }

    /**
     * Pre-14 path: reads View.mOnClickListener straight from the view; an access failure is logged
     * and yields null.
     */
    private View.OnClickListener getOnClickListenerV(View view) {
        View.OnClickListener result = null;
        if (mFieldView_mOnClickListener == null) {
            result = null;
        } else {
            try {
                result = (View.OnClickListener) mFieldView_mOnClickListener.get(view);
            } catch (IllegalAccessException e) {
                AutoTrackLogger.e("Illegal Access.");
            }
        }
        return result;
    }

    private void setOnClickListenerV(View view, View.OnClickListener onClickListener) {
        if (mFieldView_mOnClickListener != null && null != view) {
            try {
                mFieldView_mOnClickListener.setAccessible(true);
                mFieldView_mOnClickListener.set(view, onClickListener);
            } catch (IllegalAccessException e) {
                AutoTrackLogger.e("Illegal Access.");
            }
        }
    }

    // Api Level >= 14
    private View.OnClickListener getOnClickListenerV14(View view) {
        // Two-step read: first the view's ListenerInfo holder, then its mOnClickListener; a view
        // whose holder is still null yields null.
        View.OnClickListener result = null;
        if (mFieldView_mListenerInfo != null && mFieldViewListenerInfo_mOnClickListener != null) {
            try {
                Object listenerInfo = mFieldView_mListenerInfo.get(view);
                if (listenerInfo != null) {
                    result = (View.OnClickListener) mFieldViewListenerInfo_mOnClickListener.get(listenerInfo);
                }
            } catch (IllegalAccessException e) {
                AutoTrackLogger.e("Illegal Access.");
            }
        }
        return result;
    }

    private void setOnClickListenerV14(View view, View.OnClickListener onClickListener) {
        // If the view has no ListenerInfo holder, nothing is written, so a listener can only be
        // replaced on a view whose holder already exists.
        if (mFieldView_mListenerInfo != null && mFieldViewListenerInfo_mOnClickListener != null && null != view) {
            try {
                Object listenerInfo = mFieldView_mListenerInfo.get(view);
                if (listenerInfo != null) {
                    mFieldViewListenerInfo_mOnClickListener.setAccessible(true);
                    mFieldViewListenerInfo_mOnClickListener.set(listenerInfo, onClickListener);
                }
            } catch (IllegalAccessException e) {
                AutoTrackLogger.e("Illegal Access.");
            }
        }
    }
}
