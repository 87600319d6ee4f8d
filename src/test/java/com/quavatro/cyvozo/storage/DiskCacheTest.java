/*
 * Checks a disk cache's clearing rules against real files in the Robolectric app's files folder.
 * Each test builds a cache with a single limit, writes files with set sizes and back-dated
 * modification times, runs clearExpired, and then checks which files survived. For the size test
 * to pass, a limit of 1 must hold 700 KB (the two newer files) but not 1300 KB (all three). For
 * the expiry test, an expiry of 1 must fall between 20 hours and two days.
 */
package com.quavatro.cyvozo.storage;

import android.app.Application;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A cache's limits clear its folder: past its size, files go least recently modified first until
 * it fits; past their age, files go whatever the size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskCacheTest {

    /**
     * Returns a supplier, not a File, so the cache resolves its folder under the app's files
     * directory only when it asks for it. Each test passes its own name, which keeps one test's
     * files out of the other's folder.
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
     * Writes size zero bytes, then moves the modification time ageMillis into the past. The
     * assertion stops the test if the timestamp can't be set, because both tests rely on file
     * ages.
     */
    private static File write(File dir, String name, int size, long ageMillis) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        assertTrue(file.setLastModified(System.currentTimeMillis() - ageMillis));
        return file;
    }

    @Test
    public void sizeLimitDeletesOldestFirstUntilItFits() throws IOException {
        DiskCache cache = DiskCache.builder("music")
                .setDirProvider(dirOf("size-test"))
                .addSizeLimit(1, ClearStrategy.OLDEST_FIRST)
                .build();
        File root = cache.getRootDir();
        // 600 + 600 + 100 = 1300 KB, which is over the limit; dropping only the three-hour-old
        // file leaves 700 KB.
        File oldest = write(root, "a.bin", 600 * 1024, TimeUnit.HOURS.toMillis(3));
        File middle = write(root, "b.bin", 600 * 1024, TimeUnit.HOURS.toMillis(2));
        File newest = write(root, "c.bin", 100 * 1024, TimeUnit.HOURS.toMillis(1));

        // Runs both kinds of limit; only the one the builder added applies here.
        cache.clearExpired();

        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());
        // getFile maps a name to the same path inside the cache's root folder.
        assertEquals(new File(root, "b.bin"), cache.getFile("b.bin"));
    }

    @Test
    public void expiryDeletesOnlyOldFiles() throws IOException {
        DiskCache cache = DiskCache.builder("gifts")
                .setDirProvider(dirOf("expiry-test"))
                .addExpiry(1)
                .build();
        File root = cache.getRootDir();
        File expired = write(root, "old.bin", 10, TimeUnit.DAYS.toMillis(2));
        File fresh = write(root, "new.bin", 10, TimeUnit.HOURS.toMillis(20));

        cache.clearExpired();

        assertFalse(expired.exists());
        assertTrue(fresh.exists());
    }
}
