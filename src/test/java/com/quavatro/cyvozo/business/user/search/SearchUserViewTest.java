/*
 * Builds the search screen's room page on a bare activity, the way the tab fragment would, and
 * checks that a keyword returns only the matching live room. The class starts a local back end
 * with its parts once. The test then adds a user and two rooms, logs that user in, and fetches the
 * ROOM_SEARCH service info before it creates the page. The result list fills later on the main
 * looper, so the test waits for the adapter before it reads the rows.
 */
package com.quavatro.cyvozo.business.user.search;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel;
import com.quavatro.cyvozo.business.user.search.ui.adapter.SearchResultAdapter;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchUserView;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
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

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.HomeFeed;
import backend.Users;

import static org.junit.Assert.assertEquals;

/**
 * The search screen's room page: a keyword lists the live rooms whose name holds it (the user page,
 * from the home title's icon, is SearchFromHomeTest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchUserViewTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install().installParts();
        users = backend.part(Users.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aKeywordListsTheRoomsWhoseNameHoldsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resources and both app references are set before any page code reads strings.
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        Users.Account me = users.addUser("8613800007777", "reader");
        HomeFeed feed = backend.part(HomeFeed.class);
        // addRoom returns the id that the result rows are compared with; only 'late jazz' contains
        // 'jazz'.
        String jazz = feed.addRoom("late jazz", "Hangzhou", "music", 300001, "mo", 40);
        feed.addRoom("morning run", "Suzhou", "sport", 300002, "li", 5);
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        // Logging in, then refreshing the HTTP params, lets the page's request go out as this
        // user.
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // The room-search service info is fetched before the page makes its first request.
        MainLooperAwait.fetchServiceInfo("ROOM_SEARCH");

        // the search screen's room tab, as SearchTabFragment makes its pages
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewParam param = new ViewParam();
        param.extras = new Bundle();
        // The extras match what the tab fragment passes; keyword starts empty and updateSearch
        // supplies the real one.
        param.extras.putString("from", "search");
        param.extras.putString("keyword", "");
        param.extras.putString("room", AppContexts.getString4(R.string.search_by_room_title));
        SearchUserView page = (SearchUserView) ViewFactory.createView(activity, SearchUserView.class, param);
        // Starts the search for 'jazz'; the results arrive later, hence the wait below.
        page.updateSearch("search", "jazz");

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        MainLooperAwait.until(() -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (Object item : ((SearchResultAdapter) list.getAdapter()).getItems()) {
            ListItem listItem = (ListItem) item;
            // Only items of type 7 are collected, so rows of any other type stay out of the
            // comparison of room ids.
            if (listItem.getType() == 7) {
                shown.add(((SearchRoomModel) listItem.getData()).id);
            }
        }
        List<String> expected = new ArrayList<>();
        expected.add(jazz);
        // A list, not a set: jazz must appear exactly once and the morning run not at all.
        assertEquals(expected, shown);
    }
}
