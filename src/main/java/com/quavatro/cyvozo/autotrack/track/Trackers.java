/*
 * Builds analytics event records as JSON and posts them in batches to the upload URL, holding
 * undelivered events in a queue that is stored as one JSON string in shared preferences.
 * sendAutoTrackData builds a record and either uploads it or appends it to the queue. upload signs
 * the URL and, when the URL is unset, the call fails or dm_error is not 0, requeue puts the batch
 * back. sendFailedAutoTrackData takes the whole queue under LOCK and uploads it. init must run
 * first, or the queue is never loaded from or written to preferences.
 */
package com.quavatro.cyvozo.autotrack.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.autotrack.AutoTrackConstants;
import com.quavatro.cyvozo.autotrack.model.AutoTrackRequest;
import com.quavatro.cyvozo.autotrack.model.AutoTrackResponse;
import com.quavatro.cyvozo.autotrack.network.NetworkManager;
import com.quavatro.cyvozo.autotrack.sign.RequestSigner;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends auto-track events to the upload url. An event is one JSON object: the atom fields of
 * TrackAtomManager, md_eid, log_type and the event's own fields. Real-time events go out at once;
 * the others, and those whose upload failed, wait in a queue (kept in preferences) that
 * sendFailedAutoTrackData sends in one batch.
 */
public class Trackers {

    /**
     * Called by getAutoTrackConfig only for a non-null reply whose dm_error is 0.
     */
    public interface AutoTrackConfigChangeListener {
        void onConfigChange(List<String> paths);
    }

    /** What the config url answers: the patterns of the pages and views to track. */
    public static class ConfigEntity {
        public int dm_error;
        public List<String> paths;
    }

    /** What the upload url answers. */
    public static class UploadEntity {
        /**
         * Starts at -1 so that, unless the reply sets it to 0, onSuccess treats the upload as
         * failed and requeues the batch.
         */
        public int dm_error = -1;
    }

    private static final String PREFS = "auto_track_pending";

    private static final String KEY_PENDING = "pending";

    private static final Object LOCK = new Object();

    private static final Gson GSON = new Gson();

    /**
     * Null until init runs; until then save writes nothing and queued events live only in memory.
     */
    private static SharedPreferences sPrefs;

    /**
     * Guarded by LOCK and replaced rather than cleared, so a batch taken out can be uploaded
     * outside the lock.
     */
    private static JSONArray sPending = new JSONArray();

    public static void init(Context context) {
        synchronized (LOCK) {
            sPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            try {
                // Replaces the in-memory queue with the saved one, so events queued before init
                // are lost. A corrupt saved string gives an empty queue.
                sPending = new JSONArray(sPrefs.getString(KEY_PENDING, "[]"));
            } catch (JSONException e) {
                sPending = new JSONArray();
            }
        }
    }

    public static void sendAutoTrackData(Object model, String mdEid, String logType) {
        // Defaults to sending at once.
        sendAutoTrackData(model, mdEid, logType, true);
    }

    public static void sendAutoTrackData(Object model, String mdEid, String logType, boolean realTime) {
        JSONObject record = buildRecord(model, mdEid, logType);
        if (record == null) {
            return;
        }
        // A single record is wrapped in an array so it has the same form as a queued batch.
        JSONArray batch = new JSONArray();
        batch.put(record);
        if (realTime) {
            upload(batch);
        } else {
            requeue(batch);
        }
    }

    /**
     * Sends every waiting event in one batch; on failure they wait again.
     */
    public static void sendFailedAutoTrackData() {
        JSONArray batch;
        synchronized (LOCK) {
            if (sPending.length() == 0) {
                return;
            }
            // Events queued while this batch is in flight go to the new array. If the upload
            // fails, this batch is appended after them: with [a, b] taken and c queued meanwhile,
            // a failure leaves [c, a, b].
            batch = sPending;
            sPending = new JSONArray();
            save();
        }
        upload(batch);
    }

    /** Events waiting to be sent. */
    public static int pendingCount() {
        synchronized (LOCK) {
            return sPending.length();
        }
    }

