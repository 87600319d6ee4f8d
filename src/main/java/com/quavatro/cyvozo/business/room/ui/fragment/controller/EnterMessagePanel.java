/*
 * Reveals the enter-room message stub at most once per module instance, deferred to an idle moment
 * after each resume. messageShown blocks repeat reveals on later resumes, and
 * RoomFlags.isNotLocked must be true when the idle task runs.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.RoomFlags;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.mechanism.helper.IdleTasks;

/**
 * 独立模块: 进场消息面板
 */
public class EnterMessagePanel extends BaseRoomModule {

    private boolean messageShown = false;

    public EnterMessagePanel(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        IdleTasks.runOnIdle(() -> showEnterMessage());
    }

    /**
     * Returns true only on the call that makes the stub visible. The flag is set only once the
     * stub is found, so a missing root view or stub lets a later resume try again.
     */
    private boolean showEnterMessage() {
        boolean inflated = false;
        if (!messageShown && RoomFlags.isNotLocked()) {
            View rootView = getRootView();
            if (rootView != null) {
                ViewStub stub = (ViewStub) rootView.findViewById(R.id.enter_room_message_stub);
                if (stub != null) {
                    messageShown = true;
                    inflated = true;
                    stub.setVisibility(View.VISIBLE);
                }
            }
        }
        return inflated;
    }
}
