/*
 * Deletes each direct child of a root folder whose last modification is at least a fixed age old,
 * together with its contents.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.io.FileUtils2;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 指定了文件的过期时间。
 * 凡是最后修改时间超过此时间的文件都将被删除
 */
public class ExpireLimit implements StorageLimit {
    /**
     * Example: 7 and DAYS give 604800000 ms.
     */
    private final long expireMillis;

    public ExpireLimit(int expire, TimeUnit timeUnit) {
        expireMillis = timeUnit.toMillis(expire);
    }

    /**
     * Always true, so a composite limit always runs clear for this limit.
     */
    @Override
    public boolean accepts(@NonNull File file) {
        return true;
    }

    @Override
    public void clear(@NonNull File root) {
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                long now = System.currentTimeMillis();
                // The age is measured against the time read just before each child is checked.
                if (now - file.lastModified() >= expireMillis) {
                    FileUtils2.deleteContents(file);
                    ClearStrategy.deleteFile(file);
                }
            }
        }
    }
}
