package com.quavatro.cyvozo.business.shortvideo;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.robolectric.Robolectric;

import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed's player as a viewer reaches it: logged in, then a feed opened as a link to it opens it. */
final class FeedPlayerLaunch {
    private FeedPlayerLaunch() {
    }

    /** Logs the viewer in with a session of the back end's and fetches the host table. */
    static void logIn(Users users, Users.Account viewer) throws Exception {
        LoginResultModel login = new LoginResultModel();
        login.uid = viewer.id;
        login.session = users.openSession(viewer);
        assertTrue(UserManager.getInstance().onLogin(login));
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("GET_FEED");
    }

    /**
     * Opens the feed as a link to it does (ShortVideoNavigator.openFeedPlayerById): the player
     * starts, fetches the feed and shows its title.
     */
    static ShortVideoPlayerActivity open(ShortVideos.Feed feed) throws Exception {
        Activity feedPage = Robolectric.buildActivity(Activity.class).setup().get();
        ShortVideoNavigator.openFeedPlayerById(feedPage, String.valueOf(feed.ownerUid), String.valueOf(feed.id));
        final Intent[] started = new Intent[1];
        MainLooperAwait.until(() -> (started[0] = shadowOf(feedPage).getNextStartedActivity()) != null);
        assertEquals(ShortVideoPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        ShortVideoPlayerActivity player = Robolectric.buildActivity(ShortVideoPlayerActivity.class, started[0]).setup().get();
        final TextView title = (TextView) player.findViewById(R.id.short_video_player_title);
        MainLooperAwait.until(() -> feed.title.equals(title.getText().toString()));
        return player;
    }
}
