/*
 * Runs with the full application class. It adds two accounts, enters the main activity through
 * FromStart, and follows one account through the app. It then opens the me tab, taps the follow
 * count, and checks that the follow list shows the followed nick. A tap on that row must open a
 * home page that shows the same nick. The back end starts once per class.
 */
package com.quavatro.cyvozo.business.user;

import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserRelationshipActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertNotNull;

/**
 * The me tab's follow count opens the user's follow list; a tap on a row opens that user's home
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class FollowListFromMeTabTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Shared by the class; stopped once in stopBackend.
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aRowOfTheFollowListOpensThatUsersHome() throws Exception {
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800032101", "follower");
        Users.Account drummer = users.addUser("8613800032102", "drummer");

        // Both accounts exist before the main page starts, so the follow below targets a known
        // account.
        MainActivity main = FromStart.main(users, me);
        UserModel followed = new UserModel();
        followed.id = drummer.id;
        followed.nick = drummer.nick;
        // The follow is sent and awaited before the tab opens, so the list already holds the
        // drummer.
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(followed, null));
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(2).performClick();
        MainFrames.next();
        main.findViewById(R.id.btn_followings).performClick();
        UserRelationshipActivity list = FromStart.opened(UserRelationshipActivity.class);
        assertNotNull("the follow count opened no list", list);
        View name = FromStart.shown(list, "drummer");
        // shown yields null when no view with that text is found, which this assertion turns into
        // a failure.
        assertNotNull("the list shows no followed user", name);

        FromStart.tap(name);
        // The row tap must open the other user's home page, checked by its class.
        OtherUserHomeActivity home = FromStart.opened(OtherUserHomeActivity.class);
        assertNotNull("the row opened no home page", home);
        assertNotNull("the home page shows no nick", FromStart.shown(home, "drummer"));
    }
}
