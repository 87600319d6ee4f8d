package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of the room screen, which holds the pager of rooms.
 */
public class RoomRootViewGroup extends FrameLayout {

    public RoomRootViewGroup(Context context) {
        super(context);
    }

    public RoomRootViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
