/*
 * Runs one Robolectric scenario against an in-process Backend in which the logged-in client is the
 * fan answering a host's mic-link invite. setUp points the static app holders and HTTP client at
 * the test application, starts the backend, fetches service info and the long-connection address
 * from it, and logs in as FAN. The test opens the host's room, connects the user connection,
 * subscribes to room broadcasts, enters the room and seeds FAN's pending ask before clicking the
 * dialog's refuse button. Every check after the click waits through MainLooperAwait because the
 * answer travels over the connection asynchronously. tearDown releases the subscription,
 * connections, link type and backend that the test set up.
 */
package com.quavatro.cyvozo.business.room.link;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.presenter.LinkInviteState;
import com.quavatro.cyvozo.business.room.link.ui.LinkInviteDialog;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.RoomLinks;
import backend.Rooms;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Linking mics, the asked user's side: the user refuses the host's invite with the invite dialog's
 * refuse button, which answers "reject" on the long connection; the ask leaves the host's list,
 * nobody is linked and the room is told the link was refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkInviteRefuseTest {
    /**
     * HOST exists only as the room's creator on the backend; the client is logged in as FAN, so
     * FAN is the one who answers.
     */
    private static final int HOST = 7500;
    private static final int FAN = 7502;

    /**
     * Created fresh in each setUp and stopped in tearDown; links is its RoomLinks part, used both
     * to seed link state and to read it back.
     */
    private Backend backend;
    private RoomLinks links;
    /**
     * Set only once the test subscribes to broadcasts, so tearDown must null-check it when a run
     * fails earlier.
     */
    private Subscription subscription;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both static holders are set before the HTTP client, service info and login below.
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // Clears service info a previous test may have left, so the fetch below starts from
        // nothing; tearDown clears it again.
        ServiceInfoState.reset();
        // The address the client dials is read back through backend.connAddress() below rather
        // than fixed.
        backend = new Backend().start(0).install().installParts();
        links = backend.part(RoomLinks.class);
        MainLooperAwait.fetchServiceInfo("LIVE_LINK_LIST");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = FAN;
        login.session = "session-" + FAN;
        // The session string is derived from the uid, e.g. "session-7502".
        UserManager.getInstance().onLogin(login);
    }

    @After
    public void tearDown() throws Exception {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Connections are closed before backend.stop() so the client is no longer talking to the
        // backend when it goes down.
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        // LinkStateManager is a singleton that outlives the test; the test sets link type 0, so -1
        // is put back for the next test.
        LinkStateManager.getInstance().setLinkType(-1);
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theAskedUserRefusesTheHostsInvite() throws Exception {
        String liveId = backend.part(Rooms.class).openRoom("link night", "Hangzhou", "link", HOST, "host7500");
        UserConnectionManager.connectAll();
        // Proceeds only once there is a connection that is active and carries a gid.
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        // Copy-on-write lets the await at the end call toString on the list while the subscriber
        // may still be adding to it.
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        // Subscribing before enterRoom means no broadcast sent after entering is missed.
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        RoomSocketSender.enterRoom(liveId, "Hangzhou", 0, "test", false);
        // Waits until the backend lists FAN as a room member and counts exactly one broadcast
        // subscriber for the room.
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(FAN) && backend.conn().subscribers(liveId) == 1);
        LinkStateManager.getInstance().setLinkType(0);
        // Seeds a pending ask for FAN; without it the later wait for an empty pending list would
        // pass without the refusal removing anything.
        links.applyLink(liveId, FAN, "fan7502", 0);

        // the host's invite, as the room's link observer hands it to the invite dialog
        InviteMicMessage invite = new InviteMicMessage();
        // to, slt and link_type match FAN, slot 0 and the link type 0 set above.
        invite.tp = "il";
        invite.to = FAN;
        invite.slt = 0;
        invite.link_type = 0;
        LinkInviteState answer = new LinkInviteState();
        answer.setInviteMessage(invite);
        // setupActivity returns a started and resumed activity to host the dialog.
        LinkInviteDialog dialog = new LinkInviteDialog(Robolectric.setupActivity(FragmentActivity.class), answer);
        dialog.show();
        dialog.findViewById(R.id.img_link_refuse).performClick();

        // The click returns at once; the backend dropping FAN's ask is what shows the reject was
        // sent and handled.
        MainLooperAwait.until(() -> links.pending(liveId).isEmpty());
        assertTrue(answer.isRejected());
        // The same 0 argument as in applyLink above; a count of zero means the refusal linked
        // nobody.
        assertEquals(0, links.linked(liveId, 0));
        // Matches the quoted token anywhere in the text of any message collected since
        // subscribing.
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"lr\""));
    }
}
