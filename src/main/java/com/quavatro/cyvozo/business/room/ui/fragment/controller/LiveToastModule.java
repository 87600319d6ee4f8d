/*
 * Shows live toast strings posted on the default EventBus. The module registers in onStart and
 * unregisters in onStop, and between those EventBus calls onEventMainThread on the main thread for
 * each posted LiveToastModel. Null events and empty strings are ignored; other strings are added
 * to a LiveToastView inflated from a stub on first use.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewStub;

import com.cyvozo.gift.livetoast.LiveToastModel;
import com.cyvozo.gift.livetoast.LiveToastView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;

import de.greenrobot.event.EventBus;

public class LiveToastModule extends BaseRoomModule {
    private LiveToastView toastView;

    public LiveToastModule(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    private void ensureToastView() {
        if (toastView == null) {
            ViewStub stub = (ViewStub) getRootView().findViewById(R.id.room_live_toast_stub);
            // If the stub is not found, toastView stays null, the toast is dropped, and the next
            // event tries again.
            if (stub != null) toastView = (LiveToastView) stub.inflate();
        }
    }

    public void onEventMainThread(LiveToastModel entity) {
        if (entity == null) {
            return;
        }
        if (TextUtils.isEmpty(entity.liveToastStr)) {
            return;
        }
        ensureToastView();
        if (toastView == null) return;
        toastView.addToast(entity.liveToastStr);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // super.onStop runs the module's queued actions before the bus registration ends.
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
