/*
 * Starts a local back end holding one enter effect, lets the launcher activity preload effect
 * files, then builds the room's commercial delegate and feeds it enter messages through the public
 * message dispatcher. The order in openRoom matters: contexts, HTTP client and Fresco first, then
 * the back end and its gift data, the service info fetch and the launcher run. Only once
 * EnterRoomResManager holds the effect's file is the user logged in and the room bound and
 * attached. Each test sends "jre" messages through enter and looks in the delegate's tree for a
 * visible SVGAImageView, with idleUntil pumping the main looper until a condition holds or 30
 * seconds pass.
 */
package com.cyvozo.gift.enterroom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.delegate.CommercialDelegate;
import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.cyvozo.gift.manager.CommercialQueueManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Enter-room effects, in the room's commercial delegate as the room builds it (bind,
 * addEnterEffect, attach): once the launcher has preloaded the effects' files from the back end
 * (EnterRoomResManager.loadResList, beside the gift resources), a user's enter message
 * that arrives in the room ("jre" naming his effect) plays that effect; one naming an effect that
 * isn't loaded shows nothing and doesn't hold up the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnterRoomEffectTest {
    /**
     * Resource id of the only effect the back end holds; EFFECT + 1 is therefore one that is never
     * loaded.
     */
    private static final int EFFECT = 71;
    /**
     * The logged-in uid, used for the login, its session string and the me model given to bind.
     */
    private static final int ME = 610202;

    private Backend backend;
    private CommercialDelegate delegate;

    @Before
    public void openRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Service info is shared state; it is cleared before the fetch below and again in leave so
        // one test's fetched tables don't carry into the next.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        Gifts gifts = Gifts.install(backend);
        // The effect's file is a 640 by 320 movie; the width is what anEnteringUsersEffectPlays
        // reads back from the played drawable.
        gifts.addEnterEffect(EFFECT, bundle(640, 320));
        MainLooperAwait.fetchServiceInfo("COMMON_RESOURCE");
        // the start: the launcher, once the host table is in, preloads the effects' files
        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        Robolectric.buildActivity(CyvozoLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Blocks until the preload has produced a file for EFFECT, so the room is never sent a
        // message before the effect it names is available.
        idleUntil(() -> EnterRoomResManager.getInstance().getFile(EFFECT) != null);

        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        delegate = new CommercialDelegate(room);
        room.setContentView(delegate);
        UserModel anchor = new UserModel();
        anchor.id = 610101;
        UserModel me = new UserModel();
        me.id = ME;
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        // Logged in as ME, the same uid as the me model passed to bind below.
        UserManager.getInstance().onLogin(login);
        delegate.bind(new CommercialQueueManager(), "live1", anchor, me, ContinueGiftPresenter.defaultChannelTag)
                .addEnterEffect().attach();
    }

    @After
    public void leave() throws Exception {
        delegate.stop();
        backend.stop();
        ServiceInfoState.reset();
    }

    /** An SVGA bundle: a zip holding one SVGA 1.x movie of the given size. */
    private static byte[] bundle(int width, int height) throws Exception {
        // The inner zip holds movie.spec, a JSON header with the viewBox, 20 fps and 40 frames;
        // bundle(640, 320) gives a viewBox of width 640 and height 320.
        ByteArrayOutputStream movie = new ByteArrayOutputStream();
        // Closing the zip through try-with-resources writes its central directory before
        // movie.toByteArray reads the bytes; an unclosed stream would yield an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(movie)) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write(("{\"movie\":{\"viewBox\":{\"width\":" + width + ",\"height\":" + height + "},\"fps\":20,\"frames\":40}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bundle = new ByteArrayOutputStream();
        // The outer zip stores the inner archive's bytes as the single entry enter.svga.
        try (ZipOutputStream zip = new ZipOutputStream(bundle)) {
            zip.putNextEntry(new ZipEntry("enter.svga"));
            zip.write(movie.toByteArray());
        }
        return bundle.toByteArray();
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls against a 30 s deadline, running main-looper tasks and sleeping 10 ms between
        // checks so work on other threads can progress; the final assert fails the test if the
        // condition is still false when time runs out.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The room's message: user id (nick) enters live1 with the effect resId. */
    private static void enter(int id, String nick, int resId) throws Exception {
        // The room message uses the dispatcher's short keys: "tp" for the type and "u" for the
        // user with "id" and "nic"; the tests pass 0 as resId for an entrance without an effect.
        JSONObject user = new JSONObject().put("id", id).put("nic", nick);
        JSONObject message = new JSONObject().put("tp", "jre").put("u", user).put("svga_common_res_id", resId);
        // Wrapped as a batch for "live1", the room id the delegate was bound to, so the delegate
        // takes it as a message of its room.
        PublicMessageDispatcher.getInstance().dispatchJson(
                new JSONObject().put("liveid", "live1").put("ms", new JSONArray().put(message)));
    }

    private static SVGAImageView findEffect(View view) {
        // Returns the first visible SVGAImageView in depth-first order, or null when none is
        // visible.
        if (view instanceof SVGAImageView && view.getVisibility() == View.VISIBLE) {
            return (SVGAImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SVGAImageView found = findEffect(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anEnteringUsersEffectPlays() throws Exception {
        enter(610303, "Ann", EFFECT);
        idleUntil(() -> findEffect(delegate) != null);

        SVGADrawable played = (SVGADrawable) findEffect(delegate).getDrawable();
        // The drawable's video item is parsed from the bundle, so a width of 640 shows that
        // EFFECT's own file is the one playing.
        assertEquals(640.0, played.getVideoItem().getVideoWidth(), 0.0);
        assertTrue(findEffect(delegate).isAnimating());
    }

    @Test
    public void anEffectNotLoadedIsSkippedAndTheNextPlays() throws Exception {
        enter(610404, "Bob", EFFECT + 1);
        // Absence has no condition to wait on, so the looper runs, background work gets 200 ms,
        // and the looper runs again before asserting nothing is shown.
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(findEffect(delegate));

        // Ann's effect still appearing proves Bob's unloaded effect did not block the queue behind
        // it.
        enter(610303, "Ann", EFFECT);
        idleUntil(() -> findEffect(delegate) != null);
    }

    @Test
    public void anEntranceWithoutAnEffectDoesNotHoldUpTheNext() throws Exception {
        // An entry with resId 0 must show nothing and must let the next entry's effect play.
        enter(610505, "Cal", 0);
        ShadowLooper.idleMainLooper();
        assertNull(findEffect(delegate));

        enter(610303, "Ann", EFFECT);
        idleUntil(() -> findEffect(delegate) != null);
    }
}
