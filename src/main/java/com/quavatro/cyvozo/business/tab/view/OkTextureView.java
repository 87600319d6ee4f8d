package com.quavatro.cyvozo.business.tab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * haveCorner is true only when the boolean constructor is given true. Every other constructor
 * leaves it false.
 */
public class OkTextureView extends TextureView {

    /**
     * 是否存在圆角
     */
    private boolean haveCorner = false;

    public OkTextureView(Context paramContext) {
        super(paramContext);
        this.haveCorner = false;
        init();
    }

    public OkTextureView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    public OkTextureView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init();
    }

    public OkTextureView(Context paramContext, boolean paramBoolean) {
        super(paramContext);
        this.haveCorner = paramBoolean;
        init();
    }

    private void init() {

    }
}
