/*
 * Checks the city tab in three ways. The first runs the real presenter against a back end started
 * once for the class, polling the main looper until the recording view receives a page. The second
 * swaps the presenter's card model for a stub and checks which range a second showing refreshes.
 * The third fills the area choice screen with one hot city and taps it.
 */
package com.quavatro.cyvozo.business.main.city;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.city.model.cards.CityCardApi;
import com.quavatro.cyvozo.business.main.city.presenter.HomeHallCityPresenter;
import com.quavatro.cyvozo.business.main.city.view.callback.CityViewCallback;
import com.quavatro.cyvozo.business.main.HomeFeedTest;
import com.quavatro.cyvozo.business.main.roam.activity.RecentChoiceAreaActivity;
import com.quavatro.cyvozo.business.main.roam.entity.RecentBean;
import com.quavatro.cyvozo.business.main.roam.widget.RecentChoiceAreaView;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.request.RecommendCallback;
import com.quavatro.cyvozo.business.room.MainLooperAwait;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.HomeFeed;

import rx.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city tab: its presenter shows the loading state, asks the back end for the city's cards and
 * hands the page to the view behind the city filter card (style 1000).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityTabTest {
    /**
     * Started in startBackend and shared by every test here, so rooms added by one test stay
     * visible to later ones.
     */
    private static Backend backend;
    private static HomeFeed feed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        // The home feed part of the back end; tests add rooms to it so that they appear in the
        // city's cards.
        feed = backend.part(HomeFeed.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Runs before each test, so each test's requests resolve against this back end's host table.
     */
    @Before
    public void loadHostTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the host table comes from the back end's service info
        MainLooperAwait.fetchServiceInfo("CARD_RECOMMEND");
    }

    /** Records the calls the presenter makes on its view, in order. */
    private static class RecordingView implements CityViewCallback {
        /**
         * Method names in call order; the loading test asserts on positions 0 and 1.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Volatile because the polling loop reads it repeatedly; null means no page has arrived
         * yet.
         */
        volatile ArrayList<HomeRecCard> cards;

        @Override
        public void updateCardRange(ArrayList<HomeRecCard> list, int start, int end) {
            calls.add("updateCardRange");
        }

        @Override
        public void onRefreshFinished() {
            calls.add("onRefreshFinished");
        }

        @Override
        public void showLoading() {
            calls.add("showLoading");
        }

        @Override
        public void setDataList(ArrayList<HomeRecCard> list) {
            calls.add("setDataList");
            // Copied so later changes the presenter makes to its own list do not alter what the
            // assertions read.
            cards = new ArrayList<>(list);
        }
    }

    @Test
    public void cityTabShowsLoadingThenListsTheRoomsBehindTheFilterCard() throws Exception {
        feed.addRoom("river songs", "Hangzhou", "music", 31, "thirtyone", 40);
        RecordingView view = new RecordingView();

        // Arguments of zero for every position and cache flag; the answer arrives asynchronously
        // and is delivered through the main looper.
        new HomeHallCityPresenter(view).requestPage(0, 0, 0);
        long deadline = System.currentTimeMillis() + 30000;
        // Each pass runs the main looper's pending tasks so posted answers reach the view, then
        // sleeps 50 ms to give the network threads time. The loop ends on the first page or after
        // 30 s, in which case assertNotNull reports the failure.
        while (view.cards == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertNotNull("the city tab got no cards", view.cards);
        assertEquals("showLoading", view.calls.get(0));
        assertEquals("onRefreshFinished", view.calls.get(1));
        // The filter card takes index 0, which is why the back end's room is expected at index 1.
        assertEquals(1000, view.cards.get(0).cover.style);
        assertEquals("river songs", view.cards.get(1).data.live_info.name);
    }

    /** Back on the tab within three minutes, the cards it shows are the ones refreshed. */
    @Test
    public void aQuickReturnRefreshesTheVisibleCards() {
        final List<int[]> asked = new ArrayList<>();
        HomeHallCityPresenter presenter = new HomeHallCityPresenter(new RecordingView());
        // The field is replaced by the name "model"; fetchCards returns an empty Observable so no
        // real request is made, and fetchCardsAsync only records the positions it is given.
        ReflectionHelpers.setField(presenter, "model", new CityCardApi() {
            @Override
            public Observable<ArrayList<HomeRecCard>> fetchCards(int useCache, int minPos, int maxPos) {
                return Observable.empty();
            }

            @Override
            public void fetchCardsAsync(int useCache, int[] positions, RecommendCallback<ArrayList<HomeRecCard>> callback) {
                asked.add(positions);
            }
        });
        presenter.onPageShown(0, 4);
        presenter.onPageHidden();
        // Traced: 0..4 shown, hidden, then 3..9; the last recorded request must be {3, 9}.
        presenter.onPageShown(3, 9);
        assertArrayEquals(new int[]{3, 9}, asked.get(asked.size() - 1));
    }

    /** The area choice lists hot cities and no other areas: a tap on a city picks it and closes the screen. */
    @Test
    public void aCityOfTheOnlyListIsPicked() {
        RecentChoiceAreaActivity screen = Robolectric.setupActivity(RecentChoiceAreaActivity.class);
        RecentBean.HotBean city = new RecentBean.HotBean();
        city.setName("Suzhou");
        city.setTab_key("suzhou");
        // The screen's current page is read through its private field "currentView".
        RecentChoiceAreaView page = ReflectionHelpers.getField(screen, "currentView");
        // A single row model holding a list with the one city, plus an empty second list, so the
        // screen has nothing else to show.
        page.setAdapterDataList(Collections.singletonList(new RecyclerItemModel(1, new ArrayList<>(Collections.singletonList(city)))), new ArrayList<>());
        // Runs the posted work so the rows are bound and visible before the text search.
        shadowOf(Looper.getMainLooper()).idle();
        // findText returns the first visible view showing "Suzhou"; if none is bound it returns
        // null and this line throws.
        HomeFeedTest.findText(screen.getWindow().getDecorView(), "Suzhou").performClick();
        assertTrue(city.isSelected());
        assertTrue(screen.isFinishing());
    }
}
