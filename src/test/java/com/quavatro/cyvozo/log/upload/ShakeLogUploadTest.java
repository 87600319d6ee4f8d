/*
 * Runs the log upload end to end against a local Backend, whose ClientServices records each upload
 * it receives. setUp wires the app's singletons to the test application, starts and installs the
 * backend, and waits until the refreshed public service info holds an UPLOAD_TOKEN address. The
 * first test logs in, opens the settings screen through the link router and feeds fake
 * accelerometer events to the shadow sensor manager. It then checks the recorded upload, the
 * clipboard and the archive left on disk. The second test calls the upload manager directly with a
 * listener, and tearDown resets the shared singletons between tests.
 */
package com.quavatro.cyvozo.log.upload;

import android.content.Intent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.login.LoginModule;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.log.upload.digest.PathUtils;
import com.quavatro.cyvozo.log.upload.manager.IKLogUploadManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import backend.Backend;
import backend.ClientServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shaking the phone on a screen that armed the log upload (the settings) packs the log folders into one archive,
 * asks the back end for an upload address, sends the archive there and puts the address on the
 * clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeLogUploadTest {

    /**
     * Robolectric's application for this test; each test gets a fresh instance.
     */
    private Application app;
    /**
     * Local server that stands in for the back end; its origin() starts every address the tests
     * expect.
     */
    private Backend backend;
    /**
     * Records the uploads the backend receives, read through uploads() in both tests.
     */
    private ClientServices services;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        ResourceUtils.init(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        backend = new Backend().start(0).install();
        services = ClientServices.install(backend);
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);
        ServiceInfoManager.getInstance().refreshServiceInfo();
        // Blocks until the upload address is known, so neither test starts an upload before it can
        // get one.
        await(() -> ServiceInfoManager.getInstance().getServerUrl("UPLOAD_TOKEN") != null);
    }

    @After
    public void tearDown() {
        // The user, the upload manager and the backend property are process-wide, so they are
        // cleared here before the backend goes down.
        UserManager.getInstance().logout();
        IKLogUploadManager.getInstance().release();
        System.clearProperty("cyvozo.backend");
        backend.stop();
    }

    /**
     * Polls for up to 10 s, running main-looper tasks and sleeping 20 ms between checks (about 500
     * polls at most), then fails with "timed out" if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Posted callbacks such as listener calls and clipboard writes only run when the main
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created first so nested paths such as "old/app.log" can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** Four strong pushes 0.1 s apart: well past gravity, over 0.25 s. */
    private static void shake(ShadowSensorManager sensors, Sensor accelerometer) {
        // Timestamps are in nanoseconds, so the events fall at 0, 0.1, 0.2 and 0.3 s; each has a
        // magnitude of sqrt(20²+5²+9²) ≈ 22.5 m/s², more than twice gravity.
        for (int i = 0; i < 4; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setValues(new float[]{20f, 5f, 9f})
                    .setTimestamp(i * 100_000_000L)
                    .build();
            sensors.sendSensorEventToListeners(event);
        }
    }

    @Test
    public void shakeUploadsThePackedLogsAndCopiesTheAddress() throws Exception {
        File logs = new File(app.getFilesDir(), "log");
        // The two files share the name app.log in different folders, which the entry-name checks
        // at the end rely on.
        write(new File(logs, "app.log"), "first line\n");
        write(new File(logs, "old/app.log"), "older line\n");
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // the settings screen, as the app's settings link opens it, arms the upload while it shows
        AppContexts.setAppContext(app);
        AppContext.setContext(app);
        // Fresco may already be up from an earlier test in the same sandbox, and it is set up only
        // once.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        new LoginModule().onAppAttach(app);
        LoginResultModel login = new LoginResultModel();
        login.uid = 42;
        login.session = "session-42";
        // The settings screen is opened as a logged-in user with uid 42.
        UserManager.getInstance().onLogin(login);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.openLink(from, "blive://pname=setting", "hall");
        // The router may start the screen from the application or from the activity, so both
        // shadows are checked for the started intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened == null) {
            opened = shadowOf(from).getNextStartedActivity();
        }
        // Setting up the screen from the routed intent is the step that arms the upload; the shake
        // comes after it.
        Robolectric.buildActivity(UserSettingActivity.class, opened).setup();
        shake(sensors, accelerometer);
        // Waits for an upload that carries a body, not just for any recorded request.
        await(() -> !services.uploads().isEmpty() && services.uploads().get(0).bodyChars > 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        await(clipboard::hasPrimaryClip);

        ClientServices.Upload upload = services.uploads().get(0);
        // Shake uploads are filed under the "yinpao/" task prefix. The direct upload in the second
        // test uses its own tag as the prefix.
        assertTrue(upload.task, upload.task.startsWith("yinpao/"));
        assertEquals("log", upload.type);
        // 24 characters is the length of a 16-byte digest in padded Base64; hex would give 32.
        assertEquals(24, upload.md5.length());
        File zip = new File(PathUtils.getDirPath(app), "uploadTemp.zip");
        // The archive stays at uploadTemp.zip after sending, and its size must match the recorded
        // upload length.
        assertEquals(zip.length(), upload.length);
        // The clipboard holds the address the backend returned for this upload, built on the
        // backend's own origin.
        assertEquals(backend.origin() + "/api/upload/file?id=0",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // one entry a file, numbered so that files of the same name stay apart
        List<String> names = new ArrayList<>();
        try (ZipFile archive = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(archive.entries())) {
                names.add(entry.getName());
            }
        }
        // Sorting keeps the check independent of the order in which the folders were packed.
        Collections.sort(names);
        assertEquals(2, names.size());
        assertTrue(names.get(0).matches("1_app\\.log"));
        assertTrue(names.get(1).matches("2_app\\.log"));
    }

    /**
     * Skips the settings screen and the shake: the manager is driven directly, and the address
     * comes back through the callback instead of the clipboard.
     */
    @Test
    public void uploadWithoutArmingReportsTheAddressToItsListener() throws Exception {
        File logs = new File(app.getFilesDir(), "log2");
        write(new File(logs, "x.log"), "line\n");
        final List<String> done = new ArrayList<>();

        IKLogUploadManager.getInstance().upload(app, "room", "7",
                new ArrayList<>(Collections.singletonList(logs.getAbsolutePath())), done::add);
        // Waits until the listener has run, which happens on the main looper that await keeps
        // idling.
        await(() -> !done.isEmpty());

        assertEquals(backend.origin() + "/api/upload/file?id=0", done.get(0));
        // The first argument ("room") becomes the task prefix.
        assertTrue(services.uploads().get(0).task.startsWith("room/"));
    }
}
