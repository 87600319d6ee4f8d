/*
 * Persists download records in the private preferences file FILE, one JSON string per task key.
 * replace writes a record's URL, paths, lengths, progress and state. getAll reads every entry back
 * into a DownloadInfo and attaches a new GetRequest for its URL. Both methods are synchronized on
 * the enum's single instance, so within one process a read and a write don't interleave. update
 * only calls replace. Speed, task and listener are never written, so records loaded back lack
 * them.
 */
package com.quavatro.cyvozo.network.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.network.http.request.GetRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the downloads across runs, one record a task key, in the app's preferences.
 */
public enum DownloadDBManager {
    INSTANCE;

    private static final String FILE = "network_downloads";

    /**
     * Looks up the preferences file through the context held by OkHttpClientHolder on every call
     * instead of caching it.
     */
    private SharedPreferences preferences() {
        return OkHttpClientHolder.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Every stored download, each with a new GET request for its URL.
     */
    public synchronized List<DownloadInfo> getAll() {
        List<DownloadInfo> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            try {
                // String.valueOf also turns a non-string value into text; missing keys then read
                // as "" or 0 through the opt getters.
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                DownloadInfo info = new DownloadInfo();
                info.setUrl(json.optString("url"));
                info.setTaskKey(entry.getKey());
                info.setFileName(json.optString("fileName"));
                info.setTargetFolder(json.optString("targetFolder"));
                info.setTargetPath(json.optString("targetPath"));
                info.setTotalLength(json.optLong("totalLength"));
                info.setDownloadLength(json.optLong("downloadLength"));
                info.setProgress((float) json.optDouble("progress", 0));
                info.setState(json.optInt("state"));
                info.setRequest(new GetRequest(info.getUrl()));
                result.add(info);
            } catch (JSONException e) {
                // An entry that isn't JSON is deleted, so later calls no longer meet it.
                preferences().edit().remove(entry.getKey()).apply();
            }
        }
        return result;
    }

    public synchronized void replace(DownloadInfo info) {
        // With no task key there is no preference key to store under, so nothing is saved.
        if (info.getTaskKey() == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("url", info.getUrl());
            json.put("fileName", info.getFileName());
            json.put("targetFolder", info.getTargetFolder());
            json.put("targetPath", info.getTargetPath());
            json.put("totalLength", info.getTotalLength());
            json.put("downloadLength", info.getDownloadLength());
            json.put("progress", (double) info.getProgress());
            json.put("state", info.getState());
        } catch (JSONException e) {
            // JSONObject.put throws for a non-finite double, so a progress of NaN or infinity ends
            // here.
            throw new IllegalStateException(e);
        }
        preferences().edit().putString(info.getTaskKey(), json.toString()).apply();
    }

    public void update(DownloadInfo info) {
        replace(info);
    }
}
