package com.quavatro.cyvozo.business.main.recommend;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeHallRecNetManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.HomeFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hot tab asks the back end for its cards and gets every open room, most watched first, a
 * page at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotFeedTest {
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
    public void loadHostTable() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the host table comes from the back end's service info
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);
        ServiceInfoManager.getInstance().refreshServiceInfo();
        long until = System.currentTimeMillis() + 10000;
        while (ServiceInfoManager.getInstance().getServerUrl("CARD_RECOMMEND") == null
                && System.currentTimeMillis() < until) {
            idleMainThread();
        }
    }

    private static void idleMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static List<String> names(HomeRecResultModel result) {
        List<String> names = new ArrayList<>();
        for (HomeRecCard card : result.cards) {
            names.add(card.data.live_info.name);
        }
        return names;
    }

    private static HomeRecResultModel page(int offset) {
        // the answer is handed to the main thread (this test's thread): idle it until it comes
        final AtomicReference<ObjectResponse<HomeRecResultModel>> answer = new AtomicReference<>();
        HomeHallRecNetManager.getWholePageRecommend(0, 0, 0, offset).last().subscribe(answer::set, error -> { });
        long until = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < until) {
            idleMainThread();
        }
        ObjectResponse<HomeRecResultModel> rsp = answer.get();
        assertNotNull("no answer", rsp);
        assertTrue(rsp.isSuccess());
        assertNotNull(rsp.getData());
        return rsp.getData();
    }

    @Test
    public void hotTabListsOpenRoomsMostWatchedFirstAndPages() {
        String closed = feed.addRoom("quiet room", "Beijing", "chat", 7, "seven", 3);
        feed.addRoom("busy room", "Shanghai", "music", 8, "eight", 900);
        feed.addRoom("middle room", "Beijing", "music", 9, "nine", 50);
        feed.closeRoom(closed);

        HomeRecResultModel first = page(0);
        List<String> names = names(first);
        assertEquals("busy room", names.get(0));
        assertEquals("middle room", names.get(1));
        assertFalse(names.contains("quiet room"));
        assertEquals("eight", first.cards.get(0).data.live_info.creator.nick);

        for (int i = 0; i < 25; i++) {
            feed.addRoom("filler " + i, "Wuhan", "game", 100 + i, "u" + i, 1);
        }
        assertEquals(20, page(0).cards.size());
        assertEquals(7, page(20).cards.size());
    }
}
