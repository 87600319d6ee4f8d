package com.quavatro.panel.gestureDetector;

import android.content.Context;

public abstract class BaseGestureDetector {
    /** Base application context. */
    protected final Context context;

    /**
     * 创建一个 {@link BaseGestureDetector}。
     *
     * @param context 应用程序或Activity上下文。
     */
    public BaseGestureDetector(Context context) {
        this.context = context;
    }
}
