package com.quavatro.cyvozo.business.shortvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed's player, under the application that the manifest names (its modules register the
 * services the player asks, the user service among them): a short video opened by its id is
 * fetched, shown with its owner and counters, and a tap on like reaches the back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class ShortVideoPlayerTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aVideoOpenedByIdPlaysWithItsOwnerAndTakesALike() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        Users.Account me = users.addUser("8613800005555", "watcher");
        Users.Account owner = users.addUser("8613800005556", "dancer");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        assertTrue(UserManager.getInstance().onLogin(login));
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("GET_FEED");
        final ShortVideos.Feed feed = videos.publish(owner.id, "moonwalk", "http://127.0.0.1/moon.mp4", "http://127.0.0.1/moon.jpg");
        feed.likers.add(4242);

        Activity feedPage = Robolectric.buildActivity(Activity.class).setup().get();
        ShortVideoNavigator.openFeedPlayerById(feedPage, String.valueOf(owner.id), String.valueOf(feed.id));
        final Intent[] started = new Intent[1];
        MainLooperAwait.until(() -> (started[0] = shadowOf(feedPage).getNextStartedActivity()) != null);
        assertEquals(ShortVideoPlayerActivity.class.getName(), started[0].getComponent().getClassName());

        ShortVideoPlayerActivity player = Robolectric.buildActivity(ShortVideoPlayerActivity.class, started[0]).setup().get();
        final TextView nick = (TextView) player.findViewById(R.id.short_video_player_nick);
        final TextView title = (TextView) player.findViewById(R.id.short_video_player_title);
        final TextView like = (TextView) player.findViewById(R.id.short_video_player_like);
        final View follow = player.findViewById(R.id.short_video_player_follow);
        // the relation comes from the user service: the owner isn't followed yet, so follow shows
        MainLooperAwait.until(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals("dancer", nick.getText().toString());
        assertEquals("moonwalk", title.getText().toString());
        assertEquals("1 likes", like.getText().toString());

        like.performClick();
        MainLooperAwait.until(() -> feed.likers.contains(me.id));
        ShadowLooper.idleMainLooper();
        assertEquals("2 likes", like.getText().toString());
        assertTrue(like.isSelected());
        assertNotNull(videos.feed(feed.id));
    }
}
