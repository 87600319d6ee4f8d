/*
 * Reads and replaces the click listener stored privately inside an Android View, using reflection
 * because View has no public getter for it. The constructor resolves the needed fields once. From
 * API 14 on the listener sits in the mOnClickListener field of the object held in
 * View.mListenerInfo; below API 14 it is View.mOnClickListener itself. The public get and set
 * methods choose the path by SDK version. When a lookup fails its field stays null: get then
 * returns null and set does nothing, so callers must tolerate both.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import android.os.Build;
import android.view.View;

import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.lang.reflect.Field;

public class TrackReflector {

    private static TrackReflector INSTANCE = null;

    /**
     * Package-private reflection handles. Any of them may be null when the class or field lookup
     * failed, and every accessor checks for that first.
     */
    Class<?> mClassView = null;
    Field mFieldView_mOnClickListener = null;
    Field mFieldView_mListenerInfo = null;
    Class<?> mClassViewListenerInfo = null;
    Field mFieldViewListenerInfo_mOnClickListener = null;

    private TrackReflector() {
        try {
            mClassView = Class.forName("android.view.View");
        } catch (ClassCastException e) {
            MonitorLogger.e("Class of view cast exception.");
        } catch (ClassNotFoundException e) {
            MonitorLogger.e("Class Not Found.");
        }
        // The SDK branch taken here must match the one in getOnClickListener and
        // setOnClickListener; otherwise those methods would read fields that were never resolved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mClassView != null) {
                try {
                    mFieldView_mListenerInfo = mClassView.getDeclaredField("mListenerInfo");
                    mFieldView_mListenerInfo.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    MonitorLogger.e("No Such Field.");
                }
            }
            if (mClassView != null) {
                try {
                    // ListenerInfo is a nested class of View, hence the binary name with '$'.
                    mClassViewListenerInfo = Class.forName("android.view.View$ListenerInfo");
                    mFieldViewListenerInfo_mOnClickListener = mClassViewListenerInfo.getDeclaredField("mOnClickListener");
                    mFieldViewListenerInfo_mOnClickListener.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    MonitorLogger.e("No Such Field.");
                } catch (ClassNotFoundException e) {
                    MonitorLogger.e("Class Not Found.");
                }
            }
        } else {
            if (mClassView != null) {
                try {
                    mFieldView_mOnClickListener = mClassView.getDeclaredField("mOnClickListener");
                    // Accessibility is only changed when it is not already granted.
                    boolean oldAccessibleValue = mFieldView_mOnClickListener.isAccessible();
                    if (!oldAccessibleValue) {
                        mFieldView_mOnClickListener.setAccessible(true);
                    }
                } catch (NoSuchFieldException e) {
                    MonitorLogger.e("No Such Field.");
                }
            }
        }
    }

    /**
     * Lazily creates the single instance, so the reflective lookups run once and are reused for
     * every view.
     */
    public static TrackReflector getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TrackReflector();
        }
        return INSTANCE;
    }

    public View.OnClickListener getOnClickListener(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getOnClickListenerV14(view);
        } else {
            return getOnClickListenerV(view);
        }
    }

    public void setOnClickListener(View view, View.OnClickListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setOnClickListenerV14(view, listener);
        } else {
            setOnClickListenerV(view, listener);
        }
    }

    private View.OnClickListener getOnClickListenerV(View view) {
        View.OnClickListener ret = null;
        if (mFieldView_mOnClickListener == null) {
            return ret;
        }
        try {
            ret = (View.OnClickListener) mFieldView_mOnClickListener.get(view);
        } catch (IllegalAccessException e) {
            MonitorLogger.e("Illegal Access.");
        }
        return ret;
    }

    private void setOnClickListenerV(View view, View.OnClickListener listener) {
        if (mFieldView_mOnClickListener == null) {
            return;
        }
        if (view != null) {
            try {
                // Access is granted again before each write, so the write does not depend on the
                // state left by the constructor.
                mFieldView_mOnClickListener.setAccessible(true);
                mFieldView_mOnClickListener.set(view, listener);
            } catch (IllegalAccessException e) {
                MonitorLogger.e("Illegal Access.");
            }
        }
    }

    private View.OnClickListener getOnClickListenerV14(View view) {
        View.OnClickListener ret = null;
        if (mFieldView_mListenerInfo == null || mFieldViewListenerInfo_mOnClickListener == null) {
            return ret;
        }
        Object listenerInfo = null;
        try {
            // Read in two steps: first the view's ListenerInfo object, then its click listener. If
            // the view has no ListenerInfo, null is returned.
            listenerInfo = mFieldView_mListenerInfo.get(view);
            if (listenerInfo != null) {
                ret = (View.OnClickListener) mFieldViewListenerInfo_mOnClickListener
                        .get(listenerInfo);
            }
        } catch (IllegalAccessException e) {
            MonitorLogger.e("Illegal Access.");
        }
        return ret;
    }

    private void setOnClickListenerV14(View view, View.OnClickListener listener) {
        if (mFieldView_mListenerInfo == null || mFieldViewListenerInfo_mOnClickListener == null) {
            return;
        }
        if (view != null) {
            Object listenerInfo = null;
            try {
                listenerInfo = mFieldView_mListenerInfo.get(view);
                // When the view has no ListenerInfo the write is skipped, so the listener is not
                // installed on such a view.
                if (listenerInfo != null) {
                    mFieldViewListenerInfo_mOnClickListener.setAccessible(true);
                    mFieldViewListenerInfo_mOnClickListener.set(listenerInfo, listener);
                }
            } catch (IllegalAccessException e) {
                MonitorLogger.e("Illegal Access.");
            }
        }
    }
}
