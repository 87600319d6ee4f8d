package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A host goes live as the app does: the created live opens the create-room screen, the system
 * hands its preview a surface, which shows the create dialog, and its start button adds the
 * host's room page.
 */
public final class HostGoLive {
    private HostGoLive() {
    }

    /** The create-room screen with its room page in place; the caller ends it. */
    public static ActivityController<CreateRoomActivity> open(LiveModel live) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CreateRoomActivity.class);
        intent.putExtra("data", new LiveParcelableParam(live));
        ActivityController<CreateRoomActivity> screen = Robolectric.buildActivity(CreateRoomActivity.class, intent).setup();
        CreateRoomActivity activity = screen.get();
        TextureView texture = activity.textureView;
        MainLooperAwait.until(() -> texture.getSurfaceTextureListener() != null);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        MainLooperAwait.until(() -> activity.createRoomDialog != null && activity.createRoomDialog.isShowing());
        activity.createRoomDialog.findViewById(R.id.btn_start_live).performClick();
        MainLooperAwait.until(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null);
        return screen;
    }
}
