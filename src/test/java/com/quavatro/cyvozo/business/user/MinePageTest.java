/*
 * Both tests host MyFragment in a bare FragmentActivity after setting MainView.currentTab, and
 * both share one back end made for the class. The first test builds follow relations by logging in
 * as each of three accounts in turn and following through UserInfoCtrl. It then logs in as the
 * page's owner and waits for the fragment to show the nick and counts. The second test logs in,
 * clicks the feedback entry and reads the WebKitParam extra of the started intent.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.MyFragment;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One's own page, the main screen's "me" tab (MainView.showMyFragment: the tab becomes current and
 * MyFragment is added): it shows the user's nick from the back end and the follow and fan counts,
 * and its feedback entry opens the help page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MinePageTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        // One back end serves both tests; each test adds its own accounts under distinct phone
        // numbers.
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Only id and nick are filled; that is all the follow calls are given from an account.
     */
    private static UserModel userModel(Users.Account account) {
        UserModel user = new UserModel();
        user.id = account.id;
        user.nick = account.nick;
        return user;
    }

    @Test
    public void theMeTabShowsTheNickAndTheCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // Fresco is set up only once per process; the second test finds it ready.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Three accounts: me owns the page, while a and b exist only to make follows.
        Users.Account me = users.addUser("8613800051515", "morning star");
        Users.Account a = users.addUser("8613800052525", "a");
        Users.Account b = users.addUser("8613800053535", "b");
        // One LoginResultModel is reused. Each switch overwrites uid and session, then calls
        // onLogin and refreshUser again, so the next follow is sent as that account.
        LoginResultModel login = new LoginResultModel();
        login.uid = a.id;
        login.session = users.openSession(a);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // Fetched once while a is logged in; the later logins do not fetch it again.
        MainLooperAwait.fetchServiceInfo("USER_RELATION_NUMRELATIONS");
        // a and b follow me, and I follow b
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(me), null));
        login.uid = b.id;
        login.session = users.openSession(b);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(me), null));
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // Worked counts: a and b follow me, so fans is 2; me follows only b, so followings is 1.
        // Me is the last account logged in, so the page is built for it.
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(b), null));

        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainView.currentTab = 2;
        MyFragment mine = new MyFragment();
        // commitNow creates the fragment's view before the next lines look up its text views.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine, "fragment_my").commitNow();

        TextView nick = (TextView) mine.getView().findViewById(R.id.tv_username);
        TextView followings = (TextView) mine.getView().findViewById(R.id.txt_followings);
        TextView fans = (TextView) mine.getView().findViewById(R.id.txt_fans);
        // The wait covers both the nick and the fan count; followings is asserted only once these
        // have arrived.
        MainLooperAwait.until(() -> "morning star".contentEquals(nick.getText()) && "2".contentEquals(fans.getText()));
        assertEquals("1", followings.getText().toString());
        assertEquals("2", fans.getText().toString());
    }

    @Test
    public void theFeedbackEntryOpensTheHelpPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        // A fresh account for this test, apart from those of the first test.
        Users.Account me = users.addUser("8613800054545", "asker");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        MainLooperAwait.fetchServiceInfo("USER_INFO");

        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainView.currentTab = 2;
        MyFragment mine = new MyFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine, "fragment_my").commitNow();
        // The click starts a web page activity, whose parameters travel as a serializable
        // WebKitParam under "WEBKIT_PARAMS".
        mine.getView().findViewById(R.id.btn_my_feedback).performClick();

        WebKitParam page = (WebKitParam) shadowOf(main).getNextStartedActivity().getSerializableExtra("WEBKIT_PARAMS");
        // The URL must be the help URL followed by a query string; on failure the assertion
        // message shows the actual URL.
        assertTrue(page.getUrl(), page.getUrl().startsWith(HtmlUrl.URL_HELP.getUrl() + "?"));
    }
}
