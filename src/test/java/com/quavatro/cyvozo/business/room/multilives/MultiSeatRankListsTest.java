/*
 * Checks a seat's two giver dialogs against one backend shared by the whole class. That backend is
 * started once in startBackend with only the RoomLinks part installed and stopped in stopBackend.
 * setUp initialises resources and Fresco and fetches ROOM_PLAY_RTC_RANK service info before each
 * test. Each test uses its own live id, so gifts seeded by one never reach the other's totals.
 * Each builds the room and seat models by hand, shows a dialog on a fresh FragmentActivity and
 * waits for the backend's data to reach its views.
 */
package com.quavatro.cyvozo.business.room.multilives;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.adapter.MultiRankAdapter;
import com.quavatro.cyvozo.business.room.multilives.dialog.MultiContributeDialog;
import com.quavatro.cyvozo.business.room.multilives.dialog.MultiLinkLoveRankListDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.RoomLinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Multi-live, a seat's lists of givers: its contributor dialog, once shown, lists the seat's
 * givers from the back end, most gold first, under the seat's total gold; its love-rank dialog
 * puts the top givers on the podium with their points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiSeatRankListsTest {
    /**
     * Static because one backend serves every test in the class.
     */
    private static Backend backend;
    private static RoomLinks links;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        // Returns the RoomLinks part this install adds to the backend.
        links = RoomLinks.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        // Fresco is initialised once per process; later tests skip it.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("ROOM_PLAY_RTC_RANK");
    }

    @Test
    public void theSeatsContributorDialogListsItsGivers() throws Exception {
        // Seat 1's gold is 8 + 40 = 48, with 3202 the larger giver.
        links.takeSeat("live-contrib", 1, 3101, "guest3101");
        assertTrue(links.giftToSeat("live-contrib", 1, 3201, "giver3201", 8));
        assertTrue(links.giftToSeat("live-contrib", 1, 3202, "giver3202", 40));

        LiveModel room = new LiveModel();
        room.id = "live-contrib";
        LiveLinkModel seat = new LiveLinkModel();
        // slot and user id match the seat taken above, so the dialog asks for that seat's givers.
        seat.slot = 1;
        seat.link_id = "link-3101";
        seat.user = new UserModel();
        seat.user.id = 3101;
        seat.user.nick = "guest3101";

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MultiContributeDialog dialog = new MultiContributeDialog(activity, room, seat, false);
        dialog.showDialog();
        assertTrue(dialog.isShowing());
        assertEquals("guest3101", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the rank adapter is taken
        // from inside it.
        MultiRankAdapter rows = (MultiRankAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows load from the backend asynchronously after showDialog.
        MainLooperAwait.until(() -> rows.getCount() == 2);
        assertEquals(3202, rows.getItem(0).getUser().id);
        assertEquals(40, rows.getItem(0).getGold());
        assertEquals(3201, rows.getItem(1).getUser().id);
        // getView with a null convertView inflates a fresh row to read the first giver's name
        // from.
        TextView firstName = (TextView) rows.getView(0, null, list).findViewById(R.id.tv_username);
        assertEquals("giver3202", firstName.getText().toString());

        TextView total = (TextView) dialog.findViewById(R.id.txt_total_coin);
        // 48 is the seat total from the two gifts.
        MainLooperAwait.until(() -> total.getText().toString().contains("48"));
    }

    @Test
    public void theSeatsLoveRankShowsItsTopGivers() throws Exception {
        // Giver 3401 totals 5 + 20 = 25 and 3402 gives 70; the seat total is 95.
        links.takeSeat("live-love", 2, 3301, "guest3301");
        assertTrue(links.giftToSeat("live-love", 2, 3401, "giver3401", 5));
        assertTrue(links.giftToSeat("live-love", 2, 3402, "giver3402", 70));
        assertTrue(links.giftToSeat("live-love", 2, 3401, "giver3401", 20));

        LiveModel room = new LiveModel();
        room.id = "live-love";
        LiveLinkModel seat = new LiveLinkModel();
        seat.slot = 2;
        seat.user = new UserModel();
        seat.user.id = 3301;
        seat.user.nick = "guest3301";

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MultiLinkLoveRankListDialog dialog = new MultiLinkLoveRankListDialog(activity, 3, room, seat);
        dialog.show();
        TextView first = (TextView) dialog.findViewById(R.id.user_name_lv1);
        // The first podium name filling in marks that the ranks have loaded.
        MainLooperAwait.until(() -> "giver3402".equals(first.getText().toString()));
        // Only the leading number is checked, so any text after the points is ignored.
        assertTrue(((TextView) dialog.findViewById(R.id.user_value_lv1)).getText().toString().startsWith("70"));
        assertEquals("giver3401", ((TextView) dialog.findViewById(R.id.user_name_lv2)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.user_value_lv2)).getText().toString().startsWith("25"));
        assertEquals("guest3301", ((TextView) dialog.findViewById(R.id.listTitleText)).getText().toString());
        // The seat total must equal exactly 70 + 25 = 95.
        assertEquals("95", ((TextView) dialog.findViewById(R.id.listValueText)).getText().toString());
    }
}
