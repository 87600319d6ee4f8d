/*
 * Container for the emoji wall that starts hidden, hides itself when a press lands above its first
 * child, and passes other touch events to FrameLayout.
 */
package com.quavatro.cyvozo.wall;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class EmojiWallControl extends FrameLayout implements WallControlMarker {
    public EmojiWallControl(Context context) {
        super(context);
        initHidden();
    }

    public EmojiWallControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHidden();
    }

    public EmojiWallControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHidden();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EmojiWallControl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHidden();
    }

    private void initHidden() {
        // Every constructor calls this, so the control starts GONE however it is created.
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        View view = getChildAt(0);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // a touch above the first child closes the wall
            if (view != null && view.getTop() > event.getY()) {
                // E.g. with the child's top at 400 px, a press at y 150 hides the control, while
                // one at y 500 does not.
                hide();
            }
            // Any ACTION_DOWN reaching this method is consumed, so the rest of that gesture comes
            // here rather than to views behind.
            consumed = true;
        } else {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void hide() {
        setVisibility(GONE);
    }
}
