/*
 * Robolectric tests of how the app starts screens. They cover the DMGT shortcuts for search, live
 * room and record, the task flags and null handling of ActivityLauncher, and how LinkRouter
 * handles the app's own links and web links. Each test calls one entry point with the application
 * or an activity as context. It then reads the next started Intent from that context's shadow and
 * checks the component and extras. Fresco is set up once per process because the room launch goes
 * through it.
 */
package com.quavatro.cyvozo.mechanism.route;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.LiveRecordActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.business.user.search.ui.SearchActivity;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        // Fresco keeps process-wide state, so it is initialised only when an earlier test has not
        // done so already.
        if (!Fresco.hasBeenInitialized()) {
            // As the start does (the room's launch prefetches the host's picture through Fresco).
            new FrescoAppDelegate().onAppCreate(app);
        }
    }

    @Test
    public void openSearchStartsTheSearchScreenWithItsKeyword() {
        // The second argument comes back as the keyword extra and the third as the from extra.
        DMGT.openSearch(app, "guitar", "hall");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("guitar", started.getStringExtra("keyword"));
        assertEquals("hall", started.getStringExtra("from"));
    }

    @Test
    public void startingFromOutsideAnActivityOpensANewTask() {
        // The Application has no task to join, so the launcher must add FLAG_ACTIVITY_NEW_TASK.
        // Android requires this flag when a non-activity context starts an activity.
        Intent intent = new Intent(app, Activity.class);

        assertTrue(ActivityLauncher.startActivity(app, intent));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void startingFromAnActivityStaysInItsTask() {
        // From an activity context the flag stays off, so the new screen stays in the caller's
        // task. The started intent is read from the activity's shadow, not the application's.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(ActivityLauncher.startActivity(activity, new Intent(activity, Activity.class)));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void nothingToStartIsRefused() {
        // A null intent makes startActivity return false instead of throwing.
        assertFalse(ActivityLauncher.startActivity(app, null));
    }

    @Test
    public void aLiveFromASearchOpensTheRoomScreenWithTheLiveAndTheSearch() {
        // Only these fields are set: an id, a live_type, and a creator with an id. The room launch
        // works with just these.
        LiveModel live = new LiveModel();
        live.id = "live-1";
        live.live_type = "normal_live";
        live.creator = new UserModel();
        live.creator.id = 7;

        // As the assertions read them, 2 becomes specSearchType, "piano" becomes specSearchKeyword
        // and "hot" becomes recommend_tab_key. The arguments "srh_result" and 3 are passed but not
        // checked here.
        DMGT.gotoRoomFromSearch(app, live, 2, "piano", "srh_result", "hot", 3);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        // The room's data travels inside a nested Bundle under bundle_extra. The live sits in it
        // as a LiveParcelableParam under live_info, and the tab key sits next to it.
        Bundle extras = started.getBundleExtra("bundle_extra");
        LiveParcelableParam param = extras.getParcelable("live_info");
        assertEquals("live-1", param.id);
        assertEquals(2, param.specSearchType);
        assertEquals("piano", param.specSearchKeyword);
        assertEquals("hot", extras.getString("recommend_tab_key"));
    }

    @Test
    public void aRecordOpensTheRecordScreenWithItsLiveAndWhereItWasOpened() {
        // Only a record id and a creator id are given. The record screen receives a LiveModel
        // built from them as a Serializable extra, plus the opening source under param_from.
        DMGT.openVideoRecordRoom(app, "record-9", 7, "uc");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRecordActivity.class.getName(), started.getComponent().getClassName());
        LiveModel record = (LiveModel) started.getSerializableExtra("live_model");
        assertEquals("record-9", record.id);
        assertEquals(7, record.creator.id);
        assertEquals("uc", started.getStringExtra("param_from"));
    }

    @Test
    public void theAppsOwnLinkOpensTheScreenItNames() {
        // The short form (no "?") is what pages and pushes send; the router reads it as a query.
        assertTrue(LinkRouter.tryOpenLink(app, "blive://pname=search", "web"));

        // tryOpenLink returned true and started the screen that pname names, here SearchActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aWebLinkOpensTheWebPageWithItsAddress() {
        // An https link goes to the in-app web page, and the address comes back inside the
        // WebKitParam extra. Only a prefix is compared, which leaves room for anything appended
        // after the address.
        LinkRouter.openLink(app, "https://h5.example.com/help", "banner");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), started.getComponent().getClassName());
        WebKitParam param = (WebKitParam) started.getSerializableExtra("WEBKIT_PARAMS");
        assertTrue(param.getUrl(), param.getUrl().startsWith("https://h5.example.com/help"));
    }

    @Test
    public void aLinkToAPageTheAppDoesNotHaveOpensNothing() {
        // An unknown pname gives false and starts nothing, so getNextStartedActivity returns null.
        // This test uses the form with "?".
        assertFalse(LinkRouter.tryOpenLink(app, "blive://?pname=nosuchpage", "web"));

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