    public static void getAutoTrackConfig(final AutoTrackConfigChangeListener listener) {
        // Without a config URL the listener is never called.
        if (TextUtils.isEmpty(AutoTrackConstants.AUTO_TRACK_CONFIG_URL)) {
            AutoTrackLogger.e("config url need to init");
            return;
        }
        AutoTrackRequest request = new AutoTrackRequest();
        request.reqType = NetworkManager.REQ_TYPE.GET;
        request.reqUrl = AutoTrackConstants.AUTO_TRACK_CONFIG_URL;
        NetworkManager.getInstance().getAsyncHttp(request, new AutoTrackResponse<>(ConfigEntity.class),
                new NetworkManager.AutoTrackCallback<ConfigEntity>() {
                    @Override
                    public void onSuccess(ConfigEntity result) {
                        if (result != null && result.dm_error == 0 && listener != null) {
                            listener.onConfigChange(result.paths);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        AutoTrackLogger.e("get config failed " + errorCode);
                    }
                });
    }

    private static JSONObject buildRecord(Object model, String mdEid, String logType) {
        try {
            JSONObject record = new JSONObject();
            // Atom fields go in first, then md_eid and log_type, then the model's fields. A later
            // put overwrites a key of the same name, so a model field called md_eid replaces the
            // argument.
            for (Map.Entry<String, String> entry : TrackAtomManager.getInstance().getAtomMap().entrySet()) {
                record.put(entry.getKey(), entry.getValue());
            }
            record.put("md_eid", mdEid);
            record.put("log_type", logType);
            if (model != null) {
                // A model that Gson serialises to something other than an object, such as a
                // string, makes this constructor throw. The record is then null and the event is
                // dropped.
                JSONObject fields = new JSONObject(GSON.toJson(model));
                JSONArray names = fields.names();
                // names() is null when the model serialises to an empty object.
                for (int i = 0; names != null && i < names.length(); i++) {
                    String name = names.getString(i);
                    record.put(name, fields.get(name));
                }
            }
            return record;
        } catch (JSONException e) {
            AutoTrackLogger.e(e.toString());
            return null;
        }
    }

    private static void upload(final JSONArray batch) {
        if (TextUtils.isEmpty(AutoTrackConstants.AUTO_TRACK_UPLOAD_URL)) {
            AutoTrackLogger.e("upload url need to init");
            requeue(batch);
            return;
        }
        long now = System.currentTimeMillis();
        // timeSpan is in seconds, while ts in the URL is in milliseconds: now = 12345678 gives
        // timeSpan "12345" and ts=12345678.
        String timeSpan = String.valueOf(now / 1000);
        String path = android.net.Uri.parse(AutoTrackConstants.AUTO_TRACK_UPLOAD_URL).getPath();
        String sign = RequestSigner.computeSign(now, path, timeSpan);
        // Uses "&" when the upload URL already has a query string, otherwise "?".
        String url = AutoTrackConstants.AUTO_TRACK_UPLOAD_URL
                + (AutoTrackConstants.AUTO_TRACK_UPLOAD_URL.contains("?") ? "&" : "?")
                + "ts=" + now + "&sign=" + sign;

        AutoTrackRequest request = new AutoTrackRequest();
        request.reqType = NetworkManager.REQ_TYPE.POST;
        request.buildType = NetworkManager.BUILD_TYPE.BYTE;
        request.reqUrl = url;
        Map<String, Object> body = new HashMap<>();
        // The batch travels as the UTF-8 bytes of its JSON array text.
        body.put("body", batch.toString().getBytes(Charset.forName("UTF-8")));
        request.extInfo = body;
        NetworkManager.getInstance().postAsyncHttp(request, new AutoTrackResponse<>(UploadEntity.class),
                new NetworkManager.AutoTrackCallback<UploadEntity>() {
                    @Override
                    public void onSuccess(UploadEntity result) {
                        // A reply with dm_error 0 is the only outcome that discards the batch.
                        // Every other result puts it back in the queue.
                        if (result == null || result.dm_error != 0) {
                            requeue(batch);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        requeue(batch);
                    }
                });
    }

    /**
     * Appends to the end of the queue and persists the whole queue while still holding LOCK.
     */
    private static void requeue(JSONArray batch) {
        synchronized (LOCK) {
            for (int i = 0; i < batch.length(); i++) {
                sPending.put(batch.opt(i));
            }
            save();
        }
    }

    /**
     * Runs only while LOCK is held by its callers, so the stored string matches the queue at that
     * moment; apply writes asynchronously.
     */
    private static void save() {
        if (sPrefs != null) {
            sPrefs.edit().putString(KEY_PENDING, sPending.toString()).apply();
        }
    }
}
