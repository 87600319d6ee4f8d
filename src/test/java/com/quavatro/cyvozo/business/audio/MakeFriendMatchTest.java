/*
 * Tests the make-friend match screen against a back end started once for the class. Before each
 * test, user 340 is logged in by feeding a login result and a profile to UserManager; after each
 * test he is disconnected and logged out. The first test opens a play's match screen through DMGT
 * and checks the play's texts and the back end's queue, then cancels. The second test connects the
 * long connection and opens the screen through a link. A partner then joins through the back end,
 * and the test waits for the pair to show, for the room activity to start, and for a seated user
 * to appear on the make-friend seats.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendContainerView;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendMatchActivity;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.socketio.connection.ConnectionAppModule;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.AudioRooms;
import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Make-friend match: opening a play's match screen puts the user in the play's queue and shows
 * the play's title and line from the back end; cancelling takes him out and closes the screen. When
 * another user comes to the queue, the back end pairs the two in a room of the play: the screen
 * shows the partner and then enters that room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MakeFriendMatchTest {
    /**
     * Shared by both tests; plays, users and rooms added to it persist across them.
     */
    private static Backend backend;
    private static AudioRooms audio;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        audio = backend.part(AudioRooms.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Fresco is initialized at most once per process, so the check keeps later tests from
        // setting it up again.
        if (!Fresco.hasBeenInitialized()) {
            // as the start does (the screen shows the user's portrait in a Fresco view)
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("FRIEND_RAND_REQ");
        LoginResultModel login = new LoginResultModel();
        login.uid = 340;
        login.session = "session-340";
        // onLogin sets the uid and session, and updateUser adds the nick that the screen later
        // shows as "single340".
        UserManager.getInstance().onLogin(login);
        UserModel me = new UserModel();
        me.id = 340;
        me.nick = "single340";
        UserManager.getInstance().updateUser(me);
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void logOut() {
        // Disconnects even in the first test, which never connected.
        UserConnectionManager.disconnectAll();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /**
     * Polls for up to 30 seconds, running main-looper work and sleeping 10 ms between checks, and
     * throws on timeout.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void matchScreenQueuesTheUserAndCancelLeavesTheQueue() throws Exception {
        audio.addPlay("7", "Voice date", "Someone is on the way");
        Application app = RuntimeEnvironment.getApplication();
        // openFastMatch only starts the activity; the test catches the intent and builds the
        // screen from it.
        DMGT.openFastMatch(app, "7");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MakeFriendMatchActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MakeFriendMatchActivity> controller = Robolectric.buildActivity(MakeFriendMatchActivity.class, intent).setup();
        MakeFriendMatchActivity match = controller.get();
        final TextView title = (TextView) match.findViewById(R.id.tv_title1);
        final TextView line = (TextView) match.findViewById(R.id.tv_title2);
        await(() -> "Voice date".equals(title.getText().toString()));
        assertEquals("Someone is on the way", line.getText().toString());
        // The back end lists the queued uids of play 7; [340] shows the opened screen queued the
        // logged-in user.
        assertEquals(Arrays.asList(340), audio.waitingForMatch("7"));

        match.findViewById(R.id.btn_cancel).performClick();
        // Cancel finishes the screen at once, but leaving the queue reaches the back end later,
        // hence the wait.
        assertTrue(match.isFinishing());
        await(() -> audio.waitingForMatch("7").isEmpty());
        assertEquals(Collections.emptyList(), audio.waitingForMatch("7"));
        controller.pause().stop().destroy();
    }

    @Test
    public void twoWaitingUsersArePairedAndTheScreenShowsThePartnerThenEntersTheirRoom() throws Exception {
        audio.addPlay("9", "Night talk", "Someone is on the way");
        Users.Account partner = backend.part(Users.class).addUser("8613800034201", "partner342");
        Application app = RuntimeEnvironment.getApplication();
        // The screen's permissions are granted up front so its permission checks pass.
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSIONS);
        // what the start does for a logged-in user: the long connection that carries the pushes
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        new ConnectionAppModule().onLogin();
        // The pair push can reach the screen only once the back end lists 340 as online on the
        // long connection.
        MainLooperAwait.until(() -> backend.conn().onlineUids().contains(340));

        // The link names the play by its playId, 9, and routes to the same match screen.
        UrlRouter.openLink(app, "blive://pname=fastmatch&playId=9", "h5");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MakeFriendMatchActivity.class.getName(), intent.getComponent().getClassName());
        MakeFriendMatchActivity match = Robolectric.buildActivity(MakeFriendMatchActivity.class, intent).setup().get();
        // user1 is expected to show the partner and user2 the logged-in user.
        final TextView partnerName = (TextView) match.findViewById(R.id.user1).findViewById(R.id.tv_name);
        final TextView myName = (TextView) match.findViewById(R.id.user2).findViewById(R.id.tv_name);
        // the user waits on his screen (which hears the pair's push once it is shown); then the
        // partner asks on his own match screen
        await(() -> audio.waitingForMatch("9").equals(Collections.singletonList(340)));
        // Once the partner joins the queue, the back end pairs the two, so the queue empties and
        // the partner's nick appears.
        audio.joinMatch("9", partner.id);
        await(() -> "partner342".equals(partnerName.getText().toString()));
        assertEquals("single340", myName.getText().toString());
        assertEquals(Collections.emptyList(), audio.waitingForMatch("9"));

        // after the pair is shown, the screen enters the room the back end opened for the two
        long end = System.currentTimeMillis() + 30000;
        Intent room;
        // Polls the match screen's own started activities and advances the main looper's clock 100
        // ms each pass, so work it posts with a delay after showing the pair can run; the loop
        // gives up after 30 seconds.
        while ((room = shadowOf(match).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the match room was never entered");
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(AudioRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room intent carries a bundle under "bundle_extra" whose "live_info" holds the room;
        // its id looks the room up in the back end.
        LiveParcelableParam live = room.getBundleExtra("bundle_extra").getParcelable("live_info");
        AudioRooms.Room matched = audio.room(live.toLiveModel().id);
        assertNotNull(matched);
        // held by the one who waited longer
        assertEquals(340, matched.ownerId);
        assertEquals("Night talk", matched.name);

        // a make-friend room: its seats are the make-friend seats, and a user seated shows on them
        ActivityController<AudioRoomActivity> roomScreen = Robolectric.buildActivity(AudioRoomActivity.class, room).setup();
        // The seats view is found by type anywhere under the decor view, not by id.
        final android.view.View decor = roomScreen.get().getWindow().getDecorView();
        await(() -> seatsOf(decor) != null && seatsOf(decor).isShown());
        // User 343 enters and takes seat 1; his nick must then appear inside the make-friend
        // seats.
        audio.enter(matched.id, 343, "single343");
        audio.seat(matched.id, 343, 1);
        await(() -> FromStart.findText(seatsOf(decor), "single343") != null);
        roomScreen.pause().stop().destroy();
    }

    /**
     * Depth-first search that returns the first MakeFriendContainerView, which may be the given
     * view itself, or null if there is none.
     */
    private static MakeFriendContainerView seatsOf(android.view.View view) {
        if (view instanceof MakeFriendContainerView) {
            return (MakeFriendContainerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                MakeFriendContainerView found = seatsOf(group.getChildAt(k));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
