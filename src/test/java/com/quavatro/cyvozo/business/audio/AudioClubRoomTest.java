/*
 * Runs the path from a room card to a club room's screen as a logged-in listener, against a back
 * end that is started once for the class. Before the test, uid 380 logs in and the main looper is
 * idled until the long connection is up. The test then binds AudioLinkService through Robolectric,
 * sets up a club with two seated users and their love values in the back end, and opens the room
 * with DMGT.gotoLiveRoom. The intent that opening starts is captured and used to build
 * AudioRoomActivity, whose view tree is polled until the nicks and love values appear. Afterwards
 * the connection is stopped and the user is logged out.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Intent;

import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkService;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.conn.ConnectionHub;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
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

import backend.AudioRooms;
import backend.Backend;
import com.wellara.conn.session.ConnectionHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A club room (a resident audio room): a listener who opens it from a room card sees who is on
 * the club's mics, as the back end holds them, each mic with its user's nick and love value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioClubRoomTest {
    /**
     * Shared by every test of the class: it is started before the first test and stopped after the
     * last.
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
        // Logs in as listener 380; the long connection below is opened for the same uid.
        AudioLogin.logIn(app, "ROOM_OPER_GETROOMPSW", 380, "listener380");
        // what the start does after login: the user's long connection, which the room joins
        ConnectionHub.getInstance().connect(app, 380);
        // Polls for up to 30 seconds. Each turn idles the Robolectric main looper so that posted
        // callbacks run, then sleeps 10 ms. The null check comes first, so isConnected is only
        // called on a holder that exists.
        long end = System.currentTimeMillis() + 30000;
        while (ConnectionHolder.getInstance() == null || !ConnectionHolder.getInstance().isConnected()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no long connection");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @After
    public void logOut() {
        // Undoes the login state after each test: the connection is stopped first, then the user
        // is logged out, and refreshUser is then called on the HTTP parameters.
        ConnectionHolder.stop();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /**
     * Waits, on the same 30-second polling pattern as the login, for the next activity the app
     * asks to start. Robolectric only records such intents, so the caller must build the activity
     * from the returned intent itself.
     */
    private static Intent nextStarted(Application app) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no room screen started");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return intent;
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given string
     * exactly, and returns the first match in child order or null. Because the match must be
     * exact, the love values are looked for with their trailing space, as in "1200 ".
     */
    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                android.view.View found = find(group.getChildAt(k), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listenerSeesTheUsersOnTheClubMicsWithTheirLoveValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the club's audio service, as the system binds it for the room (AudioLinkService.start)
        AudioLinkService service = Robolectric.buildService(AudioLinkService.class).create().get();
        // Registering the built service's binder for its component name makes a later bind to
        // AudioLinkService receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, AudioLinkService.class),
                service.onBind(new Intent(app, AudioLinkService.class)));
        // Owner 381 makes the club; 382 and 383 enter, are seated at 1 and 3, and get love values
        // 1200 and 75, which the screen must show with them.
        String roomId = audio.addRoom("club night", 381, "owner381");
        audio.enter(roomId, 382, "singer382");
        audio.enter(roomId, 383, "singer383");
        audio.seat(roomId, 382, 1);
        audio.seat(roomId, 383, 3);
        audio.addLove(roomId, 382, 1200);
        audio.addLove(roomId, 383, 75);
        // The room card carries the back end's room id, the AUDIO_CLUB type and the same creator
        // the back end holds.
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.name = "club night";
        live.live_type = LiveModel.AUDIO_CLUB;
        live.creator = new UserModel();
        live.creator.id = 381;
        live.creator.nick = "owner381";

        // Opening from the card only asks for the room screen. The intent is checked to name
        // AudioRoomActivity, and the activity is then built from that same intent.
        DMGT.gotoLiveRoom(app, live, FromRegistry.INSTANCE.getRecommend());
        Intent intent = nextStarted(app);
        assertEquals(AudioRoomActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AudioRoomActivity> controller = Robolectric.buildActivity(AudioRoomActivity.class, intent).setup();
        final AudioRoomActivity activity = controller.get();
        // Allows up to 30 seconds for all four texts to be in the view tree at once, and idles the
        // looper between checks so that posted updates can reach the views.
        long end = System.currentTimeMillis() + 30000;
        while (find(activity.getWindow().getDecorView(), "singer382") == null
                || find(activity.getWindow().getDecorView(), "singer383") == null
                || find(activity.getWindow().getDecorView(), "1200 ") == null
                || find(activity.getWindow().getDecorView(), "75 ") == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the club's mics never showed their users and love values");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Takes the activity down through pause, stop and destroy before logOut runs.
        controller.pause().stop().destroy();
    }
}
