package com.quavatro.cyvozo.business.room.roompk;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.PkDialogController;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.RoomLinks;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Room PK by area: a live host opens a PK area's view, which shows the host's PK energy as
 * lightning and the area's name; starting the PK there matches the host with the host already
 * waiting in that area, which starts their PK, costs one energy and closes the PK dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomPkAreaMatchTest {
    private static final int HOST_A = 9501;
    private static final int HOST_B = 9502;
    private static final int AREA = 3;

    private Backend backend;
    private RoomLinks links;
    private ActivityController<CreateRoomActivity> screen;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        links = backend.part(RoomLinks.class);
        MainLooperAwait.fetchServiceInfo("PK_ENERGY");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = HOST_A;
        login.session = "session-" + HOST_A;
        UserManager.getInstance().onLogin(login);
        // what the http module does on login: the request's uid follows the session
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theAreaShowsEnergyAndMatchesWithTheWaitingHost() throws Exception {
        String liveA = backend.part(Rooms.class).openRoom("pk area", "Hangzhou", "pk", HOST_A, "hostA");
        links.hostLive(HOST_B, "hostB", "live-area-b");
        links.matchPk(HOST_B, "live-area-b", AREA);
        links.setPkEnergy(HOST_A, 2);

        // the host is live: the create-room screen with its room page (its PK button), the room's PK controller
        Application app = RuntimeEnvironment.getApplication();
        DMGT.openCreateRoom(app);
        Intent create = Shadows.shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(CreateRoomActivity.class, create).setup();
        CreateRoomActivity activity = screen.get();
        LiveModel live = new LiveModel();
        live.id = liveA;
        live.name = "pk area";
        live.creator = new UserModel(HOST_A, "hostA", backend.origin() + "/files/portrait_" + HOST_A);
        live.publish_addr = backend.origin() + "/files/publish_" + liveA;
        activity.addRoomFragment(new Bundle());
        MainLooperAwait.until(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().pkStatusView != null);
        new PkDialogController(activity, null, live);

        SelectAreaEntity.AreaBean area = new Gson().fromJson("{\"id\":" + AREA + ",\"name\":\"East area\"}", SelectAreaEntity.AreaBean.class);
        com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance()
                .showDialog(activity.getSupportFragmentManager(), "AREA", area);
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog areaDialog = ShadowDialog.getLatestDialog();
        MainLooperAwait.until(() -> "East area".equals(((TextView) areaDialog.findViewById(R.id.iv_pk_title)).getText().toString()));
        // two energy: the two right-hand lightning icons are full
        MainLooperAwait.until(() -> background(areaDialog, R.id.iv_lighting3) == R.drawable.lightning_full);
        assertEquals(R.drawable.lightning_full, background(areaDialog, R.id.iv_lighting2));
        assertEquals(R.drawable.lightning_empty, background(areaDialog, R.id.iv_lighting1));

        areaDialog.findViewById(R.id.tv_start_pk).performClick();
        MainLooperAwait.until(() -> links.pk(liveA) != null);
        RoomLinks.Pk pk = links.pk(liveA);
        assertEquals(HOST_B, pk.homeUid);
        assertEquals(HOST_A, pk.awayUid);
        assertEquals(1, links.pkEnergy(HOST_A));
        assertNotNull(links.pk("live-area-b"));
        // matching took: the PK dialogs close
        MainLooperAwait.until(() -> !areaDialog.isShowing());
    }

    private static int background(Dialog dialog, int id) {
        android.graphics.drawable.Drawable drawable = dialog.findViewById(id).getBackground();
        return drawable == null ? 0 : Shadows.shadowOf(drawable).getCreatedFromResId();
    }
}
