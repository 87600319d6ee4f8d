/*
 * Checks the user list page in two ways of reaching it. In the first test, the logged-in user
 * follows two of three accounts, the page is opened directly with the follow-list extras, and it
 * must list exactly those two. In the second, one account follows another, and the followed
 * account then logs in. A push link is sent through the pass-through screen, which must start the
 * user list, and that list must show the single fan. The back end starts once per class; each test
 * sets up contexts, Fresco and its own login.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.ui.UserListActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The follow list page (the user list of type "type_follows", as the home page's follow count
 * opens it): it lists the users the back end says the user follows. A push about new fans opens the
 * user's fan list the same way (through the push's pass-through screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FollowListPageTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Fills only id and nick, which is all the follow calls here are given.
     */
    private static UserModel userModel(Users.Account account) {
        UserModel model = new UserModel();
        model.id = account.id;
        model.nick = account.nick;
        return model;
    }

    @Test
    public void listsTheUsersFollowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            // the rows show avatars; the start sets Fresco up this way
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser("8613800021212", "listener");
        Users.Account drummer = users.addUser("8613800022222", "drummer");
        Users.Account pianist = users.addUser("8613800023232", "pianist");
        // Never followed, so finding it in the list would mean the list holds more than the
        // followed users.
        users.addUser("8613800024242", "stranger");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("USER_RELATION_FOLLOWINGS");
        // Sent as me and awaited one by one, so both follows exist before the page loads.
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(drummer), null));
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(pianist), null));

        Intent intent = new Intent(app, UserListActivity.class);
        // These extras pick the follow list and whose follows it shows.
        intent.putExtra("friend_type", "type_follows");
        intent.putExtra("userid", me.id);
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        long end = System.currentTimeMillis() + 30000;
        // Waits for the adapter and at least two rows, or gives up after 30 s of wall-clock time.
        while ((list.getAdapter() == null || list.getAdapter().getCount() < 2) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // Compared as sets because the test does not check the order.
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((UserFollowingOrFanModel) list.getAdapter().getItem(i)).user.id);
        }
        Set<Integer> expected = new HashSet<>();
        expected.add(drummer.id);
        expected.add(pianist.id);
        assertEquals(expected, shown);
    }

    @Test
    public void aPushAboutFansOpensTheFanList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account star = users.addUser("8613800025252", "star");
        Users.Account fan = users.addUser("8613800025353", "fan one");
        LoginResultModel login = new LoginResultModel();
        login.uid = fan.id;
        login.session = users.openSession(fan);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("USER_FANS");
        // Sent while logged in as the fan, so the fan follows the star.
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(star), null));
        // The same login object is reused for the star's login, so the list that opens belongs to
        // the star.
        login.uid = star.id;
        login.session = users.openSession(star);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();

        PushModel push = new PushModel();
        // The link carries the star's id; with this type, the pass-through screen must start the
        // user list, as the assertion below checks.
        push.link = "blive://user=" + star.id + "&type=3";
        Intent pushed = UrlRouter.createPushIntent(app, push);
        PushTransActivity pass = Robolectric.buildActivity(PushTransActivity.class, pushed).setup().get();
        // The pass-through screen only starts the next page; the test builds that page from the
        // recorded intent.
        Intent opened = shadowOf(pass).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), opened.getComponent().getClassName());
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, opened).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        MainLooperAwait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        // Exactly one row, the fan, because only that account follows the star.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(fan.id, ((UserFollowingOrFanModel) list.getAdapter().getItem(0)).user.id);
    }
}
