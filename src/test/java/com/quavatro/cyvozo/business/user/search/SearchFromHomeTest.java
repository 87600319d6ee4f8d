/*
 * Drives the search end to end through the real screens, against a local back end that the class
 * starts once and stops after all tests. The test adds three users and opens the main screen as
 * one of them. It then goes from the icon to SearchActivity, types a nick, switches to the user
 * tab, opens a user's home page, comes back, empties the field and sees the history. Last, it
 * checks that leaving the search started no blacklist screen while the settings route does. Each
 * step reads the screen the previous step left, so the steps must stay in this order.
 */
package com.quavatro.cyvozo.business.user.search;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.business.user.blacklist.ui.BlackListActivity;
import com.quavatro.cyvozo.business.user.search.ui.SearchActivity;
import com.quavatro.cyvozo.business.user.search.ui.fragment.SearchFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search as a user reaches it: the home title's search icon opens the search screen; a typed
 * nick lists that user on the user tab, whose row opens his home page, and an emptied field shows
 * the history page again with the term searched; leaving the search opens nothing else (the
 * blacklist opens from the settings).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class SearchFromHomeTest {
    /**
     * Shared by the whole class: set in startBackend before any test and stopped in stopBackend
     * after the last one.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aTypedNickFindsTheUserAnEmptyFieldShowsTheHistoryAndLeavingOpensNothing() throws Exception {
        // Users is the back end's part that holds accounts; the accounts added here are what the
        // search looks through.
        Users users = backend.part(Users.class);
        // Only this account is logged in; the other two exist to be found.
        Users.Account me = users.addUser("8613800022101", "reader");
        users.addUser("8613800022102", "painter lin");
        // 'cook' shares no text with 'painter', so it must stay off the result list checked below.
        users.addUser("8613800022103", "cook");
        MainActivity main = FromStart.main(users, me);
        MainFrames.next();

        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = FromStart.opened(SearchActivity.class);
        assertNotNull("the icon opened no search", search);
        // The search screen starts with SearchFragment in its container; the same check comes back
        // after the field is emptied.
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.search_container) instanceof SearchFragment);

        EditText edit = (EditText) search.findViewById(R.id.edit);
        // 'painter' matches only 'painter lin' among the three nicks, so exactly one user row is
        // expected.
        edit.setText("painter");
        // the results open on the room tab; the user tab lists the users
        assertNotNull(FromStart.shown(search, AppContexts.getString(R.string.search_by_user_title)));
        // The tab is found by its title string and tapped, because the results first show another
        // tab.
        FromStart.tap(FromStart.findText(search.getWindow().getDecorView(), AppContexts.getString(R.string.search_by_user_title)));
        View painter = FromStart.shown(search, "painter lin");
        assertNotNull("the user is not listed", painter);
        // A null from findText means no view anywhere in the window shows 'cook'.
        assertNull(FromStart.findText(search.getWindow().getDecorView(), "cook"));
        FromStart.tap(painter);
        OtherUserHomeActivity home = FromStart.opened(OtherUserHomeActivity.class);
        assertNotNull("the row opened no home page", home);
        // The field below still belongs to the search screen, which is in front again after this.
        FromStart.back(home);

        edit.setText("");
        // until returns whether the condition came true, so the swap back to SearchFragment may
        // land some time after setText returns.
        assertTrue(MainFrames.until(() -> search.getSupportFragmentManager().findFragmentById(R.id.search_container) instanceof SearchFragment));
        // The history lists 'painter' because it was searched above.
        assertNotNull("the history shows no term", FromStart.shown(search, "painter"));

        // leaving the search returns to the main screen; the blacklist opens from the settings alone
        FromStart.back(search);
        // Takes every activity start recorded so far, one by one until none is left, and none may
        // be the blacklist.
        for (Intent next = shadowOf(main.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(main.getApplication()).getNextStartedActivity()) {
            assertNotEquals(BlackListActivity.class.getName(), next.getComponent().getClassName());
        }
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(2).performClick();
        // The fragment is attached later than the click, so its view is read only after this wait.
        assertTrue(MainFrames.until(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_my") != null));
        main.getSupportFragmentManager().findFragmentByTag("fragment_my").getView().findViewById(R.id.btn_my_setting).performClick();
        UserSettingActivity settings = FromStart.opened(UserSettingActivity.class);
        settings.findViewById(R.id.black_list).performClick();
        // The settings' black_list row is the one route to the blacklist that this test accepts.
        assertNotNull("the settings opened no blacklist", FromStart.opened(BlackListActivity.class));
    }
}
