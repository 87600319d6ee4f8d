/*
 * Starts the network check screen the way the app does and checks what it shows and saves. The
 * launcher, called from an ordinary activity, records an intent carrying a config with a single
 * ping target and a single ping. The intent is then used to build CheckNetworkActivity. Once
 * built, the result text is filled, the diagnosis flag is set and the copy button is enabled. The
 * saved report file is polled until it has content, and it must begin with the text on screen.
 */
package com.quavatro.cyvozo.network;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.network.diagnose.R;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;
import com.quavatro.cyvozo.network.diagnose.launcher.NetworkDiagnoseLauncher;
import com.quavatro.cyvozo.network.diagnose.ui.CheckNetworkActivity;
import com.quavatro.cyvozo.network.diagnose.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network check screen, opened by its launcher with a config, logs the device and the network
 * and shows the result. The inspector's native library is absent on this host (Robolectric
 * instruments com.wellara.inkenetinspector), so the check ends in its error report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckNetworkActivityTest {

    @Test
    public void theLaunchedScreenLogsTheDeviceAndShowsTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both the application and the app context are set before the launcher or the activity
        // runs, since code under test reads them through AppContexts.
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        NetworkDiagnoseConfig config = new NetworkDiagnoseConfig();
        // One target pinged once keeps the diagnosis short enough to finish while the activity is
        // being set up.
        config.ping_list = Collections.singletonList("127.0.0.1");
        config.ping_times = 1;
        // The settings screen starts the check from its own activity.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        new NetworkDiagnoseLauncher().start(settings, config);
        // Under Robolectric the start is only recorded, so the intent the launcher built, config
        // included, is taken from the settings activity's shadow.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertNotNull(started);

        // Building the activity from that very intent is what hands it the config; setup() drives
        // it through create, start and resume.
        CheckNetworkActivity activity = Robolectric.buildActivity(CheckNetworkActivity.class, started).setup().get();
        TextView result = activity.findViewById(R.id.check_result);
        Button copy = activity.findViewById(R.id.copy_checkinfo);

        assertFalse(result.getText().toString().trim().isEmpty());
        assertTrue(activity.diagnosisDone);
        assertTrue(copy.isEnabled());
        File report = new File(app.getFilesDir(), NetworkUtils.REPORT_FILE);
        // The report is written after the screen is filled, possibly off the main thread, so the
        // file is polled for up to five seconds while main-looper work is drained.
        long end = System.currentTimeMillis() + 5000;
        while (report.length() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        String saved = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // The saved text is passed as the assertion message, so a failure prints what was written;
        // the file may hold more after the displayed result.
        assertTrue(saved, saved.startsWith(result.getText().toString()));
    }
}
