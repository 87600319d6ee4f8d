/*
 * Adds nothing to RoomAccountView; it only passes the context and XML attributes to its
 * constructor.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class CreatorRoomGoldCountView extends RoomAccountView {
    public CreatorRoomGoldCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
