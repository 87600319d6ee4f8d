/*
 * Drives the update feature end to end under Robolectric against a local Backend that each test
 * starts fresh and stops in tearDown. setUp points the application context, resources, the HTTP
 * client and ClientServices at that backend, and registers a listener that records every
 * DownloadProgressEvent action in actions. The first test publishes a release, opens the settings
 * screen through the link router, clicks its check-version row, accepts the prompt, runs the
 * started UpdateService by hand and checks that the installer receives a file equal to the
 * published bytes. Other tests start UpdateService directly with a mismatching package, drive
 * InstallPackageActivity's permission path, or run AppUpdatePresenter with no release published.
 */
package com.quavatro.cyvozo.appupdate;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.appupdate.presenter.AppUpdatePresenter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.appupdate.ui.InstallPackageActivity;
import com.quavatro.cyvozo.appupdate.ui.VersionUpdateProtocolDialog;
import com.quavatro.cyvozo.appupdate.ui.UpdateCallback;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.login.LoginModule;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.user.UserManager;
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
import org.robolectric.shadows.ShadowDialog;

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
 * The update check (the settings' "check version" row) asks the back end for the newest release
 * and offers it; its download (UpdateService) checks the package's md5 and hands it to
 * InstallPackageActivity, which asks the system to install it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdateTest {

    private Application app;
    private Backend backend;
    private ClientServices services;
    /**
     * Appended from whichever thread posts the event, while the test thread reads it in await; a
     * CopyOnWriteArrayList allows both without locking.
     */
    private final List<Integer> actions = new CopyOnWriteArrayList<>();
    /**
     * Registered in setUp and unregistered in tearDown; EventBus.getDefault() is process-wide, so
     * a listener left registered would keep receiving events after its test ends.
     */
    private final Object progressListener = new ProgressListener();

    /** Public, as EventBus calls its onEvent method by reflection (an anonymous class is not reachable). */
    public class ProgressListener {
        @SuppressWarnings("unused")
        public void onEvent(DownloadProgressEvent event) {
            // Only the action code is kept, so tests can check which codes appeared but not in
            // what order.
            actions.add(event.action);
        }
    }

    /** What the check handed to its callback. */
    private static class Answer implements UpdateCallback {
        /**
         * These are volatile because the presenter may call back on another thread while await
         * polls them; fromLauncher is boxed, so null means showUpdate never ran.
         */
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
        // System properties are JVM-wide, so this one would otherwise outlast the test.
        System.clearProperty("cyvozo.backend");
        backend.stop();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so tasks posted there can run,
     * then sleeping 20 ms. The final assert evaluates the condition once more, so a condition that
     * turns true right at the deadline still passes; a condition already true returns at once
     * without idling.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Produces a deterministic 150,000-byte package, so the downloaded file can be compared byte
     * for byte; for example, i = 37 gives 259, stored as the byte 3.
     */
    private static byte[] apk() {
        byte[] bytes = new byte[150_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        return bytes;
    }

    @Test
    public void settingsCheckOffersTheReleaseWhoseDownloadIsHandedToTheInstaller() throws Exception {
        byte[] apk = apk();
        // The notes given here are what the prompt is expected to show further down.
        services.publishRelease("9.9.9", "Faster rooms", 1, apk);
        // what the start does before any screen: the contexts, image loading, the login module's routes
        AppContexts.setAppContext(app);
        AppContext.setContext(app);
        // Fresco keeps its setup in static state, which may already exist from an earlier test in
        // the same JVM.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        new LoginModule().onAppAttach(app);
        LoginResultModel login = new LoginResultModel();
        login.uid = 7302;
        login.session = "session-7302";
        // Logs a user in for the check; the logout at the end of the test runs only if every
        // assert before it passes.
        UserManager.getInstance().onLogin(login);

        // the settings, as the app's settings link opens them; their "check version" row
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The router may start the settings screen from the application or from the given
        // activity, so both shadows are checked for the intent.
        UrlRouter.openLink(from, "blive://pname=setting", "hall");
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened == null) {
            opened = shadowOf(from).getNextStartedActivity();
        }
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, opened).setup().get();
        settings.findViewById(R.id.check_version).performClick();

        // the release is offered in the update prompt, with its notes
        Dialog[] prompt = new Dialog[1];
        await(() -> (prompt[0] = ShadowDialog.getLatestDialog()) instanceof VersionUpdateProtocolDialog && prompt[0].isShowing());
        assertEquals("Faster rooms", ((TextView) prompt[0].findViewById(R.id.tv_dialog_content)).getText().toString());
        prompt[0].findViewById(R.id.btn_dialog_right).performClick();
        // Runs the work the click posted to the main looper before the test looks for the started
        // service.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start;
        // Skips any other started services until UpdateService's intent is found; if none is
        // found, start ends null and the assert fails.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && !UpdateService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull("the download did not start", start);
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and its start command is called here.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // Waiting for either 3 or 4 ends the wait on a failed download too, instead of running to
        // the timeout; the success path then expects 1 and 3.
        await(() -> actions.contains(3) || actions.contains(4));

        assertTrue(actions.contains(1));
        assertTrue(actions.contains(3));
        Intent install;
        // Skips any other started activities until InstallPackageActivity's intent is found.
        do {
            install = shadowOf(app).getNextStartedActivity();
        } while (install != null && !InstallPackageActivity.class.getName().equals(install.getComponent().getClassName()));
        assertNotNull(install);
        File file = new File(install.getStringExtra("KEY_APK_PATH"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        UserManager.getInstance().logout();
    }

    @Test
    public void installAllowedOnTheSettingsPageGoesOnToTheInstaller() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "allowed.apk");
        Files.write(file.toPath(), apk());
        InstallPackageActivity install = Robolectric.buildActivity(InstallPackageActivity.class,
                new Intent(app, InstallPackageActivity.class).putExtra("KEY_APK_PATH", file.getPath())).setup().get();
        // without the unknown-sources permission the user is sent to its settings page
        install.onRequestPermissionsResult(1000, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(install).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // he allows it there and goes back, which the page answers as cancelled
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(install).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);

        // Expected here: action 5, no action 4, and the activity finishing.
        assertTrue(actions.contains(5));
        assertFalse(actions.contains(4));
        assertTrue(install.isFinishing());
    }

    /** A release whose package, served under the name, does not match its md5. */
    private UpdateModel damaged(String version, String name, int mode) {
        UpdateModel model = new UpdateModel();
        model.upgrade = new UpdateModel.Upgrade();
        model.upgrade.version = version;
        // The package URL comes from the backend's file store, so the service downloads the same
        // bytes that apk() produces.
        model.upgrade.url = backend.putFile(name, apk());
        model.upgrade.md5 = "00000000000000000000000000000000";
        model.upgrade.mode = mode;
        return model;
    }

    @Test
    public void damagedPackageIsDroppedAndNotInstalled() throws Exception {
        UpdateModel model = damaged("9.9.8", "damaged.apk", 1);

        // The service is started directly with the model in the UPDATE_INFO extra, with no prompt
        // involved.
        Robolectric.buildService(UpdateService.class,
                new Intent(app, UpdateService.class).putExtra("UPDATE_INFO", model)).create().startCommand(0, 1);
        await(() -> actions.contains(3) || actions.contains(4));

        // The damaged case must report 4 without 3 and must start no activity at all, so no
        // installer opens.
        assertTrue(actions.contains(4));
        assertFalse(actions.contains(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void damagedPreDownloadIsDroppedAndTheServiceStops() throws Exception {
        UpdateModel model = damaged("9.9.7", "predown.apk", UpdateModel.MODE_PRE_DOWNLOAD);

        UpdateService service = Robolectric.buildService(UpdateService.class,
                new Intent(app, UpdateService.class).putExtra("UPDATE_INFO", model)).create().startCommand(0, 1).get();
        // Finishes only once the service has stopped itself.
        await(() -> shadowOf(service).isStoppedBySelf());

        // No file whose name starts with predown may remain in the apk directory; list returns
        // null when the directory is missing, which counts as zero files.
        String[] left = new File(CacheDirs.getApkDir()).list((dir, name) -> name.startsWith("predown"));
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void noReleaseOfferedShowsNoPrompt() throws Exception {
        Answer answer = new Answer();
        new AppUpdatePresenter(answer).checkUpdate(app, AppUpdatePresenter.FROM_LAUNCHER);
        // Waits for onComplete; with nothing published, showUpdate is expected never to have run,
        // which leaves model null.
        await(() -> answer.complete);
        assertNull(answer.model);
    }
}
