/*
 * Loads the province and city model from the bundled "china.json" asset once, then serves it from
 * a static cache. getChinaModel checks the cache under LOCK, reads the whole asset into a string
 * with readStream, parses it with SafeJsonUtils and stores the result under LOCK again. The lock
 * is not held while reading, so two first callers can each parse the file, and the later
 * assignment is the one kept. It does asset I/O and is meant for a worker thread.
 */
package com.quavatro.cyvozo.widget.selectcity;

import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class ChinaModelLoader {

    private final static Object LOCK = new Object();

    /**
     * Null until a load succeeds; a load that throws leaves it null, so the next call tries again.
     */
    private static volatile ChinaModel cachedChinaModel = null;

    @WorkerThread
    public static ChinaModel getChinaModel() throws IOException {
        synchronized (LOCK) {
            if (cachedChinaModel != null) {
                return cachedChinaModel;
            }
        }

        // An IOException from opening or reading the asset reaches the caller and nothing is
        // cached.
        InputStream chinaConfig = AppContexts.getResources2().getAssets().open("china.json");
        String configInJson = readStream(chinaConfig);
        ChinaModel chinaModel = SafeJsonUtils.fromJson(configInJson, ChinaModel.class);

        synchronized (LOCK) {
            cachedChinaModel = chinaModel;
        }

        return chinaModel;
    }

    private static String readStream(InputStream config) throws IOException {
        BufferedReader reader = null;
        try {
            // No charset is given, so the platform default charset decodes the asset.
            reader = new BufferedReader(new InputStreamReader(config));
            // Reads up to 2048 chars per call; the writer starts at that capacity and grows as
            // needed.
            char[] buffer = new char[2048];
            StringWriter writer = new StringWriter(buffer.length);
            int len = 0;
            while ((len = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, len);
            }
            return writer.toString();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and asset stream, and this
            // runs even when reading throws.
            IoUtils.closeQuietly(reader);
        }
    }
}
