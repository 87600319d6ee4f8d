/*
 * Loads the China region model from the app's china.json asset, parses it as JSON and keeps it in
 * a static cache for later calls. The blocking loader checks the cache, reads the asset into a
 * string, parses it and then stores the result. The async variant runs that same loader on a Bolts
 * background thread and hands back a Task.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity;

import android.content.Context;
import android.support.annotation.WorkerThread;

import bolts.Task;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.concurrent.Callable;

public class ChinaModelLoader {

    private static final Object lock = new Object();
    /**
     * Stays null until a parse returns a model, so a null parse result makes the next call read
     * the asset again.
     */
    private static volatile ChinaModel cachedChinaModel = null;

    /**
     * Reads the stream in 2048-char chunks until read returns -1, using the platform default
     * charset, and closes the reader even when reading fails.
     */
    private static String readStream(InputStream config) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(config));
            char[] buffer = new char[2048];
            StringWriter writer = new StringWriter(buffer.length);
            while (true) {
                int len = reader.read(buffer);
                if (len == -1) {
                    break;
                }
                writer.write(buffer, 0, len);
            }

            return writer.toString();
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    @WorkerThread
    public static ChinaModel loadChinaModel() throws IOException {
        // The lock covers only this check, so two early callers can both read and parse the asset,
        // and the later assignment replaces the cache.
        synchronized (lock) {
            if (cachedChinaModel != null) {
                return cachedChinaModel;
            }
        }

        Context context = ResourceUtils.getAppContext();
        InputStream chinaConfig = context.getAssets().open("china.json");

        String configInJson = readStream(chinaConfig);
        ChinaModel chinaModel = JsonUtils.fromJson(configInJson, ChinaModel.class);

        synchronized (lock) {
            cachedChinaModel = chinaModel;
        }

        return chinaModel;
    }

    /**
     * Any exception from the load is held by the returned Task instead of being thrown to the
     * caller.
     */
    public static Task<ChinaModel> loadChinaModelAsync() {
        return Task.callInBackground(new Callable<ChinaModel>() {
            @Override
            public ChinaModel call() throws Exception {
                return loadChinaModel();
            }
        });
    }
}
