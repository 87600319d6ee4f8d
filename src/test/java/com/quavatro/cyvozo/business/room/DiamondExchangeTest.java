/*
 * Drives a viewer from a record through its gift wall to the diamond exchange dialog. It uses a
 * Backend from HostGoLive.login with two conversion offers: 30 points for 3 gold, and 60 points
 * for 7 gold. gain gives the viewer points as roses from a fan, and openExchange opens the record,
 * the wall and the dialog in that order. One test exchanges the first offer, and the other picks
 * the second offer, which is above the gain, and expects a refusal. tearDown ends the screen and
 * the backend.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.activity.LiveRecordActivity;
import com.quavatro.cyvozo.business.room.ui.dialog.DiamondExchangeDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;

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

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The diamond exchange from a gift wall: a viewer of a record whose gain (points) allows it sees
 * the wall's exchange button; it opens the exchange dialog listing the back end's offers, and
 * exchanging the first one turns its points into gold; a gain below the offer is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiamondExchangeTest {
    private static final int VIEWER = 7601;
    private static final int FAN = 7602;
    /**
     * The gift id of the rose that gain sends.
     */
    private static final int ROSE = 5;

    private Backend backend;
    private Gifts gifts;
    private ActivityController<LiveRecordActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The login yields the backend used by the rest of the test, with service info fetched for
        // CONVERSION_PROP.
        backend = HostGoLive.login(VIEWER, "viewer" + VIEWER, "CONVERSION_PROP");
        gifts = backend.part(Gifts.class);
        gifts.addGift(ROSE, "rose", 10, 0, 2);
        // From the assertions below, offer 1 takes 30 points for 3 gold and offer 2 takes 60
        // points for 7 gold.
        gifts.addConversion(1, 30, 3);
        gifts.addConversion(2, 60, 7);
    }

    @After
    public void tearDown() throws Exception {
        HostGoLive.end(screen, backend);
    }

    /** The viewer's gain: a fan sends him roses worth points points. */
    private void gain(int points) throws Exception {
        // points is divided by 10 with integer division, so 50 gives 5 roses and 55 would also
        // give only 5.
        gifts.addPackage(FAN, ROSE, points / 10);
        gifts.sendPackageGift(FAN, VIEWER, ROSE, 1, points / 10);
    }

    /** The viewer opens a record, then its gift wall, and taps the wall's exchange button. */
    private DiamondExchangeDialog openExchange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveModel record = new LiveModel();
        record.id = "record-7600";
        record.name = "last night";
        record.creator = new UserModel(7600, "host7600", "");
        // The record's media is served from the test backend.
        record.record_url = backend.origin() + "/files/record_7600";
        // The route records an intent, and the activity is built from it so it receives the same
        // record extras.
        DMGT.gotoLiveRecord(app, record, 0, "hot");
        Intent replay = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(LiveRecordActivity.class, replay).setup();
        LiveRecordActivity activity = screen.get();
        // The like image may not exist yet after setup, so the test waits for it before tapping it
        // to open the gift wall.
        MainLooperAwait.until(() -> activity.findViewById(R.id.img_like) != null);
        activity.findViewById(R.id.img_like).performClick();
        View exchange = activity.findViewById(R.id.btn_excharge);
        // The test waits until the exchange button is shown, since the wall may show it only for a
        // gain that allows an exchange.
        MainLooperAwait.until(exchange::isShown);
        exchange.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getClass is compared exactly, so a subclass or any other latest dialog fails here.
        assertEquals(DiamondExchangeDialog.class, dialog.getClass());
        return (DiamondExchangeDialog) dialog;
    }

    @Test
    public void theWallsExchangeButtonTurnsPointsIntoGold() throws Exception {
        gain(50);
        DiamondExchangeDialog dialog = openExchange();
        // Both backend offers must be loaded before the button is tapped.
        MainLooperAwait.until(() -> ((GridView) dialog.findViewById(R.id.grid_room_exchange)).getCount() == 2);

        dialog.findViewById(R.id.btn_room_exchange).performClick();

        // With the first offer, 30 of the 50 points become 3 gold, leaving 50 − 30 = 20.
        MainLooperAwait.until(() -> gifts.gold(VIEWER) == 3);
        assertEquals(20, gifts.silver(VIEWER));
        // the balance is asked again: the dialog shows the points left
        TextView points = (TextView) dialog.findViewById(R.id.tv_room_exchange_point);
        MainLooperAwait.until(() -> points.getText().toString().endsWith("20"));
    }

    @Test
    public void anOfferAboveTheGainIsRefused() throws Exception {
        gain(50);
        DiamondExchangeDialog dialog = openExchange();
        GridView offers = (GridView) dialog.findViewById(R.id.grid_room_exchange);
        MainLooperAwait.until(() -> offers.getCount() == 2);
        // Selects the second offer at index 1, the one that needs 60 points.
        offers.performItemClick(offers.getAdapter().getView(1, null, offers), 1, 1);

        dialog.findViewById(R.id.btn_room_exchange).performClick();

        // 60 is more than the gain of 50, so a toast refuses it and the gold and points stay at 0
        // and 50.
        assertEquals("gain not enough", ShownToast.text());
        assertEquals(0, gifts.gold(VIEWER));
        assertEquals(50, gifts.silver(VIEWER));
    }
}
