/*
 * Shows a tool icon with a hideable red dot, whose size, opacity and selected look are driven by a
 * progress value.
 */
package com.quavatro.cyvozo.business.room.bottomvp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;

public class IconView extends CustomBaseViewFrameLayout {
    private static int instanceCount = 0;
    /**
     * Each instance takes the next value of a shared static counter, starting from 0.
     */
    private int index = instanceCount++;
    private View redDot;
    public ImageView icon;

    public IconView(@NonNull final Context context) {
        super(context);
    }

    public IconView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty so that selection set on this layout does not reach the icon, whose selected
     * state is set by setProgress.
     */
    @Override
    public void dispatchSetSelected(final boolean selected) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.creator_room_icon_item;
    }

    @Override
    protected void initViews() {
        icon = (ImageView) findViewById(R.id.icon);
        redDot = findViewById(R.id.red_dot);
    }

    public void hideRedDot() {
        redDot.setVisibility(View.GONE);
    }

    public void showRedDot() {
        redDot.setVisibility(View.VISIBLE);
    }

    public void setProgress(float progress) {
        float f;
        // Scale and alpha form a V shape: progress 0 gives 1.0, 0.5 gives 0.4, and 1 gives 1.0.
        // Above 0.5 the icon switches to its selected state.
        if (progress <= .5f) {
            f = -1.2f * progress + 1.0f;
            icon.setSelected(false);
        } else {
            icon.setSelected(true);
            f = 1.2f * progress - 0.2f;
        }
        setScaleX(f);
        setScaleY(f);
        setAlpha(f);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }
}
