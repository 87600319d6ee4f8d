/*
 * TextureView with constructors for code and XML inflation. Only the (Context, boolean)
 * constructor can set the corner flag, and each constructor ends by calling init.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class OkTextureView extends TextureView {

    /**
     * Stays false unless the boolean constructor is given true.
     */
    private boolean cornerEnabled = false;

    public OkTextureView(Context context, boolean haveCorner) {
        super(context);
        this.cornerEnabled = haveCorner;
        init();
    }

    public OkTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OkTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OkTextureView(Context context) {
        super(context);
        this.cornerEnabled = false;
        init();
    }

    private void init() {
    }
}
