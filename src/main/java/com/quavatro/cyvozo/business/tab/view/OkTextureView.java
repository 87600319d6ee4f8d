/*
 * A TextureView that records whether it has rounded corners; only the constructor taking a boolean
 * can set the flag, every other constructor leaves it false, and init does nothing.
 */
package com.quavatro.cyvozo.business.tab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class OkTextureView extends TextureView {

    /**
     * 是否存在圆角
     */
    private boolean haveCorner = false;

    public OkTextureView(Context context) {
        super(context);
        this.haveCorner = false;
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

    public OkTextureView(Context context, boolean haveCorner) {
        super(context);
        this.haveCorner = haveCorner;
        init();
    }

    private void init() {

    }
}
