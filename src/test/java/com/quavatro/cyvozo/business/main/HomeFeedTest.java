package com.quavatro.cyvozo.business.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.business.main.presenter.HomeHallPresenter;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.main.ui.view.LocatePromptView;
import com.quavatro.cyvozo.business.main.ui.view.NearbySelectTopicView;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.event.GenderEvent;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.greenrobot.event.EventBus;

import backend.Backend;
import backend.HomeFeed;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed: the start's first page (HomeFragment, the make-friends page) lists, under the
 * labels the back end gives, the audio lives that it holds, and a tap on a room's card opens that
 * room; a super admin also
 * gets each room's management entry on its card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class HomeFeedTest {
    private static Backend backend;
    private static String roomId;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        // the home page is the make-friends page: its feed's rooms are audio lives
        Rooms rooms = backend.part(Rooms.class);
        roomId = rooms.openRoom("harbour nights", "Qingdao", "music", 511, "anchor511");
        rooms.live(roomId).type = "audiolive";
        // user 513 may manage any room
        backend.part(HomeFeed.class).addSuperAdmin(513);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The first visible view whose text is the given one, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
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

    /** The start's main screen for a logged-in user, shown until the room's card is; the card's view. */
    private static View showHomeCard(int uid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        // the host is on Wi-Fi, and the system's connectivity broadcast stays sticky for the app's receiver
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        LoginResultModel login = new LoginResultModel();
        login.uid = uid;
        login.session = "s" + uid;
        UserManager.getInstance().onLogin(login);

        // what the launcher waits for before it opens the main screen: the host table
        MainLooperAwait.fetchServiceInfo("HALL_HOMEPAGE_FETCH_V2");

        MainActivity main = MainFrames.show(Robolectric.buildActivity(MainActivity.class));
        View decor = main.getWindow().getDecorView();
        // the home page asks the back end for its labels and each label's feed; answers and
        // frames run on the paused main looper
        final View[] name = new View[1];
        assertTrue("the home page shows no room of the back end", MainFrames.until(() -> (name[0] = findText(decor, "harbour nights")) != null));
        View card = name[0];
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        return card;
    }

    /** Frames until an activity of the given class is started; the last one started, or null. */
    public static Intent started(Class<?> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        MainFrames.until(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void hallListsTheBackEndsRoomsAndATapOpensTheRoom() throws Exception {
        View card = showHomeCard(512);
        // the room's lock is asked first, then the audio room opens
        card.performClick();
        Intent room = started(AudioRoomActivity.class);
        assertNotNull("the tap opened no room", room);
        LiveParcelableParam live = room.getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals(roomId, live.id);
    }

    @Test
    public void theBackEndsBannerShowsOnTheHomeAndATapOpensItsPage() throws Exception {
        backend.part(HomeFeed.class).addBanner(2, "", "https://example.org/summer");
        View decor = showHomeCard(514).getRootView();
        assertTrue("the home shows no banner", MainFrames.until(() -> decor.findViewById(R.id.photo_show) != null
                && decor.findViewById(R.id.photo_show).isShown()));
        FromStart.tap(decor.findViewById(R.id.photo_show));
        Intent web = started(InKeWebActivity.class);
        assertNotNull("the banner opened no page", web);
        String url = ((WebKitParam) web.getExtras().getSerializable("WEBKIT_PARAMS")).getUrl();
        assertTrue(url, url.startsWith("https://example.org/summer?"));
    }

    @Test
    public void superAdminManagesARoomFromItsCard() throws Exception {
        View card = showHomeCard(513);
        // the check's answer may come after the feed's: a card bound later (as the list scrolls
        // or reloads) shows the entry
        RecyclerView list = (RecyclerView) card.getParent();
        assertTrue("no management entry for the super admin", MainFrames.until(() -> {
            list.getAdapter().notifyDataSetChanged();
            return card.findViewById(R.id.super_admin_mgr_feed).isShown();
        }));

        card.findViewById(R.id.super_admin_mgr_feed).performClick();
        Intent web = started(InKeWebActivity.class);
        assertNotNull("the entry opened no page", web);
        WebKitParam page = (WebKitParam) web.getExtras().getSerializable("WEBKIT_PARAMS");
        assertTrue(page.getUrl(), page.getUrl().contains("liveid=" + roomId));
        assertTrue(page.getUrl(), page.getUrl().contains("broad_uid=511"));
    }

    /** The phone's location fix, with location allowed to the app. */
    private static void allowLocationAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** With location allowed, the hall's presenter locates: the fix becomes the app's location. */
    @Test
    public void theHallLocatesWhenLocationIsAllowed() {
        allowLocationAt(36.07, 120.38);
        new HomeHallPresenter(null).startLocation();
        assertEquals("36.07", GeoLocation.getInstance().latitude);
    }

    /** The same for the nearby page's locate prompt once it is shown. */
    @Test
    public void theLocatePromptLocatesWhenShownWithLocationAllowed() {
        allowLocationAt(31.23, 121.47);
        Activity host = Robolectric.setupActivity(Activity.class);
        host.setContentView(new LocatePromptView(host));
        assertEquals("31.23", GeoLocation.getInstance().latitude);
    }

    private final java.util.List<GenderEvent> genders = new java.util.ArrayList<>();

    /** EventBus subscriber: the gender choices announced, as the nearby list hears them. */
    public void onEventMainThread(GenderEvent event) {
        genders.add(event);
    }

    /** The nearby list's title opens its gender filter on the stored choice, which it does not announce as a pick; his pick it does. */
    @Test
    public void theNearbyFilterOpensOnTheStoredChoiceAndAnnouncesOnlyHisPick() {
        PreferenceManager.getInstance().putInt("select_nearby_gener", 0);
        Activity host = Robolectric.setupActivity(Activity.class);
        NearbySelectTopicView title = new NearbySelectTopicView(host);
        host.setContentView(title);
        EventBus.getDefault().register(this);
        try {
            title.findViewById(R.id.nearby_title).performClick();
            Dialog filter = ShadowDialog.getLatestDialog();
            assertTrue(filter.isShowing());
            assertTrue(((RadioButton) filter.findViewById(R.id.filter_female)).isChecked());
            assertTrue("opening the filter announced a pick", genders.isEmpty());

            filter.findViewById(R.id.filter_male).performClick();
            assertEquals(1, genders.size());
            assertEquals(1, genders.get(0).gender);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
