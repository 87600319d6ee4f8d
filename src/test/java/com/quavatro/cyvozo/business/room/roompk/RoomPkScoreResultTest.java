package com.quavatro.cyvozo.business.room.roompk;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.roompk.manager.PkRoomManager;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkDecorView;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.RoomLinks;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Room PK as a room's audience sees it: the back end starts a PK between the room's host and
 * another live host and sends its messages on the long connection; the room's PK manager shows
 * the PK bar with both hosts, moves the scores as gifts come in, marks the winner when the result
 * comes and takes the bar down when the PK ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomPkScoreResultTest {
    private static final int HOST_A = 8901;
    private static final int HOST_B = 8902;
    private static final int VIEWER = 8903;

    private Backend backend;
    private RoomLinks links;
    private PkRoomManager pkManager;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        links = backend.part(RoomLinks.class);
        MainLooperAwait.fetchServiceInfo("LIVE_PLAY_PK_API_PKING_INFO");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
    }

    @After
    public void tearDown() throws Exception {
        if (pkManager != null) {
            pkManager.release();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theRoomShowsThePkScoresResultAndEnd() throws Exception {
        String liveA = backend.part(Rooms.class).openRoom("pk night", "Hangzhou", "pk", HOST_A, "hostA");
        links.hostLive(HOST_A, "hostA", liveA);
        links.hostLive(HOST_B, "hostB", "live-pk-other");

        // the audience is in host A's room, on the long connection
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        RoomSocketSender.enterRoom(liveA, "Hangzhou", 0, "test", false);
        MainLooperAwait.until(() -> backend.conn().members(liveA).contains(VIEWER) && backend.conn().subscribers(liveA) == 1);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout root = new FrameLayout(activity);
        FrameLayout progressContainer = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(progressContainer);
        root.addView(anchor);
        activity.setContentView(root);
        LiveModel room = new LiveModel();
        room.id = liveA;
        room.creator = new UserModel();
        room.creator.id = HOST_A;
        pkManager = new PkRoomManager(room, activity).setProgressContainer(progressContainer).setAnchorView(anchor);

        links.startPk(HOST_A, HOST_B);
        MainLooperAwait.until(pkManager::isPking);
        // the PK bar comes after the start animation's time
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // (and after the PK's resources, loaded off the main thread)
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return progressContainer.getChildCount() > 0;
        });
        assertEquals(1, progressContainer.getChildCount());
        RoomPkDecorView bar = (RoomPkDecorView) progressContainer.getChildAt(0);
        assertEquals("hostA", ((TextView) bar.findViewById(R.id.blue_nick_name)).getText().toString());
        assertEquals("hostB", ((TextView) bar.findViewById(R.id.red_nick_name)).getText().toString());

        assertTrue(links.giftInPk(liveA, 30));
        assertTrue(links.giftInPk("live-pk-other", 12));
        TextView blueScore = (TextView) bar.findViewById(R.id.blue_income_progress);
        TextView redScore = (TextView) bar.findViewById(R.id.red_income_progress);
        MainLooperAwait.until(() -> "30".equals(blueScore.getText().toString()) && "12".equals(redScore.getText().toString()));

        RoomLinks.Pk pk = links.endPk(liveA);
        assertNotNull(pk);
        assertEquals(HOST_A, pk.winner());
        // the result marks host A's side the winner, then the end takes the bar down
        MainLooperAwait.until(() -> !pkManager.isPking() && progressContainer.getChildCount() == 0);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.blue_victor).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.red_victor).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.blue_tie).getVisibility());
    }
}
