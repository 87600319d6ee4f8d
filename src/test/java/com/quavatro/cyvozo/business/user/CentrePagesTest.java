/*
 * Three independent tests each start one user page by its intent and check it against data planted
 * on the back end. The back end starts once with all its parts. logIn runs before each test: it
 * adds a fresh account, so me differs per test, and logs that account in. Each test plants data on
 * me (tasks, the verified flag, browse history) before building its activity.
 * MainLooperAwait.until then waits on the main looper for the page's answer.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.browse.BrowseHistoryActivity;
import com.quavatro.cyvozo.business.user.account.browse.BrowseHistoryAdapter;
import com.quavatro.cyvozo.business.user.account.browse.BrowseHistoryItem;
import com.quavatro.cyvozo.business.user.account.browse.BrowseHistoryRepository;
import com.quavatro.cyvozo.business.user.account.task.AnchorTaskModel;
import com.quavatro.cyvozo.business.user.account.task.TaskCenterActivity;
import com.quavatro.cyvozo.business.user.account.task.TaskCenterAdapter;
import com.quavatro.cyvozo.business.user.anchorcenter.ui.AnchorCenterActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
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
import backend.HomeFeed;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task centre, the anchor centre and the browse history: no screen of the tree opens them
 * (the hall's task entry opens a React Native page instead), so each is started by its intent;
 * each shows what the back end keeps for the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CentrePagesTest {
    private static Backend backend;
    private static Users users;
    /**
     * Reassigned by logIn before every test. The tests change this back end account's fields to
     * shape what the pages fetch.
     */
    private Users.Account me;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install().installParts();
        users = backend.part(Users.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        shadowOf(app).grantPermissions(NetworkState.PERMISSIONS);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        // A fresh account per test, so data planted by one test never shows in another.
        me = users.addUser("8613800018000", "centre");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("USER_TASKLIST");
    }

    @Test
    public void theTaskCentreListsTheUsersTasks() throws Exception {
        // Two tasks with ids 11 and 12, planted in this order.
        me.tasks.add(new Users.Task(11, "go live 1 hour", "2026-12-01", "2026-12-31", 0));
        me.tasks.add(new Users.Task(12, "get 10 fans", "2026-12-01", "2026-12-31", 1));

        TaskCenterActivity page = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        MainLooperAwait.until(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        // Compared as a list, so the page must keep the back end's order as well as the names.
        for (Object task : ((TaskCenterAdapter) list.getAdapter()).getItems()) {
            names.add(((AnchorTaskModel) task).task_name);
        }
        List<String> expected = new ArrayList<>();
        expected.add("go live 1 hour");
        expected.add("get 10 fans");
        assertEquals(expected, names);
    }

    @Test
    public void theAnchorCentreShowsTheRealNameState() throws Exception {
        // Set on the back end account before the page opens, so its first fetch sees it.
        me.realNameVerified = true;
        AnchorCenterActivity page = Robolectric.buildActivity(AnchorCenterActivity.class).setup().get();
        View realName = page.findViewById(R.id.rl_real_name);
        TextView state = (TextView) page.findViewById(R.id.tv_authverify_state);
        String verified = RuntimeEnvironment.getApplication().getString(R.string.already_verify);
        // contentEquals compares against getText's CharSequence, which may not be a String.
        MainLooperAwait.until(() -> verified.contentEquals(state.getText()));
        assertEquals(View.VISIBLE, realName.getVisibility());
    }

    @Test
    public void theBrowseHistoryListsTheVisitedHostsAndWhoIsLive() throws Exception {
        Users.Account live = users.addUser("8613800019001", "singer");
        Users.Account away = users.addUser("8613800019002", "painter");
        // Only the live host gets a room; the other host has none.
        String roomId = backend.part(HomeFeed.class).addRoom("evening songs", "Hangzhou", "music", live.id, live.nick, 12);
        // what a room does after 10 s of watching: keep its host in the history
        for (Users.Account host : new Users.Account[]{away, live}) {
            UserModel creator = new UserModel();
            creator.id = host.id;
            MainLooperAwait.first(BrowseHistoryRepository.getInstance().syncUserAndSave(creator));
        }

        BrowseHistoryActivity page = Robolectric.buildActivity(BrowseHistoryActivity.class, new Intent()).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // Waits for at least two rows; the exact assertion below then catches any duplicates.
        MainLooperAwait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        String liveShown = null;
        List<String> nicks = new ArrayList<>();
        for (Object row : ((BrowseHistoryAdapter) list.getAdapter()).getItems()) {
            BrowseHistoryItem item = (BrowseHistoryItem) row;
            nicks.add(item.getUserInfo().nick);
            // Only the host with a room should carry a live id, and it must equal that room's id.
            if (item.getUid() == live.id) {
                liveShown = item.getLiveId();
            }
        }
        assertEquals(2, nicks.size());
        assertEquals(true, nicks.contains("singer") && nicks.contains("painter"));
        assertEquals(roomId, liveShown);
    }
}
