/*
 * Robolectric tests of OtherUserHomeActivity against a local Backend with all its parts. The first
 * test logs a visitor in and gives another account a sign and an open audio room. It then opens
 * the page by that account's id, polls the main looper until the nick and the live-room entry
 * show, and checks the nick, sign and room line. The second test routes a push link through
 * PushTransActivity, builds the home page from the intent that start recorded, rotates it, and
 * checks that the recreation starts nothing. Both tests share the back end, which stops after the
 * class.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Rooms;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's home page, opened by the user's id: it shows the nick and the sign that the back
 * end keeps for that user, and the entry to the room he is live in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtherUserHomeTest {
    /**
     * Shared by both tests; users is taken from the back end with part once it is up.
     */
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Users here and Rooms later are fetched from this back end with part rather than
        // installed one by one.
        backend = Backend.startAll(0).install();
        users = backend.part(Users.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void theOpenedUsersNickAndSignShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            // the page shows avatars; the start sets Fresco up this way
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser("8613800013131", "visitor one");
        Users.Account singer = users.addUser("8613800014141", "singer");
        // Set on the account before the page asks for it, so the sign row must read exactly this
        // text.
        singer.description = "sings at night";
        // Opens an audio room hosted under the singer's id, which gives his home page a live-room
        // entry naming the room.
        backend.part(Rooms.class).openRoom("night songs", "", "audio", singer.id, "singer");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("USER_INFO");

        Intent intent = new Intent(app, OtherUserHomeActivity.class);
        // The page gets only the id; nick, sign and room all come from the back end.
        intent.putExtra("user_id", singer.id);
        OtherUserHomeActivity activity = Robolectric.buildActivity(OtherUserHomeActivity.class, intent).setup().get();

        TextView name = (TextView) activity.findViewById(R.id.tv_user_head_name);
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds until both the nick and the live-room view are on screen; the
        // sign is not waited for, so it is read only once these two are in.
        while ((!"singer".contentEquals(name.getText()) || !activity.findViewById(R.id.rl_living_room).isShown()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("singer", name.getText().toString());
        assertEquals("sings at night", ((TextView) activity.findViewById(R.id.tv_sign)).getText().toString());
        // The room's title follows a fixed prefix in the living-room line.
        assertEquals("正在:night songs", ((TextView) activity.findViewById(R.id.tv_living_room_msg)).getText().toString());
    }

    /** A push opens a user's home without the main screen; turning the phone recreates it and opens nothing over it. */
    @Test
    public void aTurnedHomeFromAPushOpensNothingOverItself() {
        // Only resources and Fresco are set up here; no user logs in for this test.
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        PushModel push = new PushModel();
        // The push link names the personal-home page and carries the id of a newly added user.
        push.link = "inke://pname=personalhome&user=" + users.addUser("8613800015151", "dancer").id;
        // Only created: PushTransActivity starts the home page from the push intent, and
        // Robolectric records that start on the application.
        Robolectric.buildActivity(PushTransActivity.class, LinkRouter.buildPushIntent(app, push)).create();
        // getNextStartedActivity removes that intent from the queue, so the later check sees only
        // starts made after this point.
        ActivityController<OtherUserHomeActivity> home = Robolectric.buildActivity(OtherUserHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        RuntimeEnvironment.setQualifiers("+land");
        // Under the landscape qualifier, configurationChange recreates the page as turning the
        // phone would.
        home.configurationChange();
        // An empty queue shows that the recreated page started no other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
