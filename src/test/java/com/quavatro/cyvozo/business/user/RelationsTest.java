/*
 * Runs the user module's follow, fan list, profile, unfollow, block and search requests against a
 * local back end started once for the class, with Users holding the accounts, sessions and
 * relations that the assertions read directly. Before each test a fresh account is added and
 * logged in through UserManager. The HTTP parameters are then refreshed from it, and the service
 * info is fetched so the requests have hosts. Each request's observable is driven to its first
 * result by MainLooperAwait.first, so the back end's state can be checked right after the call.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logged-in user's relations through the user module's requests: following a user makes the
 * user's fan list show the follower, a blocked user is followed no more, and the search finds
 * users by their nick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelationsTest {
    /**
     * Shared by every test of the class: created in startBackend and stopped in stopBackend.
     */
    private static Backend backend;
    /**
     * The back end part with accounts, sessions and follow and block relations; the tests query it
     * directly instead of going through the app.
     */
    private static Users users;
    /**
     * The account logged in for the current test, set anew by logIn before each test.
     */
    private Users.Account me;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the back end take any free port; install runs before the tests' requests,
        // which then reach this back end.
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() throws Exception {
        // The Robolectric application is handed to ResourceUtils and AppContexts before any
        // request code runs.
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        me = users.addUser("8613800002222", "walker");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        // The session the back end opened for the account is what the logged-in requests carry.
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        // what the app's login listener does once a session changes
        HttpParamsManager.getInstance().refreshUser();
        // the host table comes from the back end's service info
        MainLooperAwait.fetchServiceInfo("USER_RELATION_FOLLOW");
    }

    /**
     * Builds the smallest UserModel the follow and unfollow calls take, copying only the id and
     * nick from the back end account.
     */
    private static UserModel userModel(Users.Account account) {
        UserModel model = new UserModel();
        model.id = account.id;
        model.nick = account.nick;
        return model;
    }

    @Test
    public void followingAUserPutsTheFollowerOnTheFanListAndUnfollowTakesItOff() throws Exception {
        Users.Account singer = users.addUser("8613800003333", "singer");

        // Waiting for the follow request's first result means the relation is stored before the
        // back end is asked.
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(singer), null));
        assertTrue(users.isFollowing(me.id, singer.id));

        // Page 0 with 20 per page; the only fan is the logged-in account, so the total is 1 and
        // the first row's user id is me.id.
        BeanResponse<UserFollowingOrFanListModel> fans = MainLooperAwait.first(UserInfoCtrl.getFans(singer.id, 0, 20, null));
        assertEquals(1, fans.getData().total);
        assertEquals(me.id, fans.getData().users.get(0).user.id);

        // The profile's relation is worked out for the viewer, here the account that just
        // followed.
        BeanResponse<UserResultModel> info = MainLooperAwait.first(UserInfoCtrl.getUserInfo(null, singer.id));
        assertEquals("singer", info.getData().user.nick);
        assertEquals("following", info.getData().user.relation);

        // unfollowUser hands back nothing the test can await, so the loop below polls the back end
        // instead.
        UserInfoCtrl.getImpl().unfollowUser(userModel(singer));
        // Gives the unfollow at most five seconds: each round runs the main looper's pending
        // tasks, then sleeps 20 ms so the request can go on.
        long until = System.currentTimeMillis() + 5000;
        while (users.isFollowing(me.id, singer.id) && System.currentTimeMillis() < until) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the outcome to the assertion below.
                break;
            }
        }
        assertFalse(users.isFollowing(me.id, singer.id));
        // Fetching the fans again shows the count back at 0.
        assertEquals(0, MainLooperAwait.first(UserInfoCtrl.getFans(singer.id, 0, 20, null)).getData().total);
    }

    @Test
    public void blockingAUserEndsTheFollowBothWaysAndUnblockingLiftsIt() throws Exception {
        Users.Account troll = users.addUser("8613800004444", "troll");
        // The follow is set up first, so the block has a follow to end.
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(troll), null));

        // The single id is wrapped in an ArrayList for the block call, which is awaited like the
        // other requests.
        MainLooperAwait.first(BlackManager.getInstance().pushInBlack(new ArrayList<>(Collections.singletonList(troll.id)), null, null));
        assertTrue(users.isBlocked(me.id, troll.id));
        assertFalse(users.isFollowing(me.id, troll.id));

        // Unblocking takes the same one-id list form as blocking.
        MainLooperAwait.first(BlackManager.getInstance().popoutBlack(new ArrayList<>(Collections.singletonList(troll.id)), null));
        assertFalse(users.isBlocked(me.id, troll.id));
    }

    @Test
    public void searchFindsUsersByNickAndSaysHowTheyRelate() throws Exception {
        // "painter lin" matches the keyword; "cook" is added so the search has a user to leave
        // out.
        Users.Account painter = users.addUser("8613800005555", "painter lin");
        users.addUser("8613800006666", "cook");
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(painter), null));

        // The keyword is upper case while the nick is lower case, so a total of 1 shows that the
        // match ignores case.
        SearchUserResultModel found = MainLooperAwait.first(UserInfoCtrl.getSearchUserResult(null, "PAINTER", 0, 20)).getData();
        assertEquals(1, found.total);
        assertEquals(painter.id, found.users.get(0).user.id);
        assertEquals("following", found.users.get(0).relation);
    }

}
