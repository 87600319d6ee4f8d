/*
 * Opens a label's page through the live router and checks that the started screen lists only the
 * rooms in that label's category. The back end and its home feed start once for the class. The
 * test adds three rooms, two in 'music' and one in 'food', and fetches the THEME_SEARCH service
 * info. Under Robolectric the router's start is only recorded, so the test builds
 * SpecialSearchActivity from that intent itself and waits until its list has items.
 */
package com.quavatro.cyvozo.business.user.search;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.search.ui.SpecialSearchActivity;
import com.quavatro.cyvozo.business.main.ui.adapter.HallHotRecyclerViewAdapter;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.mechanism.route.LiveRouteImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

import backend.Backend;
import backend.HomeFeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A label's page of lives (the live router's openLabelList, search type 4): shown by its screen, it
 * asks the back end's theme search for the label and lists the rooms under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpecialSearchPageTest {
    private static Backend backend;
    private static HomeFeed feed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        // Kept so the test can add rooms to the feed.
        feed = HomeFeed.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aLabelPageListsTheRoomsUnderTheLabel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        feed.addRoom("singing night", "Hangzhou", "music", 200001, "lin", 30);
        feed.addRoom("guitar", "Suzhou", "music", 200002, "wu", 10);
        // The food room is the one that must not show; its host 200003 is left out of the expected
        // set.
        feed.addRoom("cooking", "Hangzhou", "food", 200003, "he", 20);
        MainLooperAwait.fetchServiceInfo("THEME_SEARCH");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The label asked for is music, the category of the first two rooms.
        new LiveRouteImpl().openLabelList(from, "Music", "music", "tab", false);
        // The start is recorded on the source activity's shadow, which hands back the intent the
        // router built.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(SpecialSearchActivity.class.getName(), opened.getComponent().getClassName());
        // not made visible: the room cards' layout (home_hot_live_item_bigpic) has none of its views yet
        SpecialSearchActivity page = Robolectric.buildActivity(SpecialSearchActivity.class, opened)
                .create().start().postCreate(null).resume().get();

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // Waits for items and not only for an adapter, because the adapter may be set before the
        // search answers.
        MainLooperAwait.until(() -> list.getAdapter() != null
                && !((HallHotRecyclerViewAdapter) list.getAdapter()).getItems().isEmpty());
        // A sorted set of host ids makes the check ignore row order and repeats.
        Set<Integer> hosts = new TreeSet<>();
        for (Object item : ((HallHotRecyclerViewAdapter) list.getAdapter()).getItems()) {
            // Each room is known by its creator id, the number given to addRoom.
            hosts.add(((HallItemModel) item).live.creator.id);
        }
        Set<Integer> expected = new TreeSet<>();
        expected.add(200001);
        expected.add(200002);
        assertEquals(expected, hosts);
    }
}
