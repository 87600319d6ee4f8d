/*
 * Keeps a folder's total size at or below a byte limit by asking a clear strategy to remove the
 * excess.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.io.FileUtils2;

import java.io.File;

/**
 * 用于限制存储在某个文件夹中的总容量，当总大小变得大于指定的值时，
 * 按照删除策略删除多余的文件
 */
public class SizeLimit implements StorageLimit {

    private final long maxSizeBytes;
    private final ClearStrategy clearStrategy;

    SizeLimit(@IntRange(from = 100) long maxSizeInBytes, ClearStrategy clearStrategy) {
        this.maxSizeBytes = maxSizeInBytes;
        this.clearStrategy = clearStrategy;
    }

    @Override
    public boolean accepts(@NonNull File file) {
        // True only when the measured size is strictly above the limit.
        return FileUtils2.sizeOf(file) > maxSizeBytes;
    }

    @Override
    public void clear(@NonNull File root) {
        // Example: a root of 1500 bytes with a limit of 1000 hands 500 to the strategy, and any
        // zero or negative excess does nothing.
        long clearSize = FileUtils2.sizeOf(root) - maxSizeBytes;
        if (clearSize > 0) {
            clearStrategy.clear(root, clearSize);
        }
    }
}
