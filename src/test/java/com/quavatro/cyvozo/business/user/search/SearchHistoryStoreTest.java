/*
 * Checks the search-history store directly, with no screen, by saving built terms and reading them
 * back per user id. setUp points AppContexts at the Robolectric application before the store is
 * used and deletes the histories of users 1 and 2, so every test starts from empty histories. The
 * reads come back newest first by time.
 */
package com.quavatro.cyvozo.business.user.search;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.model.SearchHistoryStore;
import com.quavatro.cyvozo.business.user.search.model.SearchHistoryStoreImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The search history: a term typed again is kept once, as the newest; a user keeps the 20 newest
 * terms; users do not see each other's terms; a term without a user is not kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryStoreTest {

    private final SearchHistoryStore store = new SearchHistoryStoreImpl();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // Clears the two user ids the tests use, so terms left from another test can't change the
        // counts.
        store.deleteHistory(1);
        store.deleteHistory(2);
    }

    /**
     * Builds a term; the time fills both millisecond and otherId, so distinct times also give
     * distinct ids.
     */
    private static SearchHistoryModel term(int uid, String title, long time) {
        SearchHistoryModel item = new SearchHistoryModel();
        item.uid = uid;
        item.title = title;
        item.millisecond = time;
        item.otherId = time;
        return item;
    }

    @Test
    public void repeatedTermIsKeptOnceAsNewest() {
        store.saveHistory(term(1, "dance", 100));
        store.saveHistory(term(1, "music", 200));
        // 'dance' again at 300 replaces the copy at 100, leaving two terms with dance ahead of
        // music at 200.
        store.saveHistory(term(1, "dance", 300));

        List<SearchHistoryModel> history = store.loadHistory(1, 20);
        assertEquals(2, history.size());
        assertEquals("dance", history.get(0).title);
        assertEquals("music", history.get(1).title);
    }

    @Test
    public void keepsTheTwentyNewestPerUser() {
        for (int i = 1; i <= 25; i++) {
            // Times run 10 to 250; keeping the 20 newest drops term1 to term5, so term6 at 60 is
            // the oldest left.
            store.saveHistory(term(1, "term" + i, i * 10L));
        }
        // User 2's single term must not count against user 1's twenty.
        store.saveHistory(term(2, "other", 5));

        // The read limit of 100 is above what is kept, so the size of 20 shows the store's own
        // cap.
        List<SearchHistoryModel> history = store.loadHistory(1, 100);
        assertEquals(20, history.size());
        assertEquals("term25", history.get(0).title);
        assertEquals("term6", history.get(19).title);
        assertEquals(1, store.loadHistory(2, 100).size());
    }

    @Test
    public void termWithoutUserOrTitleIsNotKept() {
        // uid 0 counts as no user; saveHistory returns false and nothing is stored, as the empty
        // read below confirms.
        assertFalse(store.saveHistory(term(0, "dance", 100)));
        assertFalse(store.saveHistory(term(1, "", 100)));
        assertEquals(0, store.loadHistory(1, 20).size());
    }
}
