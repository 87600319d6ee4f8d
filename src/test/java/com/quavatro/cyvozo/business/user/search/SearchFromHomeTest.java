package com.quavatro.cyvozo.business.user.search;

import android.view.View;
import android.widget.EditText;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;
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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The search as a user reaches it: the home title's search icon opens the search screen; a typed
 * nick lists that user on the user tab, whose row opens his home page, and an emptied field shows
 * the history page again with the term searched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class SearchFromHomeTest {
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
    public void aTypedNickFindsTheUserAndAnEmptyFieldShowsTheHistory() throws Exception {
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800022101", "reader");
        users.addUser("8613800022102", "painter lin");
        users.addUser("8613800022103", "cook");
        MainActivity main = FromStart.main(users, me);
        MainFrames.next();

        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = FromStart.opened(SearchActivity.class);
        assertNotNull("the icon opened no search", search);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.search_container) instanceof SearchFragment);

        EditText edit = (EditText) search.findViewById(R.id.edit);
        edit.setText("painter");
        // the results open on the room tab; the user tab lists the users
        assertNotNull(FromStart.shown(search, AppContexts.getString(R.string.search_by_user_title)));
        FromStart.tap(FromStart.findText(search.getWindow().getDecorView(), AppContexts.getString(R.string.search_by_user_title)));
        View painter = FromStart.shown(search, "painter lin");
        assertNotNull("the user is not listed", painter);
        assertNull(FromStart.findText(search.getWindow().getDecorView(), "cook"));
        FromStart.tap(painter);
        OtherUserHomeActivity home = FromStart.opened(OtherUserHomeActivity.class);
        assertNotNull("the row opened no home page", home);
        FromStart.back(home);

        edit.setText("");
        assertTrue(MainFrames.until(() -> search.getSupportFragmentManager().findFragmentById(R.id.search_container) instanceof SearchFragment));
        assertNotNull("the history shows no term", FromStart.shown(search, "painter"));
    }
}
