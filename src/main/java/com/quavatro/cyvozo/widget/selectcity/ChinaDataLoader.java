/*
 * Loads province and city data from the china.json asset, parses it into a ChinaModel and caches
 * it in a static field for later calls. load() does blocking asset I/O and JSON parsing, so it is
 * meant for a worker thread. loadAsync() wraps it in a Bolts background Task.
 */
package com.quavatro.cyvozo.widget.selectcity;

import android.support.annotation.WorkerThread;

import bolts.Task;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.concurrent.Callable;

/**
 * 从assets中的china.json加载省市数据并缓存
 */

public class ChinaDataLoader {
    private static final Object LOCK = new Object();
    /**
     * This field stays null until a load stores a model; volatile plus the lock make the stored
     * model visible to other threads.
     */
    private static volatile ChinaModel cachedChinaModel = null;

    /**
     * Reads the whole stream as text in 2048-char chunks, using the platform default charset, and
     * closes the reader through IoUtils even when reading throws.
     */
    private static String readStream(InputStream config) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(config));
            char[] buf = new char[2048];
            StringWriter stringWriter = new StringWriter(buf.length);
            int len;
            while ((len = bufferedReader.read(buf)) != -1) {
                stringWriter.write(buf, 0, len);
            }
            String configInJson = stringWriter.toString();
            return configInJson;
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }
    }


    @WorkerThread
    public static ChinaModel load() throws IOException {
        // The lock covers only the cache check and the store, not the read. Two concurrent first
        // calls may therefore both parse the file, and the later store replaces the earlier one.
        synchronized (LOCK) {
            if (cachedChinaModel != null) {
                return cachedChinaModel;
            }
        }
        // An IOException from opening or reading reaches the caller and leaves the cache unset, so
        // the next call tries again.
        InputStream chinaConfig = ResourceUtils.getContext().getAssets().open("china.json");
        String configInJson = readStream(chinaConfig);
        ChinaModel chinaModel = JsonUtils.fromJson(configInJson, ChinaModel.class);
        synchronized (LOCK) {
            cachedChinaModel = chinaModel;
        }
        return chinaModel;
    }

    /**
     * An exception from load() comes back as the Task's fault rather than being thrown to the
     * caller.
     */
    public static Task<ChinaModel> loadAsync() {
        return Task.callInBackground(new Callable<ChinaModel>() {
            @Override
            public ChinaModel call() throws Exception {
                return load();
            }
        });
    }
}
