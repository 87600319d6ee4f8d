package com.quavatro.cyvozo.business.room.roompk;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.quavatro.cyvozo.business.room.HostGoLive;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/**
 * A host of the PK tests: the back end's stand-in, the host logged in, and his live started as the
 * app starts it (HostGoLive).
 */
final class PkHost {
    final Backend backend;
    ActivityController<CreateRoomActivity> screen;
    LiveModel live;

    PkHost(int uid, String nick) throws Exception {
        backend = HostGoLive.login(uid, nick, "LIVE_PLAY_PK_API_INDEX");
    }

    /** The host's live, created (the app asks the back end for it before the create-room screen). */
    LiveModel createLive() throws Exception {
        live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        return live;
    }

    CreateRoomActivity goLive() throws Exception {
        if (live == null) {
            createLive();
        }
        screen = HostGoLive.open(live);
        return screen.get();
    }

    /** The PK dialog shown under its tag, once it shows. */
    static Dialog pkDialog(CreateRoomActivity activity, String tag) throws InterruptedException {
        MainLooperAwait.until(() -> {
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    void stop() throws Exception {
        HostGoLive.end(screen, backend);
    }
}
