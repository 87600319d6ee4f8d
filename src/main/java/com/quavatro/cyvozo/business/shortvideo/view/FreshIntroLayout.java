/*
 * Abstract RelativeLayout for intro guides; showGuide is what SlideIntroAnimDialog calls to start
 * a subclass's animation.
 */
package com.quavatro.cyvozo.business.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class FreshIntroLayout extends RelativeLayout {


    public FreshIntroLayout(Context context) {
        super(context);
    }

    public FreshIntroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreshIntroLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void showGuide();
}
