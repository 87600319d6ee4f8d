/*
 * Checks of anchor contributor lists against a fresh Backend per test. setUp initialises app
 * contexts, trackers, Fresco and the HTTP client, and resets ServiceInfoState. It then installs
 * the backend parts, fetches ROOM_RANK_LIST and logs in the viewer. One test opens
 * GiftContributorListActivity directly and expects each of its three tabs to list Bob before Ann.
 * The other opens the anchor's room, waits for its gold count, opens the list from it, hides the
 * viewer, then reopens the list and expects the viewer's row marked hidden. tearDown destroys any
 * screen that was built and resets the service state again.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.view.GiftContributorListView;
import com.quavatro.cyvozo.business.user.account.ui.GiftContributorListActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;
import com.quavatro.cyvozo.business.user.FromStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Gifts;
import backend.Rooms;

import static org.junit.Assert.assertEquals;

/**
 * An anchor's contributor list (the push's page GiftContributorListActivity, its day, week and
 * all-time tabs): each tab loads as the page is made and lists the back end's senders, most gold
 * first. In a viewer's room, the host's gold count shows what gifts brought him, and a tap on it
 * opens the host's list over the room, each sender by his nick; a sender hides himself there by the
 * title bar's button, and the list shows his row hidden from then on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftContributorListTest {
    /**
     * Distinct ids for the logged-in viewer, the anchor and two senders, so rows can be told apart
     * by user id.
     */
    private static final int VIEWER = 7401;
    private static final int ANCHOR = 7400;
    private static final int ANN = 7402;
    private static final int BOB = 7403;

    private Backend backend;
    /**
     * The controllers are kept so tearDown can pause, stop and destroy whichever screen the test
     * built; each is null if not built.
     */
    private ActivityController<GiftContributorListActivity> page;
    private ActivityController<RoomActivity> room;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // Clears service info left over from earlier tests, before this test fetches its own.
        ServiceInfoState.reset();
        // installParts provides the Gifts and Rooms parts read through backend.part.
        backend = new Backend().start(0).install().installParts();
        MainLooperAwait.fetchServiceInfo("ROOM_RANK_LIST");
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
        UserManager.getInstance().updateUser(new UserModel(VIEWER, "viewer" + VIEWER, ""));
        // Refreshes the request parameters so later calls carry the viewer just logged in.
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            page.pause().stop().destroy();
        }
        if (room != null) {
            room.pause().stop().destroy();
        }
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void eachTabListsTheAnchorsSenders() throws Exception {
        Gifts gifts = backend.part(Gifts.class);
        // A rose is worth 10 and a yacht 500.
        gifts.addGift(1, "rose", 10, 0, 2);
        gifts.addGift(2, "yacht", 500, 0, 2);
        gifts.setGold(ANN, 1000);
        gifts.setGold(BOB, 1000);
        // From the contributions checked below, Ann's 3 roses give 30 and Bob's one yacht gives
        // 500, so Bob comes first by gold.
        gifts.sendGift(ANN, ANCHOR, 1, 3, 1);
        gifts.sendGift(BOB, ANCHOR, 2, 1, 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftContributorListActivity.class);
        // The userid extra names whose contributors the page lists.
        intent.putExtra("userid", ANCHOR);
        page = Robolectric.buildActivity(GiftContributorListActivity.class, intent).setup();

        List<GiftContributorListView> tabs = new ArrayList<>();
        collect(page.get().getWindow().getDecorView(), tabs);
        // Three GiftContributorListView tabs must be present, one each for day, week and all time.
        assertEquals(3, tabs.size());
        for (GiftContributorListView tab : tabs) {
            ListView list = (ListView) tab.findViewById(R.id.listview);
            // Each tab is waited on by itself, because each one loads its own list.
            MainLooperAwait.until(() -> rows(list).size() == 2);
            assertEquals(BOB, rows(list).get(0).user.id);
            assertEquals(500, rows(list).get(0).contribution);
            assertEquals(ANN, rows(list).get(1).user.id);
            assertEquals(30, rows(list).get(1).contribution);
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }

    @Test
    public void theRoomsGoldCountOpensTheHostsSenders() throws Exception {
        Gifts gifts = backend.part(Gifts.class);
        gifts.addGift(1, "rose", 10, 0, 2);
        gifts.setGold(ANN, 1000);
        // Ann's 4 roses make 40 and the viewer's one rose makes 10, so the host's gold count reads
        // 50.
        gifts.sendGift(ANN, ANCHOR, 1, 4, 1);
        gifts.setGold(VIEWER, 1000);
        gifts.sendGift(VIEWER, ANCHOR, 1, 1, 1);
        // Gives Ann the nick "ann" that her row is expected to show.
        backend.part(Rooms.class).addUser(ANN, "ann", 3);
        // Service info for LIVE_SIMPLE_ALL is fetched before the room is built.
        MainLooperAwait.fetchServiceInfo("LIVE_SIMPLE_ALL");
        String liveId = backend.part(Rooms.class).openRoom("evening talk", "Hangzhou", "chat", ANCHOR, "host" + ANCHOR);
        // The room is built from the intent that tapping the live in the hot feed would produce.
        room = Robolectric.buildActivity(RoomActivity.class, FromStart.tapOnHotFeed(backend, liveId, "evening talk", ANCHOR)).setup();
        View goldCount = room.get().findViewById(R.id.gold_count_container);
        TextView gold = (TextView) goldCount.findViewById(R.id.txt_gold_count);
        // Waits both for the gold count to be shown and for it to read the 50 from the two
        // senders.
        MainLooperAwait.until(() -> goldCount.isShown() && "50".equals(gold.getText().toString()));

        ListView list = openHostsList(goldCount);
        MainLooperAwait.until(() -> rows(list).size() == 2);
        // Ann's 40 puts her before the viewer's 10.
        assertEquals(ANN, rows(list).get(0).user.id);
        assertEquals(40, rows(list).get(0).contribution);
        MainLooperAwait.until(() -> list.findViewById(R.id.tv_username) != null);
        assertEquals("ann", ((TextView) list.findViewById(R.id.tv_username)).getText().toString());

        // The list opened in a dialog over the room. Its rbtn button hides the viewer, and the
        // confirm button is on the newer dialog that the tap brings up.
        Dialog page = ShadowDialog.getLatestDialog();
        View hide = page.findViewById(R.id.rbtn);
        MainLooperAwait.until(hide::isShown);
        hide.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The hide button turning selected is taken as the sign that the hide went through.
        MainLooperAwait.until(hide::isSelected);
        page.findViewById(R.id.back).performClick();
        // The list is reopened so the hidden flag comes from a fresh load.
        ListView again = openHostsList(goldCount);
        MainLooperAwait.until(() -> rows(again).size() == 2);
        // The viewer's row is second, after Ann's 40, and hide 1 marks it hidden.
        assertEquals(VIEWER, rows(again).get(1).user.id);
        assertEquals(1, rows(again).get(1).hide);
    }

    /** Taps the room's gold count and gives the week tab's list of the host's contributors it opens. */
    private static ListView openHostsList(View goldCount) throws Exception {
        // Remembers the current dialog so the wait below needs a different one to be showing.
        Dialog before = ShadowDialog.getLatestDialog();
        goldCount.performClick();
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        List<GiftContributorListView> tabs = new ArrayList<>();
        // collect appends, so the list is cleared on each poll until the dialog's three tabs are
        // found.
        MainLooperAwait.until(() -> {
            tabs.clear();
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tabs);
            return tabs.size() == 3;
        });
        // Index 1 is the second tab found, the week tab.
        return (ListView) tabs.get(1).findViewById(R.id.listview);
    }

    /**
     * Copies only the adapter items that are GiftContributorModel and skips any others. With no
     * adapter yet, it returns an empty list, so waits on its size keep polling.
     */
    private static List<GiftContributorModel> rows(ListView list) {
        List<GiftContributorModel> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof GiftContributorModel) {
                rows.add((GiftContributorModel) item);
            }
        }
        return rows;
    }

    /**
     * A depth-first search that stops descending at a match, so a list view nested inside another
     * one found earlier would not be added.
     */
    private static void collect(View view, List<GiftContributorListView> found) {
        if (view instanceof GiftContributorListView) {
            found.add((GiftContributorListView) view);
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
