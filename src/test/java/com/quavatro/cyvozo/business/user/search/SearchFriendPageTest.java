/*
 * Logs in a seeker against a back end shared by the class that holds two more users, opens the
 * friend search through DMGT.openAddFriend from a bare activity with the keyword "violin", and
 * builds SearchFriendActivity from the intent that was started. The test then waits for the list
 * to fill. It compares the ids of its RecommendUserModel rows with a list holding the one expected
 * id, so both the count and the content must match.
 */
package com.quavatro.cyvozo.business.user.search;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.search.ui.SearchFriendActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.facebook.drawee.backends.pipeline.Fresco;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a friend (the relationship page's "add", DMGT.openAddFriend): the friend search shows the
 * users whose nick holds the keyword.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchFriendPageTest {
    /**
     * Shared by the class and stopped after it; the accounts are added inside the test.
     */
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

    @Test
    public void theFriendSearchListsTheMatchingUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // Fresco is set up only if no earlier test in the process did it, because the rows show
        // images.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Only "violin wu" holds the keyword, so neither "drummer" nor the seeker may be listed.
        Users.Account me = users.addUser("8613800061616", "seeker");
        Users.Account violin = users.addUser("8613800062626", "violin wu");
        users.addUser("8613800063636", "drummer");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // Fetches the service info that gives the search request its host.
        MainLooperAwait.fetchServiceInfo("USER_SEARCH");

        // A plain activity stands in for the starting screen; its shadow records the intent that
        // openAddFriend starts.
        Activity relations = Robolectric.buildActivity(Activity.class).setup().get();
        DMGT.openAddFriend(relations, "violin", "ucfollow");
        Intent opened = shadowOf(relations).getNextStartedActivity();
        assertEquals(SearchFriendActivity.class.getName(), opened.getComponent().getClassName());
        SearchFriendActivity page = Robolectric.buildActivity(SearchFriendActivity.class, opened).setup().get();

        ListView list = (ListView) page.findViewById(R.id.listview);
        // Waits until the adapter holds at least one user row; the comparison below then rules out
        // extra rows.
        MainLooperAwait.until(() -> !rows(list).isEmpty());
        List<Integer> shown = new ArrayList<>();
        for (RecommendUserModel row : rows(list)) {
            shown.add(row.user.id);
        }
        List<Integer> expected = new ArrayList<>();
        expected.add(violin.id);
        assertEquals(expected, shown);
    }

    /**
     * Collects only the adapter's RecommendUserModel items and leaves out items of any other type.
     * With no adapter yet it returns an empty list, so the wait above can run before the adapter
     * is set.
     */
    private static List<RecommendUserModel> rows(ListView list) {
        List<RecommendUserModel> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof RecommendUserModel) {
                rows.add((RecommendUserModel) item);
            }
        }
        return rows;
    }
}
