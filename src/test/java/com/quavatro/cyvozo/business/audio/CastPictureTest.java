package com.quavatro.cyvozo.business.audio;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.castpic.CastListView;
import com.quavatro.cyvozo.business.audio.castpic.CastPicManager;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cast pictures: the host casts a picture from the device to his audio room; it is sent up once
 * and the room's picture list then holds it, so a listener's room shows it; casting the same
 * picture again finds it on the back end and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CastPictureTest {
    private static Backend backend;
    private static AudioRooms audio;

    /** What the room's picture views hear from the cast manager. */
    static final class Screen implements CastListView {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void getCastlistFailed() {
            events.add("no pictures");
        }

        @Override
        public void onCastSuccess(String msg) {
            events.add("casting " + msg);
        }

        @Override
        public void onCastStart() {
            events.add("start");
        }

        @Override
        public void onCastError(String msg) {
            events.add("picture " + msg);
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        audio = backend.part(AudioRooms.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        MainLooperAwait.fetchServiceInfo("LIVE_UPLOAD_AUTH");
        LoginResultModel login = new LoginResultModel();
        login.uid = 380;
        login.session = "session-380";
        UserManager.getInstance().onLogin(login);
        // as the login dialog does (the cast manager reads the uid from UserManager)
        UserManager.getInstance().onLogin(login);
        UserModel me = new UserModel();
        me.id = 380;
        me.nick = "host380";
        UserManager.getInstance().updateUser(me);
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void logOut() {
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void castPictureIsSentOnceAndListedForTheRoom() throws Exception {
        final String roomId = audio.addRoom("pictures", 380, "host380");
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.live_type = "audiolive";
        live.creator = new UserModel();
        live.creator.id = 380;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("picture of a beach".getBytes("UTF-8"));
        }

        final Screen host = new Screen();
        CastPicManager.getInstance().init(host, live);
        CastPicManager.getInstance().castPic(picture.getPath(), "image", "audiolive");
        await(() -> audio.room(roomId).castUploads.get() == 1);
        assertEquals("casting " + picture.getPath(), host.events.get(0));
        assertTrue(host.events.contains("start"));
        assertTrue(CastPicManager.getInstance().getImageId(), CastPicManager.getInstance().getImageId().startsWith("380_"));

        final Screen listener = new Screen();
        CastPicManager.getInstance().init(listener, live);
        CastPicManager.getInstance().getCastPic(roomId);
        await(() -> !listener.events.isEmpty());
        assertEquals(1, listener.events.size());
        assertTrue(listener.events.get(0), listener.events.get(0).startsWith("picture http"));
        assertTrue(listener.events.get(0).contains("cast_380_"));

        CastPicManager.getInstance().init(host, live);
        host.events.clear();
        CastPicManager.getInstance().castPic(picture.getPath(), "image", "audiolive");
        await(() -> host.events.contains("start"));
        assertEquals(1, audio.room(roomId).castUploads.get());
    }
}
