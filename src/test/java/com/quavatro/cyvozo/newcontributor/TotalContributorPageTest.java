/*
 * Checks the all-time contributor page's header against seeded gift sends. Gift types, balances
 * and two senders' gifts to the anchor are put on the back end first. The page is then reached
 * through DMGT.openGiftTotalContributors and built from the intent it recorded. Set-up installs a
 * fresh back end with its gift part, fetches service info and logs in a viewer; the after-hook
 * stops the back end and clears the service info state. The test waits on the main looper until
 * the list binds its header row with the expected gold.
 */
package com.quavatro.cyvozo.newcontributor;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.totalcontributor.activity.GiftTotalContributorActivity;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The anchor's contributors of all time, opened as the room's contributor list opens them
 * (DMGT.openGiftTotalContributors with the anchor): the header shows the top senders with the
 * gold their gifts cost, most first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TotalContributorPageTest {
    /**
     * The viewer who is logged in; the anchor, Ann and Bob are other users, so the viewer does not
     * appear in the ranking.
     */
    private static final int ME = 510101;
    private static final int ANCHOR = 510202;
    private static final int ANN = 510303;
    private static final int BOB = 510404;

    private Backend backend;
    /**
     * The gift part of the back end, used to define gifts, fund senders and record sends before
     * the page asks for the ranking.
     */
    private Gifts gifts;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            // As the start does (the page's avatars are Fresco views).
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Reset before the new back end is installed, then service info is fetched again from it
        // under the ROOM_RANK_LIST key.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        MainLooperAwait.fetchServiceInfo("ROOM_RANK_LIST");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        // Follows onLogin so the shared request parameters carry the logged-in uid and session.
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theHeaderShowsTheTopSendersOfAllTime() throws Exception {
        gifts.addGift(1, "rose", 10, 0, 2);
        gifts.addGift(2, "yacht", 500, 0, 2);
        // 1000 gold each covers both sends: 4 × 10 = 40 for Ann, 1 × 500 = 500 for Bob.
        gifts.setGold(ANN, 1000);
        gifts.setGold(BOB, 1000);
        gifts.sendGift(ANN, ANCHOR, 1, 4, 1);
        // Totals are 500 for Bob and 40 for Ann, so the all-time ranking puts Bob first and Ann
        // second.
        gifts.sendGift(BOB, ANCHOR, 2, 1, 1);

        UserModel anchor = new UserModel();
        anchor.id = ANCHOR;
        Application app = RuntimeEnvironment.getApplication();
        // The anchor is passed both as the user model and as the id.
        DMGT.openGiftTotalContributors(app, anchor, ANCHOR, "room");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the page was not opened", intent);

        // setup() creates, starts and resumes the page from the routed intent.
        ActivityController<GiftTotalContributorActivity> page =
                Robolectric.buildActivity(GiftTotalContributorActivity.class, intent).setup();
        TextView first = null;
        TextView second = null;
        long end = System.currentTimeMillis() + 30000;
        // Keeps idling the main looper and re-reading both counts every 10 ms until the first
        // reads 500 or 30 seconds pass, because the header views appear only once the list lays
        // out its first row.
        while ((first == null || !"500".contentEquals(first.getText())) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            // The header is a row of the list: it is in the page once the list has laid it out.
            first = (TextView) page.get().findViewById(R.id.gift_contributor_top_one_coin_count_tv);
            second = (TextView) page.get().findViewById(R.id.gift_contributor_top_two_coin_count_tv);
        }
        // Reached either with the expected text or on timeout; these checks tell the two apart.
        assertNotNull("no header row", first);
        assertEquals("500", first.getText().toString());
        assertEquals("40", second.getText().toString());
    }
}
