/*
 * Drives host A's PK flows end to end against the in-test back end. setUp logs host A in through
 * PkHost before every test, and links is the back end's RoomLinks part, through which the test
 * plays the other hosts and reads the PK state. Every test calls goLive, which sets the screen
 * that tearDown's stop ends. Each wait goes through MainLooperAwait.until or MainFrames.until,
 * which poll a condition until it holds, so the network and main-looper work can finish before the
 * test checks the screen or the back end.
 */
package com.quavatro.cyvozo.business.room.roompk;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkDecorView;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.RoomLinks;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Room PK by area, from the host's control bar: the PK button (as the function centre's PK item)
 * opens the choice of area; an area shows the host's PK energy and its start button matches the
 * host with the host already waiting there, which costs one energy and starts their PK; the host's
 * room shows the PK's score bar, its scores follow the gifts, and the result and the end take it
 * down again. A host whom nobody waits for waits, matching, until he cancels. The back key during a
 * PK asks first, and breaks the PK before the live ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomPkAreaMatchTest {
    private static final int HOST_A = 9501;
    private static final int HOST_B = 9502;
    /**
     * AREA is used three ways: as the list position clicked, as the back end's area number, and in
     * the dialog title. With 2, the click on row 2 leads to the title "Area 2" and to waiting(2),
     * so the test depends on list positions matching area numbers.
     */
    private static final int AREA = 2;

    private PkHost host;
    private RoomLinks links;

    @Before
    public void setUp() throws Exception {
        host = new PkHost(HOST_A, "hostA");
        links = host.backend.part(RoomLinks.class);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void theHostMatchesInAnAreaAndHisRoomShowsThePk() throws Exception {
        // Host B waits in AREA before A's screen opens, so A's start finds a partner instead of
        // waiting. An energy of 2 lets the test check both the lightning icons and the drop to 1.
        links.hostLive(HOST_B, "hostB", "live-area-b");
        links.matchPk(HOST_B, "live-area-b", AREA);
        links.setPkEnergy(HOST_A, 2);
        CreateRoomActivity activity = host.goLive();
        CreateRoomFragment room = activity.getCurrentFragment();
        // Read after goLive, because goLive creates the live when none exists yet.
        String liveA = host.live.id;

        room.pkController.performClick();
        Dialog areas = PkHost.pkDialog(activity, "selectArea");
        ListView list = (ListView) areas.findViewById(R.id.lv_select_are);
        // The list fills asynchronously, so the click waits until all four rows are loaded.
        MainLooperAwait.until(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, AREA, AREA);

        Dialog area = PkHost.pkDialog(activity, "AREA");
        assertEquals("Area " + AREA, ((TextView) area.findViewById(R.id.iv_pk_title)).getText().toString());
        // two energy: the two right-hand lightning icons are full
        MainLooperAwait.until(() -> background(area, R.id.iv_lighting3) == R.drawable.lightning_full);
        assertEquals(R.drawable.lightning_full, background(area, R.id.iv_lighting2));
        assertEquals(R.drawable.lightning_empty, background(area, R.id.iv_lighting1));

        area.findViewById(R.id.tv_start_pk).performClick();
        // The PK is looked up by A's live id. B waited first, so B is home and A is away.
        MainLooperAwait.until(() -> links.pk(liveA) != null);
        RoomLinks.Pk pk = links.pk(liveA);
        assertEquals(HOST_B, pk.homeUid);
        assertEquals(HOST_A, pk.awayUid);
        // Matching costs one energy: 2 - 1 = 1.
        assertEquals(1, links.pkEnergy(HOST_A));
        // matching took: the PK dialogs close
        MainLooperAwait.until(() -> !area.isShowing() && !areas.isShowing());

        // the PK's score bar comes after the start's five seconds (and the PK's resources)
        FrameLayout decor = (FrameLayout) room.getView().findViewById(R.id.pk_decor_container);
        // Advances the virtual clock past the five-second start. Inside the poll, each check
        // advances it one more second so that delayed posts keep running until the bar is added.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return decor.getChildCount() > 0;
        });
        RoomPkDecorView bar = (RoomPkDecorView) decor.getChildAt(0);
        assertNotNull(bar);

        // 30 goes to A's own live, the blue side, and 12 goes to B's live, the red side, so the
        // bar should read blue "30" and red "12".
        links.giftInPk(liveA, 9503, 30);
        links.giftInPk("live-area-b", 9504, 12);
        TextView blueScore = (TextView) bar.findViewById(R.id.blue_income_progress);
        TextView redScore = (TextView) bar.findViewById(R.id.red_income_progress);
        MainLooperAwait.until(() -> "30".equals(blueScore.getText().toString()) && "12".equals(redScore.getText().toString()));

        // endPk gives the result, which blue wins with 30 against 12, and endPunishment ends the
        // PK. The wait needs both the fragment's PK flag cleared and the bar removed.
        links.endPk(liveA);
        links.endPunishment(liveA);
        // the result marks the host's side the winner, then the end takes the bar down
        MainLooperAwait.until(() -> !room.isPkInProgress() && decor.getChildCount() == 0);
        // The bar reference is kept after its removal, so its victor marks can still be read.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.blue_victor).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.red_victor).getVisibility());
    }

    @Test
    public void aHostWaitingInAnAreaSeesTheMatchingAndCancelsIt() throws Exception {
        // No partner is seeded, so the start leaves A waiting. waiting returns the waiting uid, or
        // 0 when nobody waits.
        CreateRoomActivity activity = host.goLive();
        CreateRoomFragment room = activity.getCurrentFragment();
        room.pkController.performClick();
        Dialog areas = PkHost.pkDialog(activity, "selectArea");
        ListView list = (ListView) areas.findViewById(R.id.lv_select_are);
        MainLooperAwait.until(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, AREA, AREA);
        PkHost.pkDialog(activity, "AREA").findViewById(R.id.tv_start_pk).performClick();
        // nobody waits there: the host waits, and the control bar shows the matching
        MainLooperAwait.until(() -> links.waiting(AREA) == HOST_A && !areas.isShowing());
        View matching = room.getView().findViewById(R.id.fly_matching);
        MainLooperAwait.until(() -> matching.getVisibility() == View.VISIBLE);

        // A second tap on the PK button while matching opens the "matching" dialog instead of the
        // area list.
        room.pkController.performClick();
        PkHost.pkDialog(activity, "matching").findViewById(R.id.tv_cancel_matching).performClick();
        MainLooperAwait.until(() -> links.waiting(AREA) == 0 && matching.getVisibility() == View.GONE);
    }

    @Test
    public void theFunctionCentresPkItemOpensTheChoiceOfArea() throws Exception {
        // The live is created first so the plugin can be registered for its live_type; goLive then
        // reuses this live because it is no longer null.
        LiveModel live = host.createLive();
        host.backend.part(Rooms.class).addPlugin(33, "PK", live.live_type, "", 2);
        CreateRoomActivity activity = host.goLive();
        View root = activity.getCurrentFragment().getView();

        root.findViewById(R.id.creator_room_functional_center).performClick();
        assertTrue(MainFrames.until(() -> root.findViewById(R.id.functional_center_recyclerView) != null));
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.functional_center_recyclerView);
        // Waits until every adapter item has a bound child view, so the loop below sees each item.
        assertTrue(MainFrames.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && grid.getChildCount() == grid.getAdapter().getItemCount()));
        View pkItem = null;
        // The last row titled "PK" is taken. If none is found, pkItem stays null and the click
        // fails the test.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.creator_functional_center_item_tv);
            if (title != null && "PK".contentEquals(title.getText())) {
                pkItem = grid.getChildAt(i);
            }
        }
        pkItem.performClick();

        Dialog areas = PkHost.pkDialog(activity, "selectArea");
        ListView list = (ListView) areas.findViewById(R.id.lv_select_are);
        MainLooperAwait.until(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void theBackKeyDuringAPkAsksAndBreaksThePkBeforeTheLiveEnds() throws Exception {
        links.hostLive(HOST_B, "hostB", "live-area-b");
        CreateRoomActivity activity = host.goLive();
        CreateRoomFragment room = activity.getCurrentFragment();
        // A's live is registered with the PK part only after goLive, because its id exists only
        // then. startPk makes B home and A away.
        links.hostLive(HOST_A, "hostA", host.live.id);
        links.startPk(HOST_B, HOST_A);
        MainLooperAwait.until(room::isPkInProgress);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The confirmation is not a tagged fragment, so it is found as Robolectric's latest
        // dialog.
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(ResourceUtils.getString(R.string.pk_force_out_room), ((TextView) ask.findViewById(R.id.txt_content)).getText().toString());
        ask.findViewById(R.id.btn_confirm).performClick();

        // Once the live has ended, neither live may still have a PK, which shows the PK was broken
        // before the end.
        MainLooperAwait.until(() -> room.isLiveEnded);
        assertNull(links.pk(host.live.id));
        assertNull(links.pk("live-area-b"));
    }

    /**
     * Returns the resource id the background was created from, through Robolectric's shadow, or 0
     * when there is no background, so the icons can be compared with R.drawable ids.
     */
    private static int background(Dialog dialog, int id) {
        android.graphics.drawable.Drawable drawable = dialog.findViewById(id).getBackground();
        return drawable == null ? 0 : Shadows.shadowOf(drawable).getCreatedFromResId();
    }
}
