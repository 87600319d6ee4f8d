/*
 * Reports a viewer from his card in a live RoomActivity that is driven against a back end started
 * anew for each test and stopped in tearDown. setUp prepares the app's contexts, resources,
 * trackers, image loader and HTTP client. It then fetches the service info until it names
 * LIVE_REPORT, waits for the connection address, logs the viewer in and brings the long connection
 * up. The test opens the room from the intent a hot-feed tap gives, clicks through the card and
 * the reason list while idling the main looper, and then waits for the report on the back end and
 * for the toasts.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.cyvozo.business.user.FromStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reporting in a room: the viewer taps one of the room's top audience, reports him from his card
 * with the first reason offered, and the back end keeps the report on the room; the report's toast
 * shows, and no error toast of the card's or the report's calls beside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomReportTest {
    private static final int VIEWER = 7601;

    /**
     * Each test has its own back end, which tearDown stops.
     */
    private Backend backend;
    private Rooms rooms;
    /**
     * Kept so that tearDown can take the room through pause, stop and destroy.
     */
    private ActivityController<RoomActivity> room;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        AppContext.setContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        // Fresco is set up only once per process; later tests reuse it.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        rooms = backend.part(Rooms.class);
        MainLooperAwait.fetchServiceInfo("LIVE_REPORT");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
        // The viewer's portrait URL points at this back end's files.
        UserManager.getInstance().updateUser(new UserModel(VIEWER, "viewer7601", backend.origin() + "/files/portrait_" + VIEWER));
        UserConnectionManager.connectAll();
        // Opening the room waits until the connection is active and has a gid.
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
    }

    @After
    public void tearDown() throws Exception {
        if (room != null) {
            // The room is taken down before the connections and the back end go.
            room.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        // Service info is reset so the next test fetches it from its own back end.
        ServiceInfoState.reset();
    }

    @Test
    public void aViewerReportedFromHisCardReachesTheBackEnd() throws Exception {
        String liveId = rooms.openRoom("evening talk", "Hangzhou", "chat", 7600, "host7600");
        // fan7604 enters with level 8, which puts him in the room's audience.
        rooms.enter(liveId, 7604, "fan7604", 8);
        Intent opened = FromStart.tapOnHotFeed(backend, liveId, "evening talk", 7600);
        room = Robolectric.buildActivity(RoomActivity.class, opened).setup();
        RoomActivity screen = room.get();
        // The viewer counts as entered only once the back end lists him among the room's members.
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));

        // the room's top audience: a tap on the first one opens his card
        View portrait = screen.findViewById(R.id.user_portrait2);
        // The portrait shows only after the audience has loaded.
        MainLooperAwait.until(() -> portrait.getVisibility() == View.VISIBLE);
        portrait.performClick();
        // The main looper is idled so the click's dialog gets shown.
        ShadowLooper.idleMainLooper();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof RoomUserInfoDialog && card.isShowing());
        card.findViewById(R.id.img_report).performClick();
        ShadowLooper.idleMainLooper();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // The reasons open in a new dialog, distinct from the card.
        assertTrue(reasons != card && reasons.isShowing());
        ListView list = (ListView) reasons.findViewById(R.id.list_view);
        // The first reason's text is read before its click, so it can be compared with what the
        // back end stored.
        String reason = (String) list.getAdapter().getItem(0);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));

        Rooms.Live reported = rooms.live(liveId);
        // The report arrives asynchronously; it is stored on the room's reports list on the back
        // end.
        MainLooperAwait.until(() -> !reported.reports.isEmpty());
        assertEquals(reason, reported.reports.get(0));
        String thanks = AppContexts.getString(R.string.report_toast);
        MainLooperAwait.until(() -> {
            // Each round advances the main looper by 300 ms so delayed toasts show. The wait ends
            // only once the thanks toast has shown and no HTTP call is still running.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return ShadowToast.showedCustomToast(thanks, R.id.toast_text)
                    && OkHttpClientHolder.getClient().dispatcher().runningCallsCount() == 0;
        });
        // After one more 300 ms, no network-error toast of the card's or the report's calls may
        // have shown.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(ShadowToast.showedCustomToast("网络不稳定，请重试", R.id.toast_text));
    }
}
