/*
 * Runs the label flow against an in-process back end that is shared by the whole class. The test
 * sets up the app contexts and Fresco, seeds three labels and two accounts, and logs the viewer
 * in. It then fetches the USER_TAG_LABEL service info, opens the page through
 * LabelTagActivity.start and builds it from the recorded intent. After that it picks two labels on
 * the list, saves, and polls the back end until the anchor holds the viewer's labels.
 */
package com.quavatro.cyvozo.user.label;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.label.tag.LabelTagActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Labelling a user, as the room's label bar opens it (LabelTagActivity.start for the anchor): the
 * page lists the labels the back end offers; choosing two and saving puts the viewer's set on the
 * anchor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LabelTagTest {
    /**
     * Static so that one back end, started once in startBackend, serves every test in the class.
     */
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Polls for up to 30 seconds. Each pass runs the queued main-looper tasks, then sleeps 10 ms
     * so responses from other threads can post theirs. On timeout it returns silently and leaves
     * the next assertion to fail.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void theChosenLabelsArePutOnTheAnchor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        // Fresco may already be set up by an earlier test in the same process, so it is only
        // initialised once.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Label ids 1 to 3; the list below shows them in this order, so "kind" is at position 2.
        users.labelNames.put(1, "funny");
        users.labelNames.put(2, "good voice");
        users.labelNames.put(3, "kind");
        Users.Account viewer = users.addUser("8613800019191", "viewer");
        Users.Account anchor = users.addUser("8613800019292", "anchor");
        // Logs in with the viewer's back-end session and refreshes the HTTP parameters, so that
        // later requests carry that user.
        LoginResultModel login = new LoginResultModel();
        login.uid = viewer.id;
        login.session = users.openSession(viewer);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // Fetches the service info before the page opens, because the page's request needs the URL
        // for this key.
        MainLooperAwait.fetchServiceInfo("USER_TAG_LABEL");

        UserModel host = new UserModel();
        host.id = anchor.id;
        host.nick = anchor.nick;
        host.gender = anchor.gender;
        // start only records an intent on the shadow application; the activity is then built by
        // hand from that intent.
        LabelTagActivity.start(app, host, "otheruc");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LabelTagActivity.class.getName(), opened.getComponent().getClassName());
        LabelTagActivity page = Robolectric.buildActivity(LabelTagActivity.class, opened).setup().get();

        RecyclerView list = (RecyclerView) page.findViewById(R.id.h_recyclerview);
        // The adapter is set only once the labels have arrived from the back end.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // View holders exist only after a measure and layout pass; without one,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View kind = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("kind", ((TextView) kind.findViewById(R.id.tView)).getText().toString());
        // Position 0 is "funny" (id 1) and position 2 is "kind" (id 3), so the expected saved set
        // is [1, 3].
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        kind.performClick();

        // The sub_title view acts as the save button.
        page.findViewById(R.id.sub_title).performClick();
        // Waits until the back end holds at least one label set by the viewer on the anchor.
        idleUntil(() -> !users.labelsOn(anchor.id, viewer.id).isEmpty());
        assertEquals(Arrays.asList(1, 3), users.labelsOn(anchor.id, viewer.id));
    }
}
