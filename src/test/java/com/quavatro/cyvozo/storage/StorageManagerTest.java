/*
 * Registers two caches with StorageManager, both with expiry 1, and puts a three-day-old file in
 * each. It then runs clearAll once and checks that only the clearable cache lost its file. The two
 * caches get their folder from the same supplier name, and each writes into its own root directory
 * as the cache reports it.
 */
package com.quavatro.cyvozo.storage;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start's clear-all pass (AppStorageModule) reaches the disk caches that the businesses
 * register, such as the room's music cache: a clearable cache is trimmed, one built with
 * setClearable(false) is left whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageManagerTest {

    /**
     * Lazy folder supplier under the app's files directory; the cache decides when to resolve it.
     */
    private static Supplier2<File> dirOf(final String name) {
        return new Supplier2<File>() {
            @Override
            public File get() {
                return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            }
        };
    }

    /**
     * Writes 16 bytes and back-dates the file three days, well past the expiry of 1 that both
     * caches use. The age is all that makes the file due for clearing.
     */
    private static File writeOld(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        assertTrue(file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)));
        return file;
    }

    @Test
    public void clearAllTrimsRegisteredDiskCachesThatAreClearable() throws IOException {
        // Sets up the resource helper with the test application before any cache is built or
        // cleared.
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        DiskCache music = DiskCache.builder("liveMusic").setDirProvider(dirOf("clear-all")).addExpiry(1).build();
        DiskCache kept = DiskCache.builder("push.taskid").setDirProvider(dirOf("clear-all"))
                .setClearable(false).addExpiry(1).build();
        File oldSong = writeOld(music.getRootDir(), "song.mp3");
        File oldTask = writeOld(kept.getRootDir(), "task");

        // clearAll only walks the caches that were registered, so both are registered before it
        // runs.
        StorageManager.register(music);
        StorageManager.register(kept);
        StorageManager.clearAll();

        assertFalse(oldSong.exists());
        // The file is as old as the song, so only setClearable(false) can explain why it survives.
        assertTrue(oldTask.exists());
    }
}
