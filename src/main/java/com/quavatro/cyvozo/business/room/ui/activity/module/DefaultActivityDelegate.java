/*
 * A room activity delegate that adds nothing to RoomActivityDelegate. It only passes the activity
 * to the base constructor, so every callback keeps the base behaviour.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivityDelegate;

public class DefaultActivityDelegate extends RoomActivityDelegate {

    public DefaultActivityDelegate(@NonNull RoomActivity roomActivity) {
        super(roomActivity);
    }
}
