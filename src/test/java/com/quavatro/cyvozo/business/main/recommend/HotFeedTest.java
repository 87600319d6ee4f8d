/*
 * Asks the hot tab's network manager for pages from a back end shared by the class, and checks the
 * cards' order, contents and page sizes. Rooms added by the first test stay in the back end for
 * the rest of the class. A second test swaps the presenter's data source for a recorder and checks
 * which card positions a quick return asks to refresh. Before each test the resources, the app
 * context and the service info are loaded.
 */
package com.quavatro.cyvozo.business.main.recommend;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeHallRecNetManager;
import com.quavatro.cyvozo.business.main.recommend.presenter.HomeHallRecImp;
import com.quavatro.cyvozo.business.main.recommend.presenter2.HomeHallRecPresenter;
import com.quavatro.cyvozo.business.main.recommend.view.callback.RecommendView;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.HomeFeed;

import rx.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The hot tab asks the back end for its cards and gets every open room, most watched first, a
 * page at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotFeedTest {
    /**
     * Started once for the class; feed is the part that rooms are added to and closed through.
     */
    private static Backend backend;
    private static HomeFeed feed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        feed = backend.part(HomeFeed.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void loadHostTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the host table comes from the back end's service info
        MainLooperAwait.fetchServiceInfo("CARD_RECOMMEND");
    }

    /**
     * Collects card names in the order of the answer; every card must carry live info, or this
     * throws a NullPointerException.
     */
    private static List<String> names(HomeRecResultModel result) {
        List<String> names = new ArrayList<>();
        for (HomeRecCard card : result.cards) {
            names.add(card.data.live_info.name);
        }
        return names;
    }

    private static HomeRecResultModel page(int offset) throws Exception {
        // the answer is handed to the main thread (this test's thread): idle it until it comes
        ObjectResponse<HomeRecResultModel> rsp = MainLooperAwait.first(HomeHallRecNetManager.getWholePageRecommend(0, 0, 0, offset).last());
        assertNotNull("no answer", rsp);
        assertTrue(rsp.isSuccess());
        assertNotNull(rsp.getData());
        return rsp.getData();
    }

    @Test
    public void hotTabListsOpenRoomsMostWatchedFirstAndPages() throws Exception {
        // The last argument is the audience the cards are sorted by: 900, 50 and 3 here, and the
        // room with 3 is then closed.
        String closed = feed.addRoom("quiet room", "Beijing", "chat", 7, "seven", 3);
        feed.addRoom("busy room", "Shanghai", "music", 8, "eight", 900);
        feed.addRoom("middle room", "Beijing", "music", 9, "nine", 50);
        feed.closeRoom(closed);

        HomeRecResultModel first = page(0);
        List<String> names = names(first);
        assertEquals("busy room", names.get(0));
        assertEquals("middle room", names.get(1));
        assertFalse(names.contains("quiet room"));
        // The card's creator nick is the host name given to addRoom.
        assertEquals("eight", first.cards.get(0).data.live_info.creator.nick);

        for (int i = 0; i < 25; i++) {
            feed.addRoom("filler " + i, "Wuhan", "game", 100 + i, "u" + i, 1);
        }
        // The two open rooms plus 25 fillers make 27; a page holds 20, so offset 20 returns the
        // remaining 7.
        assertEquals(20, page(0).cards.size());
        assertEquals(7, page(20).cards.size());
    }

    /** Back on the hot tab within three minutes, the cards it shows are the ones refreshed. */
    @Test
    public void aQuickReturnRefreshesTheVisibleCards() {
        final List<int[]> asked = new ArrayList<>();
        // a view that shows nothing
        RecommendView view = (RecommendView) Proxy.newProxyInstance(RecommendView.class.getClassLoader(), new Class[]{RecommendView.class}, (proxy, method, args) -> null);
        HomeHallRecPresenter presenter = new HomeHallRecPresenter(view, "hot");
        // The private repository field is swapped for a subclass that records the positions of
        // each refresh request and emits nothing.
        ReflectionHelpers.setField(presenter, "repository", new HomeHallRecImp("hot") {
            @Override
            public Observable<ArrayList<HomeRecCard>> refreshLiveCards(int type, int[] positions) {
                asked.add(positions);
                return Observable.empty();
            }
        });
        // The first show may record a request too, so only the last one is checked; with no
        // request recorded, get(-1) throws.
        presenter.onPageShow(0, 4);
        presenter.onPageHide();
        presenter.onPageShow(3, 9);
        // The last request carries the same positions, 3 and 9, that were passed to the second
        // show.
        assertArrayEquals(new int[]{3, 9}, asked.get(asked.size() - 1));
    }
}
