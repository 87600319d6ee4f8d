/*
 * Robolectric test of UserPushNotifyActivity against a local Backend with Users. The logged-in fan
 * follows two users through UserInfoCtrl.followUserHttp, then the page is opened through
 * DMGT.openPushManage from a plain activity. The test checks that the list holds both users with
 * stat 1. It then lays the list out, finds the singer's row by its nick, taps its switch, and
 * waits until the back end no longer pushes that singer to the fan, while pushes from the dancer
 * stay on.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.adapter.UserPushNotifyAdapter;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyUserModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.UserPushNotifyActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push settings as the settings' "manage push" opens them (DMGT.openPushManage): the page
 * lists the users one follows with their going-live push on, and a row's switch turns that user's
 * pushes off at the back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushSettingTest {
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
     * Only id and nick are filled in; that is all the follow requests here are given.
     */
    private static UserModel userModel(Users.Account account) {
        UserModel user = new UserModel();
        user.id = account.id;
        user.nick = account.nick;
        return user;
    }

    @Test
    public void theListShowsTheFollowedAndASwitchTurnsTheirPushesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser("8613800031313", "fan");
        Users.Account singer = users.addUser("8613800032323", "singer");
        Users.Account dancer = users.addUser("8613800033333", "dancer");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("USER_NOTIFY_RECENT");
        // MainLooperAwait.first is handed each follow request's result. The two follows run one
        // after the other, both before the page opens, so its first load already sees them.
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(singer), null));
        MainLooperAwait.first(UserInfoCtrl.followUserHttp(userModel(dancer), null));

        // A plain Activity is the context openPushManage starts from; the start is then read off
        // its shadow.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        DMGT.openPushManage(settings);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserPushNotifyActivity.class.getName(), opened.getComponent().getClassName());
        UserPushNotifyActivity page = Robolectric.buildActivity(UserPushNotifyActivity.class, opened).setup().get();

        RecyclerView list = (RecyclerView) page.findViewById(R.id.crowd_list);
        // Waits until the adapter exists and has at least the two followed users.
        MainLooperAwait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        List<String> nicks = new ArrayList<>();
        // Every row, whatever its nick, is expected with stat 1, the state before any switch is
        // used.
        for (Object row : ((UserPushNotifyAdapter) list.getAdapter()).getItems()) {
            nicks.add(((NotifyUserModel) row).user.nick);
            assertEquals(1, ((NotifyUserModel) row).stat);
        }
        assertTrue(nicks.contains("singer") && nicks.contains("dancer"));

        // Lays the list out so its rows exist as child views that can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Finds the child whose tv_username reads singer. The null check skips children without
        // that view, and if several match, the last one is kept.
        View singerRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_username);
            if (name != null && "singer".contentEquals(name.getText())) {
                singerRow = list.getChildAt(i);
            }
        }
        // img_msg is the row's switch, and the tap sends the change for this one user.
        singerRow.findViewById(R.id.img_msg).performClick();
        // Waits until the back end stops pushes from singer to me; dancer must keep his.
        MainLooperAwait.until(() -> !users.getsPushesOf(me.id, singer.id));
        assertFalse(users.getsPushesOf(me.id, singer.id));
        assertTrue(users.getsPushesOf(me.id, dancer.id));
    }
}
