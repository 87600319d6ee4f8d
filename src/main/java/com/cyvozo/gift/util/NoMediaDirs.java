/*
 * Keeps one list of cache folders, the splash and launch-video folders, and on request puts an
 * empty .nomedia file in each on an IO thread so that media scanners skip them.
 */
package com.cyvozo.gift.util;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.base.utils.text.TextUtil;
import com.quavatro.cyvozo.common.storage.CacheDirs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NoMediaDirs {
    public ArrayList<String> dirs;

    private NoMediaDirs() {
        initDirs();
    }

    /**
     * Loaded on the first getInstance call, so the list is built lazily and once, under the JVM's
     * class-initialization locking.
     */
    private static class InstanceHolder {
        private static final NoMediaDirs INSTANCE = new NoMediaDirs();
    }

    public static final NoMediaDirs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initDirs() {
        dirs = new ArrayList<>();
        dirs.add(CacheDirs.getSplashDir());
        dirs.add(CacheDirs.getLaunchVideoDir());
    }

    public void createNoMediaAsync() {
        RxExecutors.Io.submit(new Runnable() {
            @Override
            public void run() {
                for (String path : dirs) {
                    if (!TextUtil.isEmpty((CharSequence) path)) {
                        createNoMedia(path);
                    }
                }
            }
        });
    }

    /**
     * Synchronized, so overlapping async runs do not race on one folder; the folder is made first
     * because createNewFile fails when the parent is missing.
     */
    private synchronized void createNoMedia(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(path + "/.nomedia");
        if (!file.exists() || !file.isFile()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
