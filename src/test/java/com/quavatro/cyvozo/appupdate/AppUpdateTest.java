package com.quavatro.cyvozo.appupdate;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.appupdate.presenter.AppUpdatePresenter;
import com.quavatro.cyvozo.appupdate.ui.InstallPackageActivity;
import com.quavatro.cyvozo.appupdate.ui.UpdateCallback;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.business.room.MainLooperAwait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.ClientServices;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check asks the back end for the newest release; UpdateService downloads the package,
 * checks its md5 and hands it to InstallPackageActivity, which asks the system to install it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdateTest {

    private Application app;
    private Backend backend;
    private ClientServices services;
    private final List<Integer> actions = new CopyOnWriteArrayList<>();
    private final Object progressListener = new ProgressListener();

    /** Public, as EventBus calls its onEvent method by reflection (an anonymous class is not reachable). */
    public class ProgressListener {
        @SuppressWarnings("unused")
        public void onEvent(DownloadProgressEvent event) {
            actions.add(event.action);
        }
    }

    /** What the check handed to its callback. */
    private static class Answer implements UpdateCallback {
        volatile UpdateModel model;
        volatile Boolean fromLauncher;
        volatile boolean complete;

        @Override
        public void showUpdate(Context context, UpdateModel updateModel, boolean fromLauncher) {
            this.model = updateModel;
            this.fromLauncher = fromLauncher;
        }

        @Override
        public void onComplete() {
            complete = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        ResourceUtils.init(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        backend = new Backend().start(0).install();
        services = ClientServices.install(backend);
        MainLooperAwait.fetchServiceInfo("LIVE_SERVICEINFO_UPGRADE");
        EventBus.getDefault().register(progressListener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(progressListener);
        System.clearProperty("cyvozo.backend");
        backend.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static byte[] apk() {
        byte[] bytes = new byte[150_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        return bytes;
    }

    @Test
    public void offeredReleaseIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        byte[] apk = apk();
        services.publishRelease("9.9.9", "Faster rooms", 1, apk);
        Answer answer = new Answer();

        new AppUpdatePresenter(answer).checkUpdate(app, "setting");
        await(() -> answer.complete);

        assertNotNull(answer.model);
        assertFalse(answer.fromLauncher);
        assertEquals("9.9.9", answer.model.upgrade.version);
        assertEquals("Faster rooms", answer.model.upgrade.desc);
        assertFalse(answer.model.isForce());

        Intent start = new Intent(app, UpdateService.class).putExtra("UPDATE_INFO", answer.model);
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        await(() -> actions.contains(3) || actions.contains(4));

        assertTrue(actions.contains(1));
        assertTrue(actions.contains(3));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallPackageActivity.class.getName(), install.getComponent().getClassName());
        File file = new File(install.getStringExtra("KEY_APK_PATH"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void damagedPackageIsDroppedAndNotInstalled() throws Exception {
        UpdateModel model = new UpdateModel();
        model.upgrade = new UpdateModel.Upgrade();
        model.upgrade.version = "9.9.8";
        model.upgrade.url = backend.putFile("damaged.apk", apk());
        model.upgrade.md5 = "00000000000000000000000000000000";
        model.upgrade.mode = 1;

        Robolectric.buildService(UpdateService.class,
                new Intent(app, UpdateService.class).putExtra("UPDATE_INFO", model)).create().startCommand(0, 1);
        await(() -> actions.contains(3) || actions.contains(4));

        assertTrue(actions.contains(4));
        assertFalse(actions.contains(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noReleaseOfferedShowsNoPrompt() throws Exception {
        Answer answer = new Answer();
        new AppUpdatePresenter(answer).checkUpdate(app, AppUpdatePresenter.FROM_LAUNCHER);
        await(() -> answer.complete);
        assertNull(answer.model);
    }
}
