/*
 * Runs the official list against a back end shared by the class, which holds two rooms of which
 * only one is recommended. The first test logs in and follows the route to the list screen. It
 * waits until the recommended room's name shows and checks that the other room is absent. It then
 * clicks the card holding the name and drains started intents until a room screen appears with
 * that room's id. The second test binds a channel card holder by hand with a single live and
 * checks that a click starts the room screen.
 */
package com.quavatro.cyvozo.business.main.recommend;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecChannelHolder;
import com.quavatro.cyvozo.business.main.recommend.entity.CardData;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecChannel;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import backend.Backend;
import backend.HomeFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The official recommendation list: its route (DMGT.openRecGoldOfficial, what the hall's function
 * icon calls) opens RecGoldOfficialActivity, which shows the rooms the back end recommends as
 * cards, and a tap on a card opens its room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class GoldOfficialListTest {
    /**
     * Started once for the class and stopped after it; the static official id is also read by the
     * channel card test.
     */
    private static Backend backend;
    private static String official;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        HomeFeed feed = backend.part(HomeFeed.class);
        // The second room has the larger last argument (90 against 70) but is not recommended, so
        // its absence below shows the list follows the recommendation alone.
        official = feed.addRoom("golden hour", "Nanjing", "music", 541, "host541", 70);
        feed.addRoom("plain hour", "Nanjing", "music", 542, "host542", 90);
        feed.recommendOfficial(official);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The first visible view whose text is the given one, or null. */
    private static View findText(View view, String text) {
        // An invisible view hides its whole subtree, so text under a gone or invisible parent is
        // never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched depth first, in order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void officialListShowsTheRecommendedRoomsAndATapOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginResultModel login = new LoginResultModel();
        login.uid = 543;
        login.session = "s543";
        // The login and the service info fetch come before the route is followed, so the list
        // screen starts with both in place.
        UserManager.getInstance().onLogin(login);
        MainLooperAwait.fetchServiceInfo("API_LIVE_CARD_OPER");

        DMGT.openRecGoldOfficial(app, "Gold", "rec_official", "");
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The route is checked only by the started intent's target class; that same intent then
        // builds the screen.
        assertEquals(RecGoldOfficialActivity.class.getName(), opened.getComponent().getClassName());

        RecGoldOfficialActivity page = MainFrames.show(Robolectric.buildActivity(RecGoldOfficialActivity.class, opened));
        View decor = page.getWindow().getDecorView();
        // A one-element array carries the found view out of the lambda, which can only capture
        // effectively final locals.
        final View[] name = new View[1];
        // The rooms come from the back end after the screen is shown, so the search is repeated
        // until the name appears.
        assertTrue("the list shows no recommended room", MainFrames.until(() -> (name[0] = findText(decor, "golden hour")) != null));
        // only the recommended rooms
        assertNull(findText(decor, "plain hour"));

        View card = name[0];
        // The name's own view may not take clicks, so the loop climbs to its nearest clickable
        // ancestor, the card; such an ancestor must exist.
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        final Intent[] room = new Intent[1];
        // Each pass drains every started intent and keeps a room screen's intent when one goes by,
        // so other screens the click opens are skipped.
        MainFrames.until(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (RoomActivity.class.getName().equals(next.getComponent().getClassName())) {
                    room[0] = next;
                }
            }
            return room[0] != null;
        });
        // The result of until is not checked; this assertion reports the timeout instead.
        assertNotNull("the tap opened no room", room[0]);
        // The room screen's intent nests the room: "live_info" inside the "bundle_extra" bundle is
        // the room's parcelable, and its id must be the recommended room's.
        LiveParcelableParam live = room[0].getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals(official, live.id);
    }

    /** A channel card of a live, its channel without a look of its own: a tap opens the live's room. */
    @Test
    public void aChannelCardWithoutItsLookOpensItsRoom() {
        // A bare activity hosts the holder, and a fresh FrameLayout serves as its parent.
        Activity host = Robolectric.setupActivity(Activity.class);
        RecChannelHolder holder = RecChannelHolder.create(LayoutInflater.from(host), new FrameLayout(host), host, "rec_official", "hot");
        LiveModel live = new LiveModel();
        live.id = official;
        HomeRecCard card = new HomeRecCard();
        // The cover is an empty model, so the card has no look of its own; only the redirect type
        // "live" and the channel's single card carry data.
        card.cover = new CoverModel();
        card.data = new CardData();
        card.data.redirect_type = "live";
        card.data.channel = new HomeRecChannel();
        card.data.channel.cards = new ArrayList<>(Collections.singletonList(live));
        holder.bind(card, 0);
        holder.itemView.performClick();
        // Only the next started intent is read, so the room screen must be the first screen the
        // click starts.
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap opened no room", room);
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
    }
}
