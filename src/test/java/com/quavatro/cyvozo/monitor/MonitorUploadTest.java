/*
 * Robolectric tests of the monitor pipeline. When the config from a local Backend turns the
 * storage monitor on, its record must reach the upload, and a paused activity must close its own
 * page record even after a popup has opened one. setUp shadows the app's storage stats, starts the
 * back end, installs its Tracks list and fetches the CLIENT_LOG_UPLOAD service info. tearDown
 * undoes the back end and the service state.
 */
package com.quavatro.cyvozo.monitor;

import android.app.Activity;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.monitor.biz.behavior.AutoClickInterceptor;
import com.quavatro.cyvozo.monitor.biz.behavior.BehaviorInfoManager;
import com.quavatro.cyvozo.monitor.biz.behavior.TrackIntegrator;
import com.quavatro.cyvozo.monitor.model.behavior.BehaviorModel;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;
import backend.Tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monitor as the start runs it (MonitorComponent): it asks the back end for its config, the
 * monitors that the config turns on record, and what they record reaches the tracking upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorUploadTest {

    private Backend backend;

    private Tracks tracks;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        // What the device reports for the app's own storage (the storage monitor asks for it).
        StorageStats stats = new StorageStats();
        // The stats are registered under UUID_DEFAULT for this package and user. The test later
        // reads app_data_size back as "2048", the dataBytes value.
        stats.codeBytes = 4096;
        stats.dataBytes = 2048;
        stats.cacheBytes = 1024;
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, app.getPackageName(), Process.myUserHandle(), stats);
        // Started before Tracks.install and the service info fetch, both of which go through this
        // back end.
        backend = new Backend().start(0).install();
        tracks = Tracks.install(backend);
        ServiceInfoState.reset();
        MainLooperAwait.fetchServiceInfo("CLIENT_LOG_UPLOAD");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the property and resets the service info, so the next test starts with neither.
        System.clearProperty("cyvozo.backend");
        backend.stop();
        ServiceInfoState.reset();
    }

    /**
     * Polls for up to 30 seconds, running the main looper each round. It returns the first record
     * whose md_eid ends with eventId, or null when time runs out.
     */
    private JsonObject awaitRecord(String eventId) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject record : tracks.records()) {
                if (record.get("md_eid").getAsString().endsWith(eventId)) {
                    return record;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theStorageMonitorTheConfigTurnsOnReachesTheUpload() throws Exception {
        // The config turns on only the storage monitor, with zero delay and zero period. It is set
        // before MonitorComponent starts and asks the back end for it.
        backend.setAppConfig("monitor_config_android", "{\"config\":[{\"biz\":\"storage\",\"switch_status\":1,"
                + "\"upload_limit\":3,\"expire\":7,\"delay\":0,\"period\":0}],\"blacklist\":[]}");

        new MonitorComponent().onAppCreate(RuntimeEnvironment.getApplication());

        JsonObject record = awaitRecord("moni_storage_in");
        assertNotNull(record);
        JsonObject info = record.getAsJsonObject("md_einfo");
        // The storage record carries total and available, plus the app's data size taken from the
        // stats set in setUp.
        assertTrue(info.has("total"));
        assertTrue(info.has("available"));
        assertEquals("2048", info.get("app_data_size").getAsString());
    }

    @Test
    public void aPageThatEndsAfterAPopupStartedEndsItsOwnRecord() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the monitor without the config round trip; this test only looks at the behaviour
        // models kept in memory.
        MonitorManager.getInstance().initMonitor(app);
        Activity page = Robolectric.buildActivity(Activity.class).get();
        // Opens a page record for the activity. The popup view then opens a second record while
        // the first is still open.
        TrackIntegrator.getInstance().createActivity(page);
        // A popup window's view starts a page of its own while the activity is still shown.
        new AutoClickInterceptor().trackWindowManagerView(new View(app));
        // Pausing must end the activity's own record, which is second to last. The popup's record,
        // the last, keeps endTime 0.
        TrackIntegrator.getInstance().pauseActivity(page);

        List<BehaviorModel> models = BehaviorInfoManager.getInstance().getBehaviorModels();
        BehaviorModel activityModel = models.get(models.size() - 2);
        BehaviorModel popupModel = models.get(models.size() - 1);
        // pageName is "Activity" for a plain Activity.
        assertEquals("Activity", activityModel.pageModel.pageName);
        assertTrue(activityModel.pageModel.endTime > 0);
        assertEquals(0, popupModel.pageModel.endTime);
    }
}
