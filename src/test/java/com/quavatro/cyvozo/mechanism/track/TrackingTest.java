/*
 * Tests of event tracking. A Tracker wraps each record object into TrackData and hands it to an
 * uploader in batches, and a failed batch is carried into the next upload. Every generated record
 * class must carry the Track annotation, and the upload body must be gzipped JSON. A record sent
 * through Trackers must reach a local Backend. The unit tests use RecordingUploader in place of a
 * network uploader. The last test starts a Backend and polls its Tracks list while running the
 * main looper.
 */
package com.quavatro.cyvozo.mechanism.track;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.mechanism.helper.BytesEncoder;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveView;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareClick;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.inke.base.track.Track;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataFactory;
import com.quavatro.inke.base.track.TrackListSerializer;
import com.quavatro.inke.base.track.TrackUploader;
import com.quavatro.inke.base.track.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import backend.Backend;
import backend.Tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingTest {

    /** Keeps every batch it is handed, with the callbacks that tell the buffer how it went. */
    private static class RecordingUploader implements TrackUploader {
        /**
         * Each list is copied as it is handed over, so later changes to the tracker's buffer
         * cannot alter what was recorded.
         */
        final List<List<TrackData>> batches = new ArrayList<>();
        final List<Runnable> failures = new ArrayList<>();

        @Override
        public void upload(List<TrackData> trackDataList, Runnable successCallback, Runnable errorCallback) {
            batches.add(new ArrayList<>(trackDataList));
            // Only the error callback is kept, so tests can run it to simulate a failed upload.
            // The success callback is never run.
            failures.add(errorCallback);
        }
    }

    @Before
    public void setUp() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    private static Tracker newTracker(RecordingUploader uploader) {
        // Uses a one-minute value and the suppliers from Trackers. In these tests track() still
        // hands a batch to the uploader at once, despite the one-minute value.
        return new Tracker(TimeUnit.MINUTES.toMillis(1), uploader, new TrackDataFactory(
                Trackers.pathSupplier, Trackers.uidSupplier, Trackers.logIdSupplier, Trackers.chkSupplier));
    }

    @Test
    public void aRecordIsWrappedWithItsEventAndUploaded() {
        RecordingUploader uploader = new RecordingUploader();
        Tracker tracker = newTracker(uploader);
        TrackLiveView view = new TrackLiveView();
        view.live_id = "42";

        // The record object itself becomes data.info (the same instance). eventId ends with
        // live_view, type is "action", and a time is filled in.
        tracker.track(view);

        assertEquals(1, uploader.batches.size());
        TrackData data = uploader.batches.get(0).get(0);
        assertSame(view, data.info);
        assertTrue(data.eventId.endsWith("live_view"));
        assertEquals("action", data.type);
        assertNotNull(data.when);
        // Serializing the batch writes the fields of info as JSON, so live_id appears as the
        // string "42".
        assertTrue(TrackListSerializer.serialize(uploader.batches.get(0)).contains("\"live_id\":\"42\""));
    }

    @Test
    public void aFailedUploadKeepsTheRecordsForTheNextOne() {
        RecordingUploader uploader = new RecordingUploader();
        Tracker tracker = newTracker(uploader);
        tracker.track(new TrackLiveView());

        // Running the error callback of the first batch keeps its record. The next track therefore
        // sends both records in order: the old TrackLiveView, then the new TrackShareClick.
        uploader.failures.get(0).run();
        tracker.track(new TrackShareClick());

        assertEquals(2, uploader.batches.size());
        assertEquals(2, uploader.batches.get(1).size());
        assertTrue(uploader.batches.get(1).get(0).info instanceof TrackLiveView);
        assertTrue(uploader.batches.get(1).get(1).info instanceof TrackShareClick);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anObjectWithoutTrackIsRefused() {
        // A plain Object carries no Track annotation, and tracking it throws
        // IllegalArgumentException.
        newTracker(new RecordingUploader()).track(new Object());
    }

    @Test
    public void everyRecordNamesItsEventAndType() throws Exception {
        // Lists the compiled classes next to the class file of TrackLiveView. This only works when
        // classes load from a directory, because a URI inside a jar cannot become a File.
        File dir = new File(TrackLiveView.class.getResource("TrackLiveView.class").toURI()).getParentFile();
        int records = 0;
        for (String name : dir.list()) {
            // Skips nested and anonymous classes (a $ in the name) and any name not starting with
            // Track. Each class that remains must carry Track with a non-empty eventId and a type.
            if (!name.endsWith(".class") || name.contains("$") || !name.startsWith("Track")) {
                continue;
            }
            Class<?> record = Class.forName(TrackLiveView.class.getPackage().getName() + "." + name.replace(".class", ""));
            Track track = record.getAnnotation(Track.class);
            assertNotNull(record.getName(), track);
            assertFalse(record.getName(), track.eventId().isEmpty());
            assertNotNull(record.getName(), track.type());
            records++;
        }
        // More than 200 records are expected, which also catches a scan that found nothing.
        assertTrue(records > 200);
    }

    @Test
    public void theUploadBodyIsTheSerializedListGzipped() throws IOException {
        TrackData data = new TrackData();
        data.eventId = "live_view";
        data.info = new TrackLiveView();
        String json = TrackListSerializer.serialize(Collections.singletonList(data));

        // The encoded bytes must read back through GZIPInputStream as exactly the same JSON text.
        byte[] body = BytesEncoder.encode(json.getBytes("UTF-8"));

        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        assertEquals(json, out.toString("UTF-8"));
    }

    @Test
    public void aRecordTrackedByTheAppReachesTheBackEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both AppContexts fields are pointed at the test application before the back end and
        // Trackers are used.
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        // The finally block clears the cyvozo.backend property, stops the back end and resets the
        // service info, so later tests start without this back end.
        Backend backend = new Backend().start(0).install();
        try {
            Tracks tracks = Tracks.install(backend);
            // The service info is reset and the CLIENT_LOG_UPLOAD entry is fetched through
            // MainLooperAwait before anything is tracked.
            ServiceInfoState.reset();
            MainLooperAwait.fetchServiceInfo("CLIENT_LOG_UPLOAD");
            TrackLiveView view = new TrackLiveView();
            view.live_id = "77";

            Trackers.sendTrackData(view);

            // Polls for up to ten seconds, running the main looper each round so posted work goes
            // ahead. The back end stores md_eid and md_einfo for each record.
            long end = System.currentTimeMillis() + 10000;
            while (tracks.records().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, tracks.records().size());
            JsonObject record = tracks.records().get(0);
            assertTrue(record.get("md_eid").getAsString().endsWith("live_view"));
            assertEquals("77", record.getAsJsonObject("md_einfo").get("live_id").getAsString());
        } finally {
            System.clearProperty("cyvozo.backend");
            backend.stop();
            ServiceInfoState.reset();
        }
    }
}
