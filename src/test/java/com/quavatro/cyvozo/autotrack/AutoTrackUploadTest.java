/*
 * Runs a JDK HttpServer on a free loopback port as both the auto-track config endpoint and the
 * upload endpoint, points AutoTrackManager at it, and checks what arrives. The config handler
 * answers every request with a path list matching names that end in Activity. The upload handler
 * parses each body as a JSON array and collects its objects into uploaded, unless uploadAnswer is
 * non-zero, in which case that code is returned as dm_error and nothing is stored. awaitUpload
 * polls the collected events for one md_eid.
 */
package com.quavatro.cyvozo.autotrack;

import android.app.Application;

import com.quavatro.cyvozo.autotrack.track.Trackers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Auto-track: what the app records reaches the upload url; what fails to go out waits and goes out
 * with the next retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoTrackUploadTest {

    /** A custom event of the page. */
    public static class TrackShare {
        /**
         * The field name becomes a key of the uploaded event, as the first test asserts with
         * share_to.
         */
        public String share_to;
    }

    private HttpServer server;

    /**
     * Filled on the server's handler threads and read on the test thread, which is why a
     * CopyOnWriteArrayList is used.
     */
    private final List<JSONObject> uploaded = new CopyOnWriteArrayList<>();

    /**
     * At 0 uploads are accepted and stored; any other value is sent back as dm_error and the body
     * is dropped.
     */
    private volatile int uploadAnswer = 0;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which initAutoTrack reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "{\"dm_error\":0,\"paths\":[\".*Activity\"]}");
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                int code = uploadAnswer;
                // A body that does not parse turns the answer into 500; objects added before a
                // failing element stay in uploaded.
                if (code == 0) {
                    try {
                        JSONArray batch = new JSONArray(body);
                        for (int i = 0; i < batch.length(); i++) {
                            uploaded.add(batch.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        code = 500;
                    }
                }
                answer(exchange, "{\"dm_error\":" + code + "}");
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until the stream reports its end with -1, then decodes the collected bytes as
        // UTF-8.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The HTTP status is always 200 and the length is set from the encoded bytes; the app sees
        // success or failure only through dm_error.
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void initAutoTrack() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AutoTrackConfig config = new AutoTrackConfig();
        config.appid = "cyvozo";
        config.uid = "1001";
        config.biz = "live";
        config.uploadUrl = base + "/upload";
        config.configUrl = base + "/config";
        config.retryInterval = 3600;
        AutoTrackManager.getInstance().initAutoTrack(RuntimeEnvironment.getApplication(), config);
    }

    private JSONObject awaitUpload(String mdEid) throws Exception {
        // Rescans every collected event every 50 ms for up to 10 seconds and returns the first
        // match; on timeout the error lists everything uploaded so far.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (JSONObject event : uploaded) {
                if (mdEid.equals(event.optString("md_eid"))) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no upload of " + mdEid + " in " + uploaded);
    }

    @Test
    public void aRecordedEventReachesTheUploadWithTheAppsAtoms() throws Exception {
        initAutoTrack();
        TrackShare share = new TrackShare();
        share.share_to = "wechat";

        AutoTrackManager.getInstance().sendTrackData(share, "live_share", AutoTrackConstants.LOG_TYPE_ACTION);

        JSONObject event = awaitUpload("live_share");
        assertEquals("wechat", event.getString("share_to"));
        assertEquals(AutoTrackConstants.LOG_TYPE_ACTION, event.getString("log_type"));
        assertEquals("1001", event.getString("uid"));
        JSONObject beat = awaitUpload("live_" + AutoTrackConstants.MD_EID_HEART_BEAT);
        assertTrue(beat.getString("time").length() > 0);
    }

    @Test
    public void aRefusedUploadWaitsAndGoesOutWithTheRetry() throws Exception {
        initAutoTrack();
        // Set before the event is sent, so the first attempt is refused and the data stays
        // pending.
        uploadAnswer = 1;
        TrackShare share = new TrackShare();
        share.share_to = "qq";

        AutoTrackManager.getInstance().sendTrackData(share, "live_share_retry", AutoTrackConstants.LOG_TYPE_ACTION);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits until Trackers reports pending data, which shows the refused batch was kept.
        while (Trackers.pendingCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(Trackers.pendingCount() > 0);

        // Uploads are accepted again before the retry is triggered by hand, so this retry goes
        // through.
        uploadAnswer = 0;
        Trackers.sendFailedAutoTrackData();

        assertEquals("qq", awaitUpload("live_share_retry").getString("share_to"));
    }
}
