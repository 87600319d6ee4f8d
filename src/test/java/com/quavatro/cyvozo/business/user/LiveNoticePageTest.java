/*
 * One test walks the path a user takes. It logs in a fresh account, follows two others through
 * UserInfoCtrl, and hosts MyFragment in a plain FragmentActivity. It then builds each next
 * activity from the intent the previous click started. The notice list is laid out and its rows
 * are matched by nick, and both switches must start on. Clicking one switch is checked against the
 * back end's push state for both followed users, so the other one must stay unchanged.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.notification.NotificationActivity;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.MyFragment;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingMsgNoDisturbActivity;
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

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live-notice page as the "me" tab reaches it: no-disturb settings, then its live notice row
 * (DMGT.openNotifications) opens NotificationActivity, which lists the users one follows with the
 * switch of their going-live notices; turning one off reaches the back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveNoticePageTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        // One back end serves the class; the test adds its own accounts to it.
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Only id and nick are filled; that is all the follow calls below are given from an account.
     */
    private static UserModel userModel(Users.Account account) {
        UserModel user = new UserModel();
        user.id = account.id;
        user.nick = account.nick;
        return user;
    }

    @Test
    public void thePageListsTheFollowedAndASwitchTurnsTheirNoticesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // Fresco is set up only once per process, so a later run in the same process skips it.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser("8613800061616", "watcher");
        Users.Account singer = users.addUser("8613800062626", "singer");
        Users.Account dancer = users.addUser("8613800063636", "dancer");
        // The session is opened for the watcher on the back end, so the follows below are made as
        // that account.
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // The service info for this key is fetched while logged in, before any page is built.
        MainLooperAwait.fetchServiceInfo("LINK_NOTIFY_LIST");
        // Each follow is awaited to its first result, so both relations exist on the back end
        // before the pages load.
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(singer), null));
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(dancer), null));

        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The tab is made current before MyFragment is added, in the same order the main screen
        // uses for the "me" tab.
        MainView.currentTab = 2;
        MyFragment mine = new MyFragment();
        // commitNow attaches the fragment at once, so getView() on the next line is not null.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine, "fragment_my").commitNow();
        mine.getView().findViewById(R.id.btn_no_disturb).performClick();
        // The click only starts the settings activity. Its recorded intent is built into the next
        // activity, and the notice page is reached the same way.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSettingMsgNoDisturbActivity.class.getName(), opened.getComponent().getClassName());
        UserSettingMsgNoDisturbActivity settings = Robolectric.buildActivity(UserSettingMsgNoDisturbActivity.class, opened).setup().get();

        settings.findViewById(R.id.rl_live_mic_notice).performClick();
        opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // At least two rows are awaited: the singer and the dancer.
        MainLooperAwait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // Laying the list out at 1080 x 1920 makes the RecyclerView create its child rows. The
        // loop then reads children rather than adapter positions, and finds the two users by name
        // whatever their order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ToggleButton singerSwitch = null;
        ToggleButton dancerSwitch = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CharSequence name = ((TextView) row.findViewById(R.id.notify_fans_item_name)).getText();
            ToggleButton toggle = (ToggleButton) row.findViewById(R.id.notify_fans_item_switch);
            if ("singer".contentEquals(name)) {
                singerSwitch = toggle;
            } else if ("dancer".contentEquals(name)) {
                dancerSwitch = toggle;
            }
        }
        assertNotNull(singerSwitch);
        assertNotNull(dancerSwitch);
        // Followed users start with their notices on.
        assertTrue(singerSwitch.isChecked());
        assertTrue(dancerSwitch.isChecked());

        // The wait ends when the back end no longer records the watcher as getting the singer's
        // pushes; the dancer's must stay on.
        singerSwitch.performClick();
        MainLooperAwait.until(() -> !users.getsPushesOf(me.id, singer.id));
        assertFalse(users.getsPushesOf(me.id, singer.id));
        assertTrue(users.getsPushesOf(me.id, dancer.id));
    }
}
